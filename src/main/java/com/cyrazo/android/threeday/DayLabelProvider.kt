/*
 * Builds a short weekday-and-number label for the date that is daysFromToday days after today. It
 * reads today's State on every call, so a changed date gives a new label.
 */
package com.cyrazo.android.threeday

import androidx.compose.runtime.State
import com.cyrazo.android.util.DateFormats
import com.cyrazo.data.util.DateUtils
import java.util.Date

class DayLabelProvider(
    private val today: State<Date>,
    private val daysFromToday: Int
) : () -> String {

    override fun invoke(): String {
        return DateFormats.getShorterDayOfWeekWithNumber(DateUtils.getDatePlusDays(today.value, daysFromToday))
    }
}
