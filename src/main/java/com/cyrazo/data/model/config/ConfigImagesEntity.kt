/*
 * Five image references kept as strings, each empty when unset.
 */
package com.cyrazo.data.model.config

data class ConfigImagesEntity(
    val navBackground: String = "",
    val background: String = "",
    val recipePlaceholderThumbnail: String = "",
    val thumbnail: String = "",
    val cobrandpickerlogo: String = "",
)
