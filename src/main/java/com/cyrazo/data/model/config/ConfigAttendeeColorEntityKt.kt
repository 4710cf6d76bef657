/*
 * Converts a nullable network attendee DTO into the non-null entity, replacing each missing value
 * with its default.
 */
@file:JvmName("ConfigAttendeeColorEntityKt")

package com.cyrazo.data.model.config

import com.cyrazo.network.model.config.ConfigAttendeeColorDto

fun ConfigAttendeeColorDto.mapToEntity() = ConfigAttendeeColorEntity(
    color = color.orEmpty(),
    name = name.orEmpty(),
    text = text.orEmpty(),
    opacity = opacity ?: 0.0
)
