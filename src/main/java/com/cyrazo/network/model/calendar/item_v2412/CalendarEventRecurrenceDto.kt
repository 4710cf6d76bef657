package com.cyrazo.network.model.calendar.item_v2412

/**
 * Calendar Event Recurrence Dto.
 */
data class CalendarEventRecurrenceDto(
    val rules: List<CalendarEventRuleDto>?,
    val text: List<String>?,
    val nonRoutine: Boolean?,
    val exdates: List<CalendarExDateDto>?
)
