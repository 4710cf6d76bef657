/*
 * Holds one recipe's complete field set as a flat data class, nesting tag, ingredient and photo
 * objects.
 */
package com.cyrazo.network.model.recipes

data class RecipeRequestDto(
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
    val ingredients: List<RecipeIngredientDto?>?,
    val photos: List<RecipePhotoDto?>?,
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
    val curated: Boolean,
    val menu: Boolean,
)
