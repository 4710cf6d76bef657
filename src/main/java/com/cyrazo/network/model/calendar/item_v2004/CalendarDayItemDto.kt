/*
 * Carries a calendar day item's nullable id and nothing else.
 */
package com.cyrazo.network.model.calendar.item_v2004

data class CalendarDayItemDto(
    val id: String?
)
