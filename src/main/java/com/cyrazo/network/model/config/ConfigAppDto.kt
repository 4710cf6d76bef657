package com.cyrazo.network.model.config

// All properties are nullable
data class ConfigAppDto(
    val images: ConfigImagesDto?,
    val colors: ConfigColorsDto?,
    val strings: ConfigStringsDto?,
    val links: ConfigLinksDto?,
    val flags: FlagsDto?,
    val overriddenParams: OverridenParamsDto?
)
