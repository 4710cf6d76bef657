/*
 * Describes when a recurrence stops, by an occurrence count, an until date, or neither. It
 * converts that end between the network DTO and the domain entity.
 */
package com.cyrazo.data.model.chores

import com.cyrazo.data.util.DateFormats
import com.cyrazo.data.util.DateFormats.yearMonthFromString
import com.cyrazo.network.model.chores.CalendarItemRecurrenceEndDto
import java.util.Date

data class CalendarItemRecurrenceEndEntity(
    val count: Int? = null,
    val untilDate: Date? = null,
) {

    companion object {
        fun CalendarItemRecurrenceEndDto.mapToDomain(): CalendarItemRecurrenceEndEntity {
            return CalendarItemRecurrenceEndEntity(
                count = count,
                untilDate = DateFormats.yearMonthFromString(untilDate)
            )
        }

        fun CalendarItemRecurrenceEndEntity.mapToDto(): CalendarItemRecurrenceEndDto {
            return CalendarItemRecurrenceEndDto(
                count = count,
                untilDate = untilDate?.let { with(DateFormats) { "yyyy-MM-dd".formatDateToString(it) } }
            )
        }
    }
}
