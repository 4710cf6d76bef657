package com.cyrazo.network.model.config

/**
 * Either list may be null as well as empty; readers must handle both.
 */
data class RecommendsDto(
    val shopping: List<RecommendationDto>?,
    val todo: List<RecommendationDto>?
)
