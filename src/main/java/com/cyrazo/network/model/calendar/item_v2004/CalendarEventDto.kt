/*
 * Holds one calendar item with its day, times, type, version, reminders and household members;
 * every field is nullable and stays unparsed.
 */
package com.cyrazo.network.model.calendar.item_v2004

import com.cyrazo.network.model.calendar.item_v2412.CalendarItemReminderDto

/**
 * Which fields of itemDetails are filled depends on the item's type, per CalendarEventDetailsDto.
 */
data class CalendarEventDto(
    val id: String?,
    val endTime: String?,
    val itemSource: String?,
    val day: String?,
    val itemType: String?,
    val itemDetails: CalendarEventDetailsDto?,
    val itemVersion: Int?,
    val description: String?,
    val startTime: String?,
    val dateSpan: Int?,
    val reminders: List<CalendarItemReminderDto>?,
    val householdMembers: List<String>?
)
