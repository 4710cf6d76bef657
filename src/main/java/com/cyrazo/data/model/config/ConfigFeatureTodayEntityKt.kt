/*
 * Converts a today-feature DTO into its entity, putting empty collections in place of missing card
 * order or marketing cards, and mapping each card value individually.
 */
package com.cyrazo.data.model.config

import com.cyrazo.network.model.config.ConfigFeatureTodayDto

fun ConfigFeatureTodayDto.mapToEntity(): ConfigFeatureTodayEntity {
    val cardOrderEntity = cardOrder ?: emptyList()
    val timelyMarketingCardsEntity =
        timelyMarketingCards?.mapValues { it.value.mapToEntity() } ?: emptyMap()
    // A missing advertising block becomes a ConfigShowAdEntity built entirely from its defaults.
    val advertisingEntity = advertising?.mapToEntity() ?: ConfigShowAdEntity()
    return ConfigFeatureTodayEntity(
        cardOrder = cardOrderEntity,
        timelyMarketingCards = timelyMarketingCardsEntity,
        advertising = advertisingEntity,
    )
}
