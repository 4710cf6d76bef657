/*
 * Maps the meals DTO, and a null curated block becomes a default ConfigCuratedEntity.
 */
@file:JvmName("ConfigFeatureMealsEntityKt")

package com.cyrazo.data.model.config

import com.cyrazo.network.model.config.ConfigFeatureMealsDto

fun ConfigFeatureMealsDto.mapToEntity(): ConfigFeatureMealsEntity =
    ConfigFeatureMealsEntity(
        curated = this.curated?.mapToEntity() ?: ConfigCuratedEntity()
    )
