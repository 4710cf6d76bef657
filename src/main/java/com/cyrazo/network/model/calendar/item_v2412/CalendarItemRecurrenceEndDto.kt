/*
 * Holds a recurrence end count and an until-date string, both nullable.
 */
package com.cyrazo.network.model.calendar.item_v2412

data class CalendarItemRecurrenceEndDto(
    val count: Int?,
    val untilDate: String?
)
