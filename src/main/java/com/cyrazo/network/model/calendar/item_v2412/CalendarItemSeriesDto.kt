/*
 * Wraps one nullable calendarItemId string; the data class supplies value equality.
 */
package com.cyrazo.network.model.calendar.item_v2412

data class CalendarItemSeriesDto (

    val calendarItemId: String?,

)
