package com.cyrazo.network.model

/**
 * One entry of a season list.
 */
data class ItemDto(
    val text: String,
)
