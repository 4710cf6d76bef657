/*
 * Monthly recurrence on the nth weekday of the month. Matching checks only a non-empty by-day and
 * the frequency. Updating stores one entry joining week and two-letter weekday, e.g. "3TU" for an
 * English Tuesday on the 15th.
 */
package com.cyrazo.data.util

import com.cyrazo.data.model.AppointmentDetails
import java.util.Date

internal class DayMonthlyFrequencyOption(date: Date) : MonthlyFrequencyOption(date) {
    override fun repeatsEveryVerbose(): String =
        "month (on the ${weekOfMonthStr} $dayOfWeekStr)"

    override fun matches(appt: AppointmentDetails?): Boolean {
        return appt?.recurrenceByDay?.isNotEmpty() == true && matchesFrequency(appt)
    }

    override fun updateAppointmentByFields(appt: AppointmentDetails?) {
        appt?.recurrenceByDay = arrayOf(weekOfMonth.toString() + dayOfWeekAbbr)
    }

    override fun showThe(): Boolean = true

    override fun showOn(): Boolean = true
}
