/*
 * Describes one recommendation, and every field, including the keyword list, may be null.
 */
package com.cyrazo.network.model.config

data class RecommendationDto(
    val text: String?,
    val trackingUrl: String?,
    val sponsorship: String?,
    val iconUrl: String?,
    val keywords: List<String>?
)
