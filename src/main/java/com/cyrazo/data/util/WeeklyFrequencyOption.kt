/*
 * Weekly recurrence options all write "Weekly" as their JSON frequency and are told apart by
 * recurrenceByDay. WeekdayFrequencyOption claims exactly the WEEKDAYS array and writes it back,
 * while WeeklyDayFrequencyOption claims every other weekly rule and writes the single day
 * dayOfWeekAbbr. Because their day conditions are opposite, a non-null appointment that passes
 * matchesFrequency is claimed by exactly one of them.
 */
package com.cyrazo.data.util

import com.cyrazo.data.model.AppointmentDetails
import java.util.Date

private const val FREQUENCY = "Weekly"

/**
 * Base for weekly options; subclasses choose which days of the week the rule names.
 */
internal abstract class WeeklyFrequencyOption protected constructor(date: Date) : RecurrenceFrequencyOption(date) {
    override fun getJSONFrequency(): String = FREQUENCY

    /**
     * contentEquals is order-sensitive, so the same days listed in another order do not count as
     * WEEKDAYS; null never does.
     */
    protected fun matchesWeekdays(weekdays: Array<String>?): Boolean = weekdays != null && weekdays.contentEquals(WEEKDAYS)
}

/**
 * Weekly frequency fixed to MO..FR.
 */
internal class WeekdayFrequencyOption(date: Date) : WeeklyFrequencyOption(date) {
    override fun matches(appt: AppointmentDetails?): Boolean =
        appt != null && matchesFrequency(appt) && matchesWeekdays(appt.recurrenceByDay)

    override fun updateAppointmentByFields(appt: AppointmentDetails?) {
        appt?.recurrenceByDay = WEEKDAYS
    }

    override fun repeatsEvery(): String = "weekday"

    override fun repeatsEveryVerbose(): String = "weekday"
}

internal class WeeklyDayFrequencyOption(date: Date) : WeeklyFrequencyOption(date) {
    override fun repeatsEvery(): String = "week"

    override fun showOn(): Boolean = true

    override fun repeatsEveryVerbose(): String = "week (on $dayOfWeekStr)"

    /**
     * Excludes the MO..FR set so a weekday rule is not also matched as a plain weekly rule.
     */
    override fun matches(appt: AppointmentDetails?): Boolean =
        appt != null && matchesFrequency(appt) && !matchesWeekdays(appt.recurrenceByDay)

    override fun updateAppointmentByFields(appt: AppointmentDetails?) {
        // Replaces any earlier list, so a rule with several days becomes a one-day rule.
        appt?.recurrenceByDay = arrayOf(dayOfWeekAbbr)
    }
}
