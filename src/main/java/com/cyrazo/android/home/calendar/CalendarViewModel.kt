/*
 * Keeps calendar screen state in a ViewModel: the active date, days per week, a month-range label,
 * a bounded offset and a one-shot new-event time.
 */
package com.cyrazo.android.home.calendar

import androidx.lifecycle.ViewModel
import java.util.Date

class CalendarViewModel : ViewModel() {
    private var _twoDayOffset = 0
    var daysInWeek = 7

    var activeDate = Date()
        private set
    var currentMonthRangeStr: String? = null
    private var newEventTime: Long? = null

    // range of 0 to 5
    fun setTwoDayOffset(offset: Int) {
        // Out-of-range input such as 6 or -1 is ignored, so the old value stays.
        if (offset in 0..<6) {
            _twoDayOffset =
                offset
        }
    }

    // range of 0 to 5
    val twoDayOffset: Int
        get() = _twoDayOffset

    fun updateActiveDate(date: Date) {
        activeDate = date
    }

    fun updateNewEventTime(time: Long) {
        newEventTime = time
    }

    fun getAndResetNewEventTime(): Long? {
        // Read, then clear, so a second call yields null until a new time is set.
        val tempNewEventTime = newEventTime
        newEventTime = null
        return tempNewEventTime
    }
}
