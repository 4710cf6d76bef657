/*
 * Holds birthday sponsor URLs, each defaulting to an empty string.
 */
package com.cyrazo.data.model.config

data class ConfigSponsorBirthdayEntity(
    val logoLinkUrl: String = "",
    val trackingUrl: String = "",
    val logoUrl: String = ""
)
