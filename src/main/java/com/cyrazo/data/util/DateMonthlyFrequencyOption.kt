/*
 * Monthly recurrence on a fixed day of the month. An appointment matches when its frequency is the
 * monthly value and its by-month-day is non-empty. Updating writes the date's day, e.g. [15] for
 * the 15th.
 */
package com.cyrazo.data.util

import com.cyrazo.data.model.AppointmentDetails
import java.util.Date

internal class DateMonthlyFrequencyOption(date: Date) : MonthlyFrequencyOption(date) {
    override fun repeatsEveryVerbose(): String =
        "month (on the " + dayOfMonthStr + ")"

    override fun matches(appt: AppointmentDetails?): Boolean =
        appt?.recurrenceByMonthDay?.isNotEmpty() == true && matchesFrequency(appt)

    override fun updateAppointmentByFields(appt: AppointmentDetails?) {
        appt?.recurrenceByMonthDay = intArrayOf(dayOfMonth)
    }

    override fun showThe(): Boolean = true

    override fun showOn(): Boolean = true
}
