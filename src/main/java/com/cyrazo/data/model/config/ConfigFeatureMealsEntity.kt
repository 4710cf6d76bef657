/*
 * Meal settings holding only curated config, default-constructed when absent.
 */
package com.cyrazo.data.model.config

data class ConfigFeatureMealsEntity(
    val curated: ConfigCuratedEntity = ConfigCuratedEntity()
)
