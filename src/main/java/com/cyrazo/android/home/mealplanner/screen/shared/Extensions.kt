/*
 * Adds a date-to-title formatter and a callback that runs only on non-empty strings.
 */
package com.cyrazo.android.home.mealplanner.screen.shared

import com.cyrazo.data.util.DateFormats
import java.util.Date

fun Date.asTitleForMealPlanner(): String {
    // A null result from the formatter becomes an empty string.
    return DateFormats.weekdayMonthShortDayOutputFormatToString(this) ?: ""
}

fun String.ifNotEmpty(task: (string: String) -> Unit) {
    if (this.isNotEmpty()) {
        task(this)
    }
}
