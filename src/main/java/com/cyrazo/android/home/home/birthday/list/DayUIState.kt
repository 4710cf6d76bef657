/*
 * Describes one birthday entry as immutable UI state: optional details default to null, the delete
 * dialog defaults to hidden, and a display date is derived from the stored date.
 */
package com.cyrazo.android.home.home.birthday.list

import com.cyrazo.android.onboarding.accountholder.events.enums.ReminderType
import com.cyrazo.android.util.extension.getBirthdayText

import java.util.Calendar

data class DayUIState(
    val itemId: String,
    val day: Int? = null,
    val date: Calendar? = null,
    val personName: String,
    val birthYear: Int? = null,
    val birthMonth: Int? = null,
    val birthDay: Int? = null,
    val color: Int? = null,
    val attendees: List<AttendeeUIState>? = null,
    val notes: String? = null,
    val reminders: List<ReminderType>? = null,
    val showDeleteDialog: Boolean = false,
) {
    /**
     * Recomputed on each read rather than stored, so it follows copy() changes to date or
     * birthYear; birthMonth and birthDay do not feed it.
     */
    val birthDate: String
        get() = getBirthdayText(date, birthYear)
}
