/*
 * Holds one recipe ingredient as non-null strings, each defaulting to empty, and copies every
 * field unchanged into a RecipeIngredientDto for outgoing requests.
 */
package com.cyrazo.data.model.recipes

import com.cyrazo.network.model.recipes.RecipeIngredientDto

data class IngredientEntity(
    val ingredientId: String = "",
    val name: String = "",
    val amount: String = "",
    val subRecipeId: String = "",
    val parsedName: String = "",
    val unit: String = "",
    val preparation: String = "",
) {
    /**
     * Empty-string fields are sent as empty, not null.
     */
    fun mapToRequest(): RecipeIngredientDto = RecipeIngredientDto(
        ingredientId = ingredientId,
        name = name,
        amount = amount,
        subRecipeId = subRecipeId,
        parsedName = parsedName,
        unit = unit,
        preparation = preparation,
    )
}
