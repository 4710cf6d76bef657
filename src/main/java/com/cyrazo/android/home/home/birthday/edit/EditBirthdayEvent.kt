/*
 * Defines the closed set of actions the birthday edit screen can emit, so a handler can match them
 * exhaustively with when: notes edits, a picked date, holder and reminder choices, and close, save
 * or dialog requests.
 */
package com.cyrazo.android.home.home.birthday.edit

import com.cyrazo.android.onboarding.accountholder.events.enums.ReminderType

sealed class EditBirthdayEvent {
    data class NotesChanged(val text : String) : EditBirthdayEvent()
    /**
     * The date parts are stored as given, with no range check, so any Int values are accepted.
     */
    data class BirthdaySelected(val monthOfYear: Int, val dayOfMonth: Int, val year: Int) : EditBirthdayEvent()
    data object CloseEdit : EditBirthdayEvent() {
        override fun toString(): String {
            return "CloseEdit"
        }
    }
    data object SaveBirthday : EditBirthdayEvent() {
        override fun toString(): String {
            return "SaveBirthday"
        }
    }
    data object HideCancelDialog : EditBirthdayEvent() {
        override fun toString(): String {
            return "HideCancelDialog"
        }
    }
    // Holders event
    data class HouseHolderSelected(val attendeeUIState: AttendeeUIState) : EditBirthdayEvent()
    data class HouseHolderChecked(val checked: Boolean) : EditBirthdayEvent()
    data class HouseHolderInputChanged(val inputText: String) : EditBirthdayEvent()

    // Reminder event
    data class ReminderSelected(val attendeeUIState: AttendeeUIState) : EditBirthdayEvent()
    /**
     * reminderType may be null, so handlers must accept a selection that carries only a position.
     */
    data class RemindSelected(val position: Int, val reminderType: ReminderType?) : EditBirthdayEvent()
}
