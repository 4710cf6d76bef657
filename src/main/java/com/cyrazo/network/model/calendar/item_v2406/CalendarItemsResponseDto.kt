package com.cyrazo.network.model.calendar.item_v2406

import com.cyrazo.network.model.calendar.item_v2412.CalendarItemDto

/**
 * Represents a response containing a list of calendar items.
 */
data class CalendarItemsResponseDto(
    val items: List<CalendarItemDto>?
)
