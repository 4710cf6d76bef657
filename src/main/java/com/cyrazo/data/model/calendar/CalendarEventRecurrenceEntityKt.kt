/*
 * Builds recurrence entities from two network shapes, turning missing rules into an empty list and
 * missing text into an empty string.
 */
package com.cyrazo.data.model.calendar

import com.cyrazo.data.model.calendar.item.mapToEntity
import com.cyrazo.network.model.calendar.item_v2412.CalendarEventRecurrenceDto
import com.cyrazo.network.model.calendar.item_v2412.CalendarItemRecurrenceDto

fun CalendarItemRecurrenceDto.mapToEntity() = CalendarEventRecurrenceEntity(
    exceptions = this.exceptions?.map { it.mapToEntity() },
    rules = this.rules?.map { it.mapToEntity() }.orEmpty(),
    text = this.text.orEmpty()
)

/**
 * Text fragments are joined with no separator, and exceptions stay null when exdates is absent.
 */
fun CalendarEventRecurrenceDto.mapToEntity() = CalendarEventRecurrenceEntity(
    text = this.text?.joinToString("").orEmpty(),
    rules = this.rules?.map { it.mapToEntity() }.orEmpty(),
    exceptions = this.exdates?.map { it.mapToEntity() }
)
