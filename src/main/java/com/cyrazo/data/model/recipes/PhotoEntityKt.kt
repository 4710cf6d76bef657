/*
 * Builds a PhotoEntity from a RecipePhotoDto, reversing PhotoEntity.mapToRequest.
 */
@file:JvmName("PhotoEntityKt")

package com.cyrazo.data.model.recipes

import com.cyrazo.network.model.recipes.RecipePhotoDto

/**
 * Null DTO fields become "" through orEmpty.
 */
fun RecipePhotoDto.mapToEntity(): PhotoEntity = PhotoEntity(
    viewUrl = this.viewUrl.orEmpty(),
    text = this.text.orEmpty(),
    thumbUrl = this.thumbUrl.orEmpty(),
    photoId = this.photoId.orEmpty(),
    originalUrl = this.originalUrl.orEmpty(),
)
