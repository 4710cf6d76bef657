/*
 * Holds nullable title and body strings; either may be null.
 */
package com.cyrazo.network.model.config

data class ConfigMarketingCardStringsDto(
    val cardTitle: String?,
    val cardBody: String?
)
