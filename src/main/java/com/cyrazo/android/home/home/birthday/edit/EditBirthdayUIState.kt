/*
 * Holds immutable state for editing a birthday: who it is for, household members, the date split
 * into year, month and day, attendees, three reminder slots, notes, and flags for a notes-limit
 * error and cancel dialog.
 */
package com.cyrazo.android.home.home.birthday.edit

import com.cyrazo.android.onboarding.accountholder.events.enums.ReminderType

/**
 * Every field has a default, so a no-argument instance is valid.
 */
data class EditBirthdayUIState(
    val title: Int? = null,
    val who: AttendeeUIState? = null,
    val isHouseHolder: Boolean = false,
    val houseHolders: List<AttendeeUIState> = emptyList(),
    val birthdayText: String? = null,
    val year: Int? = null,
    val month: Int? = null,
    val monthDay: Int? = null,
    val age: String? = null,
    val attendees: List<AttendeeUIState> = emptyList(),
    val availableReminds: List<ReminderType> = emptyList(),
    val firstRemind: ReminderType? = null,
    val secondRemind: ReminderType? = null,
    val thirdRemind: ReminderType? = null,
    val notes: String = "",
    val showNotesOverTheLimitError: Boolean = false,
    val showCancelDialog: Boolean = false,
)
