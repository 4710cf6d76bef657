/*
 * Holds a single optional ConfigCuratedDto, which nests its recipe categories one level deeper.
 */
package com.cyrazo.network.model.config

data class ConfigFeatureMealsDto(
        val curated: ConfigCuratedDto?
)
