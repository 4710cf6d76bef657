/*
 * Wraps a list of RecipeState items; the default list is empty.
 */
package com.cyrazo.android.home.mealplanner.screen.edit.state

import com.cyrazo.data.repository.recipes.state.RecipeState

data class ListOfRecipes(
    val recipes: List<RecipeState> = emptyList()
)
