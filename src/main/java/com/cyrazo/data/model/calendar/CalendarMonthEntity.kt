/*
 * Turns a monthly calendar response into an entity, mapping each event and each day's item list
 * while keeping the response's map keys.
 */
package com.cyrazo.data.model.calendar

import com.cyrazo.data.model.calendar.day.CalendarDayItemEntity
import com.cyrazo.network.model.calendar.item_v2004.response.CalendarMonthResponseDto
import com.cyrazo.data.model.calendar.day.mapToEntity

data class CalendarMonthEntity(
    val startDate: String = "",
    val endDate: String = "",
    val items: Map<String, CalendarEventEntity> = emptyMap(),
    val days: Map<String, List<CalendarDayItemEntity>> = emptyMap(),
)

/**
 * A null date becomes an empty string and a null map becomes an empty map.
 */
fun CalendarMonthResponseDto.mapToEntity() =
    CalendarMonthEntity(
        startDate = this.startDate.orEmpty(),
        endDate = this.endDate.orEmpty(),
        items = this.items?.mapValues { it.value.mapToEntity() }.orEmpty(),
        days = this.days?.mapValues { it.value.map { it.mapToEntity() } }.orEmpty(),
    )
