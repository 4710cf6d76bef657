@file:JvmName("ReminderTypeKt")

package com.cyrazo.android.onboarding.accountholder.events.enums

// Unknown minute values fall back to NONE.
fun Int.toReminderType(): ReminderType {

    // Any unmatched value, such as 7, gives NONE instead of an error, so unknown stored reminders
    // show as no reminder.
    return ReminderType.entries.firstOrNull { it.minutesBefore == this } ?: ReminderType.NONE
}
