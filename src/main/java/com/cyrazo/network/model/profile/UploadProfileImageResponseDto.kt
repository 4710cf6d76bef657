/*
 * Carries an uploaded image's dimensions, URLs, thumbnail fields and md5 value, all nullable, with
 * exifDateTimeOriginal typed as Any? so it can hold any value.
 */
package com.cyrazo.network.model.profile

data class UploadProfileImageResponseDto(
    val id: String?,
    val url: String?,
    val width: Long?,
    val height: Long?,
    val size: Long?,
    val thumbUrl: String?,
    val thumbWidth: Long?,
    val thumbHeight: Long?,
    val thumbSize: Long?,
    val exifDateTimeOriginal: Any?,
    val md5: String?
)
