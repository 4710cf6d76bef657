/*
 * Converts a network reminder DTO into the entity, treating a missing minutesBefore as 0.
 */
@file:JvmName("CalendarReminderEntityKt")

package com.cyrazo.data.model.calendar.item

import com.cyrazo.network.model.calendar.item_v2412.CalendarItemReminderDto

fun CalendarItemReminderDto.mapToDomain(): CalendarReminderEntity {
    return CalendarReminderEntity(
        minutesBefore = minutesBefore ?: 0,
    )
}
