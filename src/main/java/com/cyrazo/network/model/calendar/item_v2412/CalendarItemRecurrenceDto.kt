/*
 * Combines recurrence rules and exceptions with a text form, all nullable.
 */
package com.cyrazo.network.model.calendar.item_v2412

data class CalendarItemRecurrenceDto(
    val exceptions: List<CalendarItemRecurrenceExceptionDto>?,
    val rules: List<CalendarEventRuleDto>?,
    val text: String?
)
