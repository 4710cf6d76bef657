/*
 * Names one recurrence instance by its date and ID, plus a replacement ID.
 */
package com.cyrazo.network.model.calendar.item_v2412

data class CalendarItemRecurrenceExceptionDto(
    val instanceDate: String?,
    val instanceId: String?,
    val replacementId: String?
)
