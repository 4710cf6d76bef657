/*
 * Maps the rule DTO to its entity, defaulting frequency to an empty string and interval to 0. A
 * missing end becomes CalendarRecurrenceEndEntity() with count 0, so the end is never null on this
 * path.
 */
package com.cyrazo.data.model.calendar.item

import com.cyrazo.network.model.calendar.item_v2412.CalendarEventRuleDto

fun CalendarEventRuleDto.mapToEntity(): CalendarRecurrenceRuleEntity = CalendarRecurrenceRuleEntity(
    byDay = byDay,
    byMonth = byMonth,
    byMonthDay = byMonthDay,
    bySetPos = bySetPos,
    byWeekNo = byWeekNo,
    byYearDay = byYearDay,
    end = end?.mapToEntity() ?: CalendarRecurrenceEndEntity(),
    frequency = frequency ?: "",
    interval = interval ?: 0
)
