/*
 * Immutable campaign entry holding a card name and a string list, both empty by default.
 */
package com.cyrazo.data.model.config

data class ConfigCampaignEntity(
    val cardName: String = "",
    val lists: List<String> = emptyList()
)
