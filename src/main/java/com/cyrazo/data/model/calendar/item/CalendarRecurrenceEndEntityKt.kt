/*
 * Maps the end DTO to its entity, turning a missing count into 0 and leaving untilDate nullable.
 */
package com.cyrazo.data.model.calendar.item

import com.cyrazo.network.model.calendar.item_v2412.CalendarItemRecurrenceEndDto

fun CalendarItemRecurrenceEndDto.mapToEntity(): CalendarRecurrenceEndEntity =
    CalendarRecurrenceEndEntity(
        count = count ?: 0,
        untilDate = untilDate
    )
