/*
 * Recurrence intervals; None is also the fallback used by toRecurrenceType.
 */
package com.cyrazo.data.model.calendar.enums

enum class RecurrenceType {
    None,
    Daily,
    Weekly,
    Monthly,
    Yearly;
}
