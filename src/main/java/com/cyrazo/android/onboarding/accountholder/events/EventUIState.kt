/*
 * Holds one event's editable values with boolean flags for the skip dialog, title and recurrence
 * warnings, save error and spinner. Every field has a default, so EventUIState() is a blank event
 * with nothing shown.
 */
package com.cyrazo.android.onboarding.accountholder.events

import com.cyrazo.android.onboarding.accountholder.shared.state.ColorState
import com.cyrazo.android.onboarding.accountholder.shared.state.FamilyMemberUIState

data class EventUIState(
    val title: String = "",
    val startDateTime: Long = 0L,
    val endDateTime: Long = 0L,
    val recurrence: String = "",
    val attendees: List<FamilyMemberUIState> = emptyList(),
    val colors: List<ColorState> = emptyList(),
    val startReminderInMinutes: Int = 0,
    val showSkipDialog: Boolean = false,
    val showTitleWarning: Boolean = false,
    val showRecurrenceWarning: Boolean = false,
    val showSaveError: Boolean = false,
    val showEventSpinner: Boolean = false,
    val suppress30DayTeaser: Boolean = false
)
