/*
 * Describes one photo with full and thumbnail sizes and URLs; no field may be null.
 */
package com.cyrazo.network.model.profile

data class PhotoRequestDto(
	val id: String,
	val height: Long,
	val isDefault: Boolean,
	val thumbHeight: Long,
	val thumbUrl: String,
	val url: String,
	val width: Long,
)
