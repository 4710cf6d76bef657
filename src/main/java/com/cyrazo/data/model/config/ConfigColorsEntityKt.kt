/*
 * Converts the colours DTO into its entity, defaulting every null field to empty and running each
 * attendee element through its own mapToEntity.
 */
@file:JvmName("ConfigColorsEntityKt")

package com.cyrazo.data.model.config

import com.cyrazo.network.model.config.ConfigColorsDto

/**
 * A null attendee list yields an empty list rather than null, so callers can iterate it without
 * checks; a present palette map is returned as is by orEmpty.
 */
fun ConfigColorsDto.mapToEntity() = ConfigColorsEntity(
    attendeePalette = attendeePalette.orEmpty(),
    attendeeList = attendeeList?.map { it.mapToEntity() }.orEmpty(),
    header = header.orEmpty(),
    accent = accent.orEmpty(),
    navTextActive = navTextActive.orEmpty(),
    navTextPassive = navTextPassive.orEmpty(),
    titleBar = titleBar.orEmpty(),
    background = background.orEmpty(),
    titleBarText = titleBarText.orEmpty(),
    navBackground = navBackground.orEmpty(),
    calMonthViewDayNum = calMonthViewDayNum.orEmpty(),
)
