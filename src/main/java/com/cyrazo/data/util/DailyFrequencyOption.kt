/*
 * Daily recurrence option: it writes "Daily" to JSON, uses "day" for both labels, and matches on
 * frequency alone, since a daily rule sets no extra fields.
 */
package com.cyrazo.data.util

import com.cyrazo.data.model.AppointmentDetails
import java.util.Date

private const val FREQUENCY = "Daily"

internal class DailyFrequencyOption(date: Date) : RecurrenceFrequencyOption(date) {
    override fun getJSONFrequency(): String = FREQUENCY

    override fun repeatsEvery(): String = repeatsEveryVerbose()

    override fun repeatsEveryVerbose(): String = "day"

    /**
     * A null appointment never matches.
     */
    override fun matches(appt: AppointmentDetails?): Boolean = appt != null && matchesFrequency(appt)

    override fun updateAppointmentByFields(appt: AppointmentDetails?) {
        // no fields to update here
    }
}
