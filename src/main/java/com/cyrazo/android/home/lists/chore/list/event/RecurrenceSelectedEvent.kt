/*
 * Event that carries the selected ChoreRecurrenceEnum value as an EditChoreEvent.
 */
package com.cyrazo.android.home.lists.chore.list.event

import com.cyrazo.android.home.lists.chore.list.ChoreRecurrenceEnum

data class RecurrenceSelectedEvent(val choreRecurrenceEnum: ChoreRecurrenceEnum) : EditChoreEvent()
