/*
 * Holds three nullable URL strings, and nothing here checks that they are well-formed.
 */
package com.cyrazo.network.model.config

data class SponsorDto(
    val logoLinkUrl: String?,
    val trackingUrl: String?,
    val logoUrl: String?
)
