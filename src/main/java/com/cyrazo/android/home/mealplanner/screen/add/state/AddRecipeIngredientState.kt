/*
 * Pairs an ingredient name with an integer listIdx, defaulting to an empty string and zero.
 */
package com.cyrazo.android.home.mealplanner.screen.add.state

data class AddRecipeIngredientState(
    val name: String = "",
    val listIdx: Int = 0
)
