/*
 * Converts both kinds of recipe response, curated and user, into the same RecipeEntity, so later
 * code can treat them alike. Every nullable response field gets a fixed default: an empty string,
 * 0, false, an empty list, or TagsEntity(). Nested tags, ingredients and photos are converted by
 * their own mapToEntity extensions. The user mapping copies each field from the response, while
 * the curated mapping leaves the user-only fields blank.
 */
package com.cyrazo.data.model.recipes

import com.cyrazo.network.model.recipes.CuratedRecipeResponseDto
import com.cyrazo.network.model.recipes.UserRecipeResponseDto

/**
 * photoUrl and photoUrlText are also fixed to blank here, yet the photos list is still mapped from
 * the response. A null servings value becomes 0 and a null isPublished becomes false.
 */
fun CuratedRecipeResponseDto.mapToEntity() =
    with(this) {
        // Curated recipes have no box, version or user data; those fields stay blank.
        RecipeEntity(
            lastUpdated = "",
            recipeBoxId = "",
            recipeId = recipeId.orEmpty(),
            notes = "",
            creationDate = "",
            version = 0,
            name = name.orEmpty(),
            tags = tags?.mapToEntity() ?: TagsEntity(),
            nutrition = nutrition.orEmpty(),
            sourceLogoUrl = sourceLogoUrl.orEmpty(),
            ingredients = ingredients?.map { it.mapToEntity() }.orEmpty(),
            photos = photos?.map { it.mapToEntity() }.orEmpty(),
            sourceUrlText = sourceUrlText.orEmpty(),
            cookTimeText = cookTimeText.orEmpty(),
            servings = servings ?: 0,
            sourceUrl = sourceUrl.orEmpty(),
            description = description.orEmpty(),
            instructions = instructions.orEmpty(),
            sourceRaw = sourceRaw.orEmpty(),
            photoUrl = "",
            photoUrlText = "",
            isPublished = isPublished ?: false,
            servingSize = servingSize.orEmpty(),
        )
    }

/**
 * A null version becomes 0, which is the same value the curated mapping always sets, so a version
 * of 0 does not tell a curated recipe apart from a user recipe that arrived without a version.
 */
fun UserRecipeResponseDto.mapToEntity() =
    with(this) {
        // A missing tags object gives TagsEntity(), with four empty lists. That is the same result
        // as a tags object whose lists are all null.
        RecipeEntity(
            lastUpdated = lastUpdated.orEmpty(),
            recipeBoxId = recipeBoxId.orEmpty(),
            recipeId = recipeId.orEmpty(),
            notes = notes.orEmpty(),
            creationDate = creationDate.orEmpty(),
            version = version ?: 0,
            name = name.orEmpty(),
            tags = tags?.mapToEntity() ?: TagsEntity(),
            nutrition = nutrition.orEmpty(),
            sourceLogoUrl = sourceLogoUrl.orEmpty(),
            ingredients = ingredients?.map { it.mapToEntity() }.orEmpty(),
            photos = photos?.map { it.mapToEntity() }.orEmpty(),
            sourceUrlText = sourceUrlText.orEmpty(),
            cookTimeText = cookTimeText.orEmpty(),
            servings = servings ?: 0,
            sourceUrl = sourceUrl.orEmpty(),
            description = description.orEmpty(),
            instructions = instructions.orEmpty(),
            sourceRaw = sourceRaw.orEmpty(),
            isPublished = isPublished ?: false,
            photoUrl = photoUrl.orEmpty(),
            photoUrlText = photoUrlText.orEmpty(),
            servingSize = servingSize.orEmpty(),
        )
    }
