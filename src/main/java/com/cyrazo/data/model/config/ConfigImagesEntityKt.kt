/*
 * Copies each of the five image fields from the DTO into the entity, turning any null field into
 * an empty string.
 */
package com.cyrazo.data.model.config

import com.cyrazo.network.model.config.ConfigImagesDto

fun ConfigImagesDto.mapToEntity() =
    ConfigImagesEntity(
        navBackground = navBackground ?: "",
        background = background ?: "",
        recipePlaceholderThumbnail = recipePlaceholderThumbnail ?: "",
        thumbnail = thumbnail ?: "",
        cobrandpickerlogo = cobrandpickerlogo ?: "",
    )
