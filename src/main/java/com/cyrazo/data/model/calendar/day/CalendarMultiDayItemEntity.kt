/*
 * Start and end day strings for an item spanning several days.
 */
package com.cyrazo.data.model.calendar.day

data class CalendarMultiDayItemEntity(
    val startDay: String = "",
    val endDay: String = ""
)
