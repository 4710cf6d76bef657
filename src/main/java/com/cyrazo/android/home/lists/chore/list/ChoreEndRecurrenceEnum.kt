/*
 * Lists the ways a chore's repeating can end, each paired with a display string resource.
 */
package com.cyrazo.android.home.lists.chore.list

import com.cyrazo.android.R

enum class ChoreEndRecurrenceEnum(
    override val stringRes: Int
) : RecurrenceEnum {
    NEVER(R.string.never),
    ON_A_DATE(R.string.on_date);
}
