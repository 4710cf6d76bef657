/*
 * Converts a recommendation DTO into an entity, defaulting each missing field to an empty string
 * or an empty list.
 */
package com.cyrazo.data.model.config

import com.cyrazo.network.model.config.RecommendationDto

data class ConfigRecommendEntity(
    val text: String = "",
    val trackingUrl: String = "",
    val sponsorship: String = "",
    val iconUrl: String = "",
    val keywords: List<String> = emptyList()
)

/**
 * A null keywords list becomes emptyList(), so callers can always iterate it.
 */
fun RecommendationDto.mapToEntity() =
    ConfigRecommendEntity(
        text = text ?: "",
        trackingUrl = trackingUrl ?: "",
        sponsorship = sponsorship ?: "",
        iconUrl = iconUrl ?: "",
        keywords = keywords ?: emptyList()
    )
