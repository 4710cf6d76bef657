/*
 * Holds one user recipe record as plain nullable values, including nested tag, ingredient and
 * photo objects, with no logic of its own.
 */
package com.cyrazo.network.model.recipes

/**
 * Every property is nullable with no default, so callers must handle null for each. Dates stay
 * unparsed strings, and equals, hashCode and copy are generated because this is a data class.
 */
data class UserRecipeResponseDto(
    val lastUpdated: String?,
    val recipeBoxId: String?,
    val recipeId: String?,
    val notes: String?,
    val creationDate: String?,
    val version: Int?,
    val name: String?,
    val tags: RecipeTagsDto?,
    val nutrition: String?,
    val sourceLogoUrl: String?,
    val ingredients: List<RecipeIngredientDto>?,
    val photos: List<RecipePhotoDto>?,
    val sourceUrlText: String?,
    val cookTimeText: String?,
    val servings: Int?,
    val sourceUrl: String?,
    val servingSize: String?,
    val description: String?,
    val instructions: String?,
    val sourceRaw: String?,
    val photoUrl: String?,
    val photoUrlText: String?,
    val isPublished: Boolean?,
)
