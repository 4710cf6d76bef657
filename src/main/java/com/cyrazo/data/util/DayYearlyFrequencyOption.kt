/*
 * Yearly recurrence on the nth weekday of one month. It matches only when by-day and by-month are
 * both non-empty and the frequency is the yearly value. Updating writes one entry such as "3TU"
 * plus the 1-based month, and it turns on all three display flags.
 */
package com.cyrazo.data.util

import com.cyrazo.data.model.AppointmentDetails
import java.util.Date

internal class DayYearlyFrequencyOption(date: Date) : YearlyFrequencyOption(date) {
    override fun repeatsEveryVerbose(): String =
        "year (on the " + weekOfMonthStr + " " + dayOfWeekStr + " in " + monthStr + ")"

    override fun matches(appt: AppointmentDetails?): Boolean {
        return appt?.recurrenceByDay?.isNotEmpty() == true
                && appt?.recurrenceByMonth?.isNotEmpty() == true
                && matchesFrequency(appt)
    }

    override fun updateAppointmentByFields(appt: AppointmentDetails?) {
        appt?.recurrenceByDay = arrayOf(weekOfMonth.toString() + dayOfWeekAbbr)
        appt?.recurrenceByMonth = intArrayOf(month)
    }

    override fun showIn(): Boolean = true

    override fun showThe(): Boolean = true

    override fun showOn(): Boolean = true
}
