/*
 * Bundles seven fields that share the ConfigNavItemDto type; each one is nullable, so any entry
 * may be missing.
 */
package com.cyrazo.network.model.config

data class ConfigLinksDto(
    val partnerNavItem: ConfigNavItemDto?,
    val editorialNavItem: ConfigNavItemDto?,
    val backgroundButton: ConfigNavItemDto?,
    val bizDevNavItem: ConfigNavItemDto?,
    val introMessage: ConfigNavItemDto?,
    val marketingNavItem: ConfigNavItemDto?,
    val backgroundTracking: ConfigNavItemDto?
)
