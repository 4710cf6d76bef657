/*
 * Turns a network nav item DTO with nullable fields into an entity whose fields are never null.
 */
package com.cyrazo.data.model.config

import com.cyrazo.network.model.config.ConfigNavItemDto

data class ConfigNavItemEntity(
    val url: String = "",
    val inApp: Boolean = false,
    val label: String = ""
)

/**
 * Absent values fall back to an empty string or false.
 */
fun ConfigNavItemDto.mapToEntity() =
    ConfigNavItemEntity(
        url = url ?: "",
        inApp = inApp ?: false,
        label = label ?: "",
    )
