package com.cyrazo.data.repository.recipes.state

/**
 * One recipe of the meal planner's list: whether it is in the meal now and whether it was when the
 * list was loaded, so saving sends only the changes. listIdx is its place in the list.
 */
data class RecipeState(
    val recipeTitle: String = "",
    val recipePhoto: String = "",
    val recipeDescription: String = "",
    val recipeCurrentlyAdded: Boolean = false,
    val recipeOriginallyAdded: Boolean = false,
    val listIdx: Int = 0,
    val recipeId: String = "",
)
