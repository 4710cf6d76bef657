package com.cyrazo.network.model.calendar.item_v2412

/**
 * Calendar Recurrence Rule Request Dto.
 */
data class CalendarEventRuleDto(
    val byDay: List<String>?,
    val byMonth: List<Int>?,
    val byMonthDay: List<Int>?,
    val bySetPos: List<Int>?,
    val byWeekNo: List<Int>?,
    val byYearDay: List<Int>?,
    val end: CalendarItemRecurrenceEndDto?,
    val frequency: String?,
    val interval: Int?
)
