/*
 * Defines the events the birthday detail screen sends to its view model, which dispatches each
 * case in eventsHandler.
 */
package com.cyrazo.android.home.home.birthday.list.detail

import com.cyrazo.android.home.home.birthday.list.DayUIState
import com.cyrazo.data.model.calendar.CalendarEventEntity

sealed class BirthdayDetailUIEvent {
    data class SetupViewEvent(
        val state: DayUIState,
        val calendarEventEntity: CalendarEventEntity
    ) : BirthdayDetailUIEvent()

    /**
     * birthdayDeleted runs only after a successful server delete and after the start date has been
     * emitted.
     */
    data class DeleteBirthdaysEvent(
        val notifyAttendees: Boolean,
        val birthdayDeleted: () -> Unit
    ) : BirthdayDetailUIEvent()

    data object ShowDeleteDialog : BirthdayDetailUIEvent()

    data object HideDeleteDialog : BirthdayDetailUIEvent()
}
