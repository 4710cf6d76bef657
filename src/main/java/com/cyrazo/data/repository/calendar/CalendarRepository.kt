/*
 * Declares the contract for loading and changing calendar data: month fetches, batch and
 * single-event writes, deletion, birthdays, and a range fetch that reports through a callback.
 * Every member except getEventsForDate is a suspend function, and getEventsForDate alone returns a
 * plain list rather than a BaseResponse.
 */
package com.cyrazo.data.repository.calendar

import com.cyrazo.data.model.calendar.CalendarEventEntity
import com.cyrazo.data.model.calendar.CalendarMonthEntity
import com.cyrazo.data.model.calendar.birthday.BirthdayEntity
import com.cyrazo.data.model.calendar.enums.RecurrenceType
import com.cyrazo.data.model.calendar.enums.UpdateType
import com.cyrazo.data.model.shared.BaseResponse
import java.util.Date

interface CalendarRepository {
    suspend fun getCalendarData(
        year: String,
        month: String,
    ): BaseResponse<CalendarMonthEntity>

    /**
     * The payload type is a wildcard, so callers cannot rely on a specific entity type from this
     * signature.
     */
    suspend fun loadThreeCalendarMonthEntities(date: Date): BaseResponse<*>

    /**
     * Created, edited and deleted events travel as three separate lists in one call, and the
     * answer is a month entity rather than the individual events.
     */
    suspend fun postCalendarData(
        createdEvents: List<CalendarEventEntity>,
        editedEvents: List<CalendarEventEntity>,
        deletedEvents: List<CalendarEventEntity>,
    ): BaseResponse<CalendarMonthEntity>

    fun getEventsForDate(date: Date): List<CalendarEventEntity>

    suspend fun postCalendarItem(
        event: CalendarEventEntity,
        updateType: UpdateType,
        recurrenceType: RecurrenceType,
    ): BaseResponse<CalendarEventEntity>

    suspend fun createCalendarItem(
        event: CalendarEventEntity,
        notifyPersons: List<String>? = null,
    ): BaseResponse<CalendarEventEntity>

    suspend fun editCalendarItem(
        event: CalendarEventEntity,
        notifyPersons: List<String>? = null,

        ): BaseResponse<CalendarEventEntity>

    /**
     * Unlike create and edit, notifyPersons has no default here, and the version number is passed
     * alongside the id.
     */
    suspend fun deleteCalendarItem(
        id: String,
        notifyPersons: List<String>,
        version: Int,
    ): BaseResponse<*>

    /**
     * Results come back through onUpdate as a map from Long keys to event lists, not as a return
     * value.
     */
    suspend fun fetchEvents(dateTimeOfFirstDay: Long, dateTimeOfLastDay: Long, includeBirthdays: Boolean, onUpdate: (Map<Long, List<CalendarEventEntity>>) -> Unit)

    suspend fun getBirthdays(): BaseResponse<BirthdayEntity>
}
