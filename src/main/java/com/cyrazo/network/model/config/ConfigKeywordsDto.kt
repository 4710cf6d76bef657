/*
 * Holds three nullable string lists, where a null list is distinct from an empty one.
 */
package com.cyrazo.network.model.config

data class ConfigKeywordsDto(
    val todo: List<String>?,
    val shopping: List<String>?,
    val calendar: List<String>?
)
