/*
 * Builds a birthday entity by mapping each event in a calendar items response.
 */
package com.cyrazo.data.model.calendar.birthday

import com.cyrazo.data.model.calendar.CalendarEventEntity
import com.cyrazo.data.model.calendar.mapToEntity
import com.cyrazo.network.model.calendar.item_v2406.CalendarItemsResponseDto

data class BirthdayEntity(
    val items: List<CalendarEventEntity>?,
) {
    companion object {
        fun CalendarItemsResponseDto.mapToDomain(): BirthdayEntity {
            // A null items list stays null here rather than becoming empty.
            return BirthdayEntity(items?.map {
                it.mapToEntity()
            })
        }
    }
}
