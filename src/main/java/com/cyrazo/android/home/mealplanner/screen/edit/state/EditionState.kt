/*
 * Immutable bundle of display flags, a save mode, an added count and a name; defaults are false,
 * SAVE_RECIPES, zero and empty.
 */
package com.cyrazo.android.home.mealplanner.screen.edit.state

data class EditionState(
    val showEmptyState: Boolean = false,
    val showSave: Boolean = false,
    val saveType: SaveType = SaveType.SAVE_RECIPES,
    val addedRecipesQuantity: Int = 0,
    val showError: Boolean = false,
    val nameOfNewRecipe: String = ""
)
