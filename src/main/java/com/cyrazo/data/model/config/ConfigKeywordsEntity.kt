package com.cyrazo.data.model.config

/**
 * Each keyword list defaults to empty when the config gives none.
 */
data class ConfigKeywordsEntity(
    val todo: List<String> = emptyList(),
    val shopping: List<String> = emptyList(),
    val calendar: List<String> = emptyList(),
)
