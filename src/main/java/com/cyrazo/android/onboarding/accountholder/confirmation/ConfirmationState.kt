/*
 * Holds what the confirmation step shows: the list of selectable colors and the creator's event
 * summary.
 */
package com.cyrazo.android.onboarding.accountholder.confirmation

import com.cyrazo.android.onboarding.OnboardingScreenType
import com.cyrazo.android.onboarding.accountholder.events.enums.ReminderType
import com.cyrazo.android.onboarding.accountholder.shared.state.ColorState
import com.cyrazo.data.model.calendar.enums.RecurrenceType

/**
 * The defaults describe an empty screen until the view model replaces the whole value: a blank
 * event name, no attendees, zero start and end times, no recurrence and no reminder.
 */
data class ConfirmationState(
    val availableColors: List<ColorState> = emptyList(),
    val confirmation: OnboardingScreenType.CreatorConfirmation = OnboardingScreenType.CreatorConfirmation(
        eventName = "",
        attendeeColorIndices = emptyList(),
        attendeeNames = emptyList(),
        startDateTime = 0L,
        endDateTime = 0L,
        recurrenceType = RecurrenceType.None,
        reminderType = ReminderType.NONE
    )
)
