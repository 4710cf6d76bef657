/*
 * Local side of the calendar data: one call returns a month's data, while the other keeps
 * reporting a day range's events through its callback instead of returning them.
 */
package com.cyrazo.data.repository.calendar.local

import com.cyrazo.data.model.calendar.CalendarEventEntity
import com.cyrazo.data.model.calendar.CalendarMonthEntity

/**
 * The calendar's local cache.
 */
interface CalendarLocalDataSource {
    /**
     * Takes year and month as strings; being suspend, it must be called from a coroutine.
     */
    suspend fun getCalendarData(year: String, month: String): CalendarMonthEntity

    /**
     * Calls onUpdate with the cached events of each day from the first day to the last, keyed by
     * the day's time, and again whenever they change.
     */
    suspend fun fetchEvents(
        dateTimeOfFirstDay: Long,
        dateTimeOfLastDay: Long,
        includeBirthdays: Boolean,
        onUpdate: (Map<Long, List<CalendarEventEntity>>) -> Unit
    )
}
