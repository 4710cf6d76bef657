/*
 * Edit event carrying one ChoreEndRecurrenceEnum value; equality compares that value.
 */
package com.cyrazo.android.home.lists.chore.list.event

import com.cyrazo.android.home.lists.chore.list.ChoreEndRecurrenceEnum

data class EndRecurrenceSelectedEvent(
  val choreRecurrenceEnum: ChoreEndRecurrenceEnum
) : EditChoreEvent()
