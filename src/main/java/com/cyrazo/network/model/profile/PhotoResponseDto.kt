/*
 * Carries one photo's dimensions, URLs and thumbnail fields, all nullable, so any of them may be
 * missing.
 */
package com.cyrazo.network.model.profile

data class PhotoResponseDto(
    val thumbHeight: Long?,
    val width: Long?,
    val height: Long?,
    val url: String?,
    val isDefault: Boolean?,
    val thumbUrl: String?,
    val thumbWidth: Long?,
    val id: String?,
    val size: Long?
)
