/*
 * Immutable curated configuration holding recipe category entries, empty by default.
 */
package com.cyrazo.data.model.config

data class ConfigCuratedEntity(
    val recipes: List<ConfigRecipeCategoryEntity> = emptyList()
)
