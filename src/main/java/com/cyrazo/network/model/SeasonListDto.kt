/*
 * Body of MarketingApi's season list response: items, a type and title.
 */
package com.cyrazo.network.model

data class SeasonListDto constructor(
    val items: List<ItemDto>,
    val type: String,
    val title: String,
)
