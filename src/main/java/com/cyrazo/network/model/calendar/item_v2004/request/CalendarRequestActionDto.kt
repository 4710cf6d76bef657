/*
 * Describes one calendar item action in a request: its id, type, start day, details, reminders and
 * version, all nullable.
 */
package com.cyrazo.network.model.calendar.item_v2004.request

import com.cyrazo.network.model.calendar.item_v2412.CalendarItemReminderDto

data class CalendarRequestActionDto(
    val id: String?,
    val startDay: String?,
    val itemType: String?,
    val details: CalendarRequestDetailsDto?,
    val reminders: List<CalendarItemReminderDto>?,
    val version: Int?
)
