/*
 * Holds a parcelable recurrence made of rules, free text and exceptions, and converts it back to
 * the network recurrence DTO for outgoing requests.
 */
package com.cyrazo.data.model.calendar

import android.os.Parcelable

import com.cyrazo.data.model.calendar.item.CalendarRecurrenceExceptionEntity
import com.cyrazo.data.model.calendar.item.CalendarRecurrenceRuleEntity
import com.cyrazo.network.model.calendar.item_v2412.CalendarItemRecurrenceDto
import kotlinx.parcelize.Parcelize

@Parcelize
data class CalendarEventRecurrenceEntity(
    val rules: List<CalendarRecurrenceRuleEntity>? = null,
    val text: String? = null,
    val exceptions: List<CalendarRecurrenceExceptionEntity>? = null
) : Parcelable {

    /**
     * Null rule or exception lists stay null rather than becoming empty.
     */
    fun mapToRequest() = CalendarItemRecurrenceDto(
        exceptions = exceptions?.map { it.mapToRequest() },
        rules = rules?.map { it.mapToRequest() },
        text = text
    )
}
