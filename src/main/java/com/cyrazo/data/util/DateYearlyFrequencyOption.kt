/*
 * Yearly recurrence on a fixed date. An appointment matches when its frequency is the yearly value
 * and both by-month-day and by-month are non-empty. Updating writes the day and the 1-based month,
 * so 15 March gives [15] and [3].
 */
package com.cyrazo.data.util

import com.cyrazo.data.model.AppointmentDetails
import java.util.Date

internal class DateYearlyFrequencyOption(date: Date) : YearlyFrequencyOption(date) {
    override fun repeatsEveryVerbose(): String =
        "year (on " + monthStr + " " + dayOfMonthStr + ")"

    override fun matches(appt: AppointmentDetails?): Boolean {
        return appt?.recurrenceByMonthDay?.isNotEmpty() == true
                && appt?.recurrenceByMonth?.isNotEmpty() == true
                && matchesFrequency(appt)
    }

    override fun updateAppointmentByFields(appt: AppointmentDetails?) {
        appt?.recurrenceByMonthDay = intArrayOf(dayOfMonth)
        appt?.recurrenceByMonth = intArrayOf(month)
    }

    override fun showOn(): Boolean = true
}
