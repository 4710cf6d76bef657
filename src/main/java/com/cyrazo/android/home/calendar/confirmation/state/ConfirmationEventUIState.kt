/*
 * Holds one event as immutable state, with its times stored as plain strings rather than date
 * types.
 */
package com.cyrazo.android.home.calendar.confirmation.state

import com.cyrazo.android.onboarding.accountholder.shared.state.FamilyMemberUIState

/**
 * Every field has a default, so ConfirmationEventUIState() builds an empty event.
 */
data class ConfirmationEventUIState(
    val description: String = "",
    val attendees: List<FamilyMemberUIState> = emptyList(),
    val isAllDay: Boolean = false,
    val startTime: String = "",
    val endTime: String = ""
)
