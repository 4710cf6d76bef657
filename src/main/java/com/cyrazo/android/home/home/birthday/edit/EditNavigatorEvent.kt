/*
 * Sealed set of navigation events: going back, to who, or to reminders.
 */
package com.cyrazo.android.home.home.birthday.edit

sealed class EditNavigatorEvent {
    data object NavigateBack : EditNavigatorEvent()
    data object NavigateToWho : EditNavigatorEvent()
    data object NavigateToReminders : EditNavigatorEvent()
}
