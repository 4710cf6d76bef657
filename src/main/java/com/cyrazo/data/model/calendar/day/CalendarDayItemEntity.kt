/*
 * One day entry by id, with an optional multi-day start/end span.
 */
package com.cyrazo.data.model.calendar.day

data class CalendarDayItemEntity(
    val id: String = "",
    val multiday: CalendarMultiDayItemEntity? = null
)
