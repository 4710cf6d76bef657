/*
 * Carries a nullable URL and save flag for a scraper request.
 */
package com.cyrazo.network.model.recipes

data class ScraperRequestDto(
    val url: String?,
    val save: Boolean?
)
