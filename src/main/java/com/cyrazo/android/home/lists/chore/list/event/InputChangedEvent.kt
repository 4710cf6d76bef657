/*
 * Edit event holding only the input text, unlike ChoreUIEvent.InputChangedEvent.
 */
package com.cyrazo.android.home.lists.chore.list.event

data class InputChangedEvent(
  val input: String,
) : EditChoreEvent()
