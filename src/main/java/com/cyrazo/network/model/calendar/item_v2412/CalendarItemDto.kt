/*
 * Holds one calendar item as plain data, nesting the meal, birthday, recurrence, reminder and
 * series objects; dates and times stay as unparsed strings.
 */
package com.cyrazo.network.model.calendar.item_v2412

/**
 * Every property is nullable and has no default, so callers must pass all arguments, including
 * nulls.
 */
data class CalendarItemDto(
    val attendees: List<String>?,
    val birthdayDetails: CalendarItemBirthdayDetailsDto?,
    val calendarItemId: String?,
    val datetimeEnd: String?,
    val datetimeStart: String?,
    val description: String?,
    val itemType: String?,
    val location: String?,
    val mealDetails: CalendarItemMealDetailsDto?,
    val notes: String?,
    val readOnly: Boolean?,
    val recurrence: CalendarItemRecurrenceDto?,
    val recurrenceScope: String?,
    val reminders: List<CalendarItemReminderDto>?,
    val series: CalendarItemSeriesDto?,
    val sourceName: String?,
    val version: Int?
)
