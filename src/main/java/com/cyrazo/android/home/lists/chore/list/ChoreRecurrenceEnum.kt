/*
 * Lists how often a chore repeats, from not at all up to weekly, each paired with a display string
 * resource.
 */
package com.cyrazo.android.home.lists.chore.list

import com.cyrazo.android.R

enum class ChoreRecurrenceEnum(
    override val stringRes: Int
) : RecurrenceEnum {
    NONE(R.string.none),
    DAILY(R.string.daily),
    WEEKLY(R.string.weekly);
}
