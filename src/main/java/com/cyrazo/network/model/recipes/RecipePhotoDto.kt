/*
 * Describes one recipe photo; all five fields are nullable and have no default.
 */
package com.cyrazo.network.model.recipes

data class RecipePhotoDto(
    val viewUrl: String?,
    val text: String?,
    val thumbUrl: String?,
    val photoId: String?,
    val originalUrl: String?,
)
