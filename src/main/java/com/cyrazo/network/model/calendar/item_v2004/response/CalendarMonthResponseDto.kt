package com.cyrazo.network.model.calendar.item_v2004.response

import com.cyrazo.network.model.calendar.item_v2004.CalendarDayItemDto
import com.cyrazo.network.model.calendar.item_v2004.CalendarEventDto

/**
 * Calendar Month Response.
 */
data class CalendarMonthResponseDto(
    val startDate: String?,
    val endDate: String?,
    val items: Map<String, CalendarEventDto>?,
    val days: Map<String, List<CalendarDayItemDto>>?
)
