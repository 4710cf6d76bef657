/*
 * Wraps an optional list of recipe categories, where a null list and an empty list stay distinct.
 */
package com.cyrazo.network.model.config

data class ConfigCuratedDto(
    val recipes: List<ConfigRecipeCategoryDto>?
)
