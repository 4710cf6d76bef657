/*
 * Builds the curated entity from its DTO, converting each recipe category element.
 */
@file:JvmName("ConfigCuratedEntityKt")

package com.cyrazo.data.model.config

import com.cyrazo.network.model.config.ConfigCuratedDto

/**
 * Null recipes give an empty list, which is passed positionally as the constructor's only
 * parameter.
 */
fun ConfigCuratedDto.mapToEntity() = ConfigCuratedEntity(
    recipes?.map { it.mapToEntity() }.orEmpty()
)
