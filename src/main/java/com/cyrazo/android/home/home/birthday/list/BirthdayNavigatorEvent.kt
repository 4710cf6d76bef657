/*
 * Models navigation requests as a sealed hierarchy, so handlers can match every case exhaustively.
 */
package com.cyrazo.android.home.home.birthday.list

import com.cyrazo.data.model.calendar.CalendarEventEntity

sealed class BirthdayNavigatorEvent {
    data class NavigateToDetail(val dayUIState: DayUIState, val calendarEntity: CalendarEventEntity): BirthdayNavigatorEvent()
    data object NavigateToCreate: BirthdayNavigatorEvent()
    data object NavigateToEdit: BirthdayNavigatorEvent()
    /**
     * Defaults to false, so a plain back navigation reports no deletion.
     */
    data class NavigateBack(val birthdayDeleted: Boolean = false): BirthdayNavigatorEvent()
}
