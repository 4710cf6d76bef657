/*
 * Describes one recipe ingredient as seven nullable fields, none of them with a default.
 */
package com.cyrazo.network.model.recipes

data class RecipeIngredientDto(
    val ingredientId: String?,
    val name: String?,
    val amount: String?,
    val subRecipeId: String?,
    val parsedName: String?,
    val unit: String?,
    val preparation: String?,
)
