@file:JvmName("ConfigLinksEntityKt")

package com.cyrazo.data.model.config

import com.cyrazo.network.model.config.ConfigLinksDto

/** Maps API links config into domain [ConfigLinksEntity]. */
fun ConfigLinksDto.mapToEntity(): ConfigLinksEntity = ConfigLinksEntity(
    partnerNavItem = partnerNavItem?.mapToEntity() ?: ConfigNavItemEntity(),
    editorialNavItem = editorialNavItem?.mapToEntity() ?: ConfigNavItemEntity(),
    backgroundButton = backgroundButton?.mapToEntity() ?: ConfigNavItemEntity(),
    bizDevNavItem = bizDevNavItem?.mapToEntity() ?: ConfigNavItemEntity(),
    introMessage = introMessage?.mapToEntity() ?: ConfigNavItemEntity(),
    marketingNavItem = marketingNavItem?.mapToEntity() ?: ConfigNavItemEntity(),
    backgroundTracking = backgroundTracking?.mapToEntity() ?: ConfigNavItemEntity()
)
