/*
 * Holds optional card ordering, string-keyed marketing cards and advertising settings, and only
 * advertising can be reassigned after construction.
 */
package com.cyrazo.network.model.config

data class ConfigFeatureTodayDto(
    val cardOrder: List<String>?,
    val timelyMarketingCards: Map<String, ConfigMarketingCardDto>?,
    var advertising: AdvertisingDto?
)
