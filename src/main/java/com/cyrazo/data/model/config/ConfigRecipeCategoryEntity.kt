/*
 * Maps a recipe category DTO to an entity whose fields are never null, so callers need no null
 * checks.
 */
package com.cyrazo.data.model.config

import com.cyrazo.network.model.config.ConfigRecipeCategoryDto

data class ConfigRecipeCategoryEntity(
    val category: String = "",
    val isSponsored: Boolean = false,
    val tag: String = "",
    val urlKey: String = "",
    val isUpsell: Boolean = false
)

/**
 * A missing isSponsored or isUpsell reads as false rather than unknown.
 */
fun ConfigRecipeCategoryDto.mapToEntity() =
    ConfigRecipeCategoryEntity(
        category = category ?: "",
        isSponsored = isSponsored ?: false,
        tag = tag ?: "",
        urlKey = urlKey ?: "",
        isUpsell = isUpsell ?: false
    )
