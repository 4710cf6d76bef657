/*
 * Groups the screen's days, selectable colors and an event total.
 */
package com.cyrazo.android.home.calendar.confirmation.state

import com.cyrazo.android.onboarding.accountholder.shared.state.ColorState

/**
 * countOfEvents is its own field and is not computed from days here.
 */
data class ConfirmationScreenUIState(
    val days: List<DayUIState> = emptyList(),
    val availableColors: List<ColorState> = emptyList(),
    val countOfEvents: Int = 0
)
