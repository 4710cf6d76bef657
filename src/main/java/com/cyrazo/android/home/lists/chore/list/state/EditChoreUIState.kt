/*
 * Holds one immutable snapshot of the chore editing screen: visibility flags for the editor,
 * dialogs, warnings and loading, plus the chore's name, recurrence choice and end-of-recurrence
 * settings.
 */
package com.cyrazo.android.home.lists.chore.list.state

import com.cyrazo.android.compose.components.base.CoziErrorState
import com.cyrazo.android.compose.components.base.CoziMessage
import com.cyrazo.android.home.lists.chore.list.ChoreEndRecurrenceEnum
import com.cyrazo.android.home.lists.chore.list.ChoreRecurrenceEnum
import java.util.Date

/**
 * Every field has a default, so an empty constructor gives a hidden, blank editor. endDateLong and
 * datePickerStartLimit default to the clock time in epoch milliseconds when the instance is built,
 * but copy() carries over the existing values instead.
 */
data class EditChoreUIState(
    val showEdit: Boolean = false,
    val screenTitle: Int? = null,
    val error: CoziErrorState? = null,
    val showLoading: Boolean = false,
    val choreName: String? = null,
    val repeats: ChoreRecurrenceEnum? = null,
    val endRepeat: ChoreEndRecurrenceEnum? = null,
    val endDateLong: Long = Date().time,
    val endDateLabel: String? = null,
    val datePickerStartLimit: Long = Date().time,
    val showRecurrenceEnd: Boolean = false,
    val showRecurrenceEndDate: Boolean = false,
    val showMessage: Boolean = false,
    val message: CoziMessage? = null,
    val showDelete: Boolean = false,
    val showCancelWarning: Boolean = false,
    val showDeleteWarning: Boolean = false,
    val showEmptyInputError: Boolean = false
)
