/*
 * Immutable holder for a recipe's name, ingredient list and preparation text, plus four flags for
 * save and cancel warnings, save error and loading; every field defaults to blank or false.
 */
package com.cyrazo.android.home.mealplanner.screen.add.state

data class AddRecipeFromScratchState(
    val name: String = "",
    val ingredients: List<AddRecipeIngredientState> = emptyList(),
    val preparation: String = "",
    val showSaveWarning: Boolean = false,
    val showCancelWarning: Boolean = false,
    val showSaveError: Boolean = false,
    val isLoading: Boolean = false
)
