/*
 * Card order, string-keyed marketing cards with nullable values, and ad config; collections
 * default to empty.
 */
package com.cyrazo.data.model.config

data class ConfigFeatureTodayEntity(
    val cardOrder: List<String> = listOf(),
    val timelyMarketingCards: Map<String, ConfigMarketingCardEntity?> = mapOf(),
    val advertising: ConfigShowAdEntity = ConfigShowAdEntity()
)
