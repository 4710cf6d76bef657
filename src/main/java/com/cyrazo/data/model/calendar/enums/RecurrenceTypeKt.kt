/*
 * Parses a recurrence by exact enum name, so unknown or differently cased text, e.g. "daily",
 * yields None.
 */
@file:JvmName("RecurrenceTypeKt")

package com.cyrazo.data.model.calendar.enums

fun String.toRecurrenceType(): RecurrenceType {
    return try {
        RecurrenceType.valueOf(this)
    } catch (e: IllegalArgumentException) {
        RecurrenceType.None
    }
}
