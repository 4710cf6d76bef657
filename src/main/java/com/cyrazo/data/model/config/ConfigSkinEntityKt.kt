/*
 * Maps a skin DTO's type and name to a ConfigSkinEntity, using empty strings for nulls.
 */
@file:JvmName("ConfigSkinEntityKt")

package com.cyrazo.data.model.config

import com.cyrazo.network.model.config.ConfigSkinDto

fun ConfigSkinDto.mapToEntity() =
    ConfigSkinEntity(
        type = type ?: "",
        name = name ?: "",
    )
