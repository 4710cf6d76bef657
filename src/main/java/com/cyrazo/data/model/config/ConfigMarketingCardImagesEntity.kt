/*
 * Wraps the card's photo value, which is empty when none is given.
 */
package com.cyrazo.data.model.config

data class ConfigMarketingCardImagesEntity(
    val marketingCardPhoto: String = "",
)
