/*
 * Groups five nullable strings into one config value; callers must handle null.
 */
package com.cyrazo.network.model.config

data class ConfigImagesDto(
    val background: String?,
    val recipePlaceholderThumbnail: String?,
    val cobrandpickerlogo: String?,
    val thumbnail: String?,
    val navBackground: String?
)
