/*
 * Holds the card's title and body text, both empty by default.
 */
package com.cyrazo.data.model.config

data class ConfigMarketingCardStringsEntity(
    val cardTitle: String = "",
    val cardBody: String = "",
)
