/*
 * Holds one day's date as both text and a Long, with its events.
 */
package com.cyrazo.android.home.calendar.confirmation.state

data class DayUIState(
    val dateAsString: String = "",
    val dateAsLong: Long = 0,
    val events: List<ConfirmationEventUIState> = emptyList()
)
