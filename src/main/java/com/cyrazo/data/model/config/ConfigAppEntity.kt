/*
 * Groups the app section's images, colors, flags, strings and links, and builds it from its
 * network form one field at a time.
 */
package com.cyrazo.data.model.config

import com.cyrazo.network.model.config.ConfigAppDto

data class ConfigAppEntity(
    val images: ConfigImagesEntity = ConfigImagesEntity(),
    val colors: ConfigColorsEntity = ConfigColorsEntity(),
    val flags: ConfigFlagsEntity = ConfigFlagsEntity(),
    val strings: ConfigStringsEntity = ConfigStringsEntity(),
    val links: ConfigLinksEntity = ConfigLinksEntity()
)

/**
 * A null subsection becomes its default entity, so an app DTO with every field null maps to
 * ConfigAppEntity().
 */
fun ConfigAppDto.mapToEntity() = ConfigAppEntity(
    images = images?.mapToEntity() ?: ConfigImagesEntity(),
    colors = colors?.mapToEntity() ?: ConfigColorsEntity(),
    flags = flags?.mapToEntity() ?: ConfigFlagsEntity(),
    strings = strings?.mapToEntity() ?: ConfigStringsEntity(),
    links = links?.mapToEntity() ?: ConfigLinksEntity()
)
