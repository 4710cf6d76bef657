/*
 * Holds a single nullable photo string; callers must handle null.
 */
package com.cyrazo.network.model.config

data class ConfigMarketingCardImagesDto(
    val marketingCardPhoto: String?
)
