/*
 * Converts two generations of calendar event network DTOs into one CalendarEventEntity,
 * substituting empty strings, zero or false for absent values. The older shape reads details from
 * a nested itemDetails object, while the newer one has flat fields and combined date-time strings
 * that are split and parsed here.
 */
package com.cyrazo.data.model.calendar

import com.cyrazo.data.model.calendar.item.mapToBirthdayEntity
import com.cyrazo.data.model.calendar.item.mapToDomain
import com.cyrazo.data.model.calendar.item.mapToEntity
import com.cyrazo.data.model.calendar.item.mapToMealEntity
import com.cyrazo.data.util.DateFormats
import com.cyrazo.data.util.DateUtils
import com.cyrazo.network.model.calendar.item_v2004.CalendarEventDto
import com.cyrazo.network.model.calendar.item_v2412.CalendarItemDto

/**
 * Combined date-time strings are split on this marker, with the date at index 0 and the time at
 * index 1.
 */
private const val DATETIME_SEPARATOR = "T"
private const val SEPARATED_DATE_IDX = 0
private const val SEPARATED_TIME_IDX = 1

/**
 * Reminders are always empty here, and birthday, meal and recurrence details are null when
 * itemDetails is absent.
 */
fun CalendarEventDto.mapToEntity() = CalendarEventEntity(
    id = this.id.orEmpty(),
    day = this.day.orEmpty(),
    dateSpan = this.dateSpan ?: 0,
    startTime = this.startTime.orEmpty(),
    endTime = this.endTime.orEmpty(),
    itemType = this.itemType.orEmpty(),
    description = this.description.orEmpty(),
    readOnly = this.itemDetails?.readOnly ?: false,
    version = this.itemVersion ?: 0,
    sourceName = this.itemSource.orEmpty(),
    location = this.itemDetails?.location.orEmpty(),
    notes = this.itemDetails?.notes.orEmpty(),
    reminders = emptyList(),
    birthdayDetails = this.itemDetails?.mapToBirthdayEntity(),
    mealDetails = this.itemDetails?.mapToMealEntity(),
    attendees = this.householdMembers,
    recurrence = this.itemDetails?.recurrence?.mapToEntity()
)

/**
 * For datetimeStart "2024-05-01T09:00", day is "2024-05-01" and startTime "09:00"; without the
 * marker, day holds the whole string and the time is empty. dateSpan is 0 if the start fails to
 * parse, and an unparseable end falls back to the start before DateUtils.subtractDays is applied.
 */
fun CalendarItemDto.mapToEntity() = CalendarEventEntity(
    id = this.calendarItemId.orEmpty(),
    day = this.datetimeStart?.split(DATETIME_SEPARATOR)?.getOrNull(SEPARATED_DATE_IDX).orEmpty(),
    dateSpan = DateFormats.yearMonthTimeWithTFromString(this.datetimeStart)
        ?.let { DateUtils.subtractDays(DateFormats.yearMonthTimeWithTFromString(this.datetimeEnd) ?: it, it) }
        ?: 0,
    startTime = this.datetimeStart?.split(DATETIME_SEPARATOR)?.getOrNull(SEPARATED_TIME_IDX).orEmpty(),
    endTime = this.datetimeEnd?.split(DATETIME_SEPARATOR)?.getOrNull(SEPARATED_TIME_IDX).orEmpty(),
    startDate = this.datetimeStart?.let { DateFormats.calendarFromYearMonthTimeWithTFromString(it) },
    endDate = this.datetimeEnd?.let { DateFormats.calendarFromYearMonthTimeWithTFromString(it) },
    itemType = this.itemType.orEmpty(),
    description = this.description.orEmpty(),
    readOnly = this.readOnly ?: false,
    version = this.version ?: 0,
    sourceName = this.sourceName.orEmpty(),
    location = this.location.orEmpty(),
    notes = this.notes.orEmpty(),
    reminders = this.reminders?.map { it.mapToDomain() }.orEmpty(),
    birthdayDetails = this.birthdayDetails?.mapToEntity(),
    mealDetails = this.mealDetails?.mapToEntity(),
    attendees = this.attendees,
    recurrence = this.recurrence?.mapToEntity(),
    recurrenceScope = this.recurrenceScope
)
