/*
 * Declares the suspend operations for reading and changing calendar data remotely: a month is
 * fetched or posted by year and month strings, birthdays are fetched as a whole, and single items
 * are created, edited or deleted, each call reporting through a BaseResponse. Nothing here holds
 * state, so the calls can come in any order.
 */
package com.cyrazo.data.repository.calendar.remote

import com.cyrazo.data.model.calendar.CalendarEventEntity
import com.cyrazo.data.model.calendar.CalendarMonthEntity
import com.cyrazo.data.model.calendar.birthday.BirthdayEntity
import com.cyrazo.data.model.shared.BaseResponse
import com.cyrazo.network.model.calendar.item_v2004.request.CalendarRequestDto

interface CalendarRemoteDataSource {
    suspend fun getCalendarData(
        year: String,
        month: String
    ): BaseResponse<CalendarMonthEntity>

    suspend fun postCalendarData(
        year: String,
        month: String,
        calendarUpdates: List<CalendarRequestDto>
    ): BaseResponse<CalendarMonthEntity>

    suspend fun fetchBirthdays(): BaseResponse<BirthdayEntity>

    suspend fun createCalendarItem(
        item: CalendarEventEntity,
        notifyPersons: List<String>? = null
    ): BaseResponse<CalendarEventEntity>

    suspend fun createOnBoardingCalendarItem(
        item: CalendarEventEntity
    ): BaseResponse<CalendarEventEntity>

    suspend fun editCalendarItem(
        item: CalendarEventEntity,
        notifyPersons: List<String>? = null
    ): BaseResponse<CalendarEventEntity>

    /**
     * Deletion takes the item's id and version alongside the persons to notify, and unlike create
     * and edit the notify list has no default here.
     */
    suspend fun deleteCalendarItem(
        id: String,
        notifyPersons: List<String>,
        version: Int,
    ): BaseResponse<*>
}
