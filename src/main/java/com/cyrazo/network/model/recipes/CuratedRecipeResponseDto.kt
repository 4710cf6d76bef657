/*
 * Carries one curated recipe's data, with its tag, ingredient and photo records nested inside it.
 */
package com.cyrazo.network.model.recipes

/**
 * Every property is nullable and has no default, so callers must handle any value being absent.
 */
data class CuratedRecipeResponseDto(
    val tags: RecipeTagsDto?,
    val ingredients: List<RecipeIngredientDto>?,
    val sourceRaw: String?,
    val description: String?,
    val sourceUrl: String?,
    val recipeId: String?,
    val nutrition: String?,
    val photos: List<RecipePhotoDto>?,
    val cookTimeText: String?,
    val name: String?,
    val servings: Int?,
    val instructions: String?,
    val servingSize: String?,
    val sourceLogoUrl: String?,
    val sourceUrlText: String?,
    val isPublished: Boolean?,
)
