/*
 * Holds seven config items as one immutable value, with every slot non-null.
 */
package com.cyrazo.data.model.config

/**
 * The defaults match the fallback mapToEntity uses for a null DTO field, so absent items never
 * surface as null.
 */
data class ConfigLinksEntity(
    val partnerNavItem: ConfigNavItemEntity = ConfigNavItemEntity(),
    val editorialNavItem: ConfigNavItemEntity = ConfigNavItemEntity(),
    val backgroundButton: ConfigNavItemEntity = ConfigNavItemEntity(),
    val bizDevNavItem: ConfigNavItemEntity = ConfigNavItemEntity(),
    val introMessage: ConfigNavItemEntity = ConfigNavItemEntity(),
    val marketingNavItem: ConfigNavItemEntity = ConfigNavItemEntity(),
    val backgroundTracking: ConfigNavItemEntity = ConfigNavItemEntity()
)
