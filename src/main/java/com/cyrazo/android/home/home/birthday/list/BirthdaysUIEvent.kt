/*
 * One-off UI events: a day selection that carries its state, or a deletion message.
 */
package com.cyrazo.android.home.home.birthday.list

sealed class BirthdaysUIEvent {
  data class BirthdaysSelectedEvent(val state: DayUIState) : BirthdaysUIEvent()
  data object ShowBirthdayDeletedMessage : BirthdaysUIEvent()
}
