/*
 * Holds one recipe as plain fields and turns it into the network request object. Nested tags,
 * ingredients and photos are converted by their own mapToRequest calls, and a companion extension
 * picks a display photo URL.
 */
package com.cyrazo.data.model.recipes

import com.cyrazo.network.model.recipes.RecipeRequestDto

/**
 * Every field has an empty, zero or false default, so a RecipeEntity can be built with no
 * arguments and filled in through copy.
 */
data class RecipeEntity(
    val lastUpdated: String = "",
    val recipeBoxId: String = "",
    val recipeId: String = "",
    val notes: String = "",
    val creationDate: String = "",
    val version: Int = 0,
    val name: String = "",
    val tags: TagsEntity = TagsEntity(),
    val nutrition: String = "",
    val sourceLogoUrl: String = "",
    val ingredients: List<IngredientEntity> = emptyList(),
    val photos: List<PhotoEntity> = emptyList(),
    val sourceUrlText: String = "",
    val cookTimeText: String = "",
    val servings: Int = 0,
    val sourceUrl: String = "",
    val servingSize: String = "",
    val description: String = "",
    val instructions: String = "",
    val sourceRaw: String = "",
    val photoUrl: String = "",
    val photoUrlText: String = "",
    val isPublished: Boolean = false,
) {
    /**
     * Each field is copied by name. The two trailing positional false values fill, in order, the
     * two parameters that follow isPublished in RecipeRequestDto's declaration.
     */
    fun mapToRequest(): RecipeRequestDto = RecipeRequestDto(
        lastUpdated = this.lastUpdated,
        recipeBoxId = this.recipeBoxId,
        recipeId = this.recipeId,
        notes = this.notes,
        creationDate = this.creationDate,
        version = this.version,
        name = this.name,
        tags = this.tags.mapToRequest(),
        nutrition = this.nutrition,
        sourceLogoUrl = this.sourceLogoUrl,
        ingredients = this.ingredients.map { it.mapToRequest() },
        photos = this.photos.map { it.mapToRequest() },
        sourceUrlText = this.sourceUrlText,
        cookTimeText = this.cookTimeText,
        servings = this.servings,
        sourceUrl = this.sourceUrl,
        servingSize = this.servingSize,
        description = this.description,
        instructions = this.instructions,
        sourceRaw = this.sourceRaw,
        photoUrl = this.photoUrl,
        photoUrlText = this.photoUrlText,
        isPublished = this.isPublished,
        false,
        false
    )
    /**
     * getRecipePhoto is an extension declared inside the companion, so callers outside the class
     * need it imported from the companion. Photos with URLs "" then "a" give "a".
     */
    companion object {

        /** Original URL of the first photo that has one, or an empty string. */
        fun RecipeEntity.getRecipePhoto(): String =
            photos
                .firstOrNull { it.originalUrl.isNotEmpty() }
                ?.originalUrl
                .orEmpty()
    }
}
