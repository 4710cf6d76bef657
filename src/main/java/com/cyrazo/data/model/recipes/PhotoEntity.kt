/*
 * Holds a recipe photo's view, thumbnail and original URLs, its text and its id as non-null
 * strings defaulting to empty.
 */
package com.cyrazo.data.model.recipes

import com.cyrazo.network.model.recipes.RecipePhotoDto

data class PhotoEntity(
    val viewUrl: String = "",
    val text: String = "",
    val thumbUrl: String = "",
    val photoId: String = "",
    val originalUrl: String = "",
) {
    /**
     * Copies each field one-to-one, so empty strings are sent as empty, not null.
     */
    fun mapToRequest(): RecipePhotoDto = RecipePhotoDto(
        viewUrl = viewUrl,
        text = text,
        thumbUrl = thumbUrl,
        photoId = this.photoId,
        originalUrl = originalUrl,
    )
}
