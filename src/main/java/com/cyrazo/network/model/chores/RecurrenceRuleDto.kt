/*
 * Describes one recurrence rule: a frequency with optional interval, week-start, month, month-day,
 * day and set-position filters, plus an end.
 */
package com.cyrazo.network.model.chores

data class RecurrenceRuleDto(
    val frequency: FrequencyEnumDto?,
    val interval: Int? = null,
    val workWeekStart: RecurrenceDayDto? = null,
    val byMonth: List<RecurrenceMonthDto>? = null,
    val byMonthDay: List<Int>? = null,
    val byDay: List<String>? = null,
    val bySetPos: List<Int>? = null,
    val end: CalendarItemRecurrenceEndDto?
)
