/*
 * Calendar extensions that format the year and month for calendar endpoint paths and find the
 * start of the week, reading each field in the calendar's own time zone.
 */
package com.cyrazo.data.repository.calendar.extensions

import com.cyrazo.data.util.truncateToDay
import java.util.Calendar
import java.util.Date

/** The year as the calendar endpoints take it in their path, e.g. "2024". */
fun Calendar.getYear(): String = get(Calendar.YEAR).toString()

/** The month as the calendar endpoints take it in their path: 1 for January. */
fun Calendar.getMonth(): String = (get(Calendar.MONTH) + 1).toString()

/** Zero-based month of the calendar's current time. */
val Calendar.month: Int
    get() = get(Calendar.MONTH)

/** Midnight of the first day of the week that holds the calendar's time; the calendar is not changed. */
val Calendar.dateAtStartOfWeek: Date
    get() = (clone() as Calendar).apply {
        set(Calendar.DAY_OF_WEEK, firstDayOfWeek)
        // The start day follows this calendar's firstDayOfWeek, so a Monday-first calendar and a
        // Sunday-first one give different dates for the same time.
        truncateToDay()
    }.time
