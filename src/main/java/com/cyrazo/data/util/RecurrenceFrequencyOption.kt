/*
 * Base type for a recurrence choice built around one date. Subclasses supply the stored frequency,
 * the phrases and the by-fields they write. The date-derived values below are read afresh from the
 * current date on every access, so a call to setDate changes every later phrase and field.
 * updateAppointment sets the frequency and clears all three by-fields before the subclass fills
 * its own. matches tests an appointment for the same shape.
 */
package com.cyrazo.data.util

import com.cyrazo.android.util.StringUtils
import com.cyrazo.data.model.AppointmentDetails
import java.util.Calendar
import java.util.Date

abstract class RecurrenceFrequencyOption protected constructor(date: Date?) {

    private var mDate: Date? = date

    abstract fun getJSONFrequency(): String

    open fun showOn(): Boolean = false

    open fun showThe(): Boolean = false

    open fun showIn(): Boolean = false

    /**
     * e.g. "day", "week"
     */
    abstract fun repeatsEvery(): String

    abstract fun repeatsEveryVerbose(): String

    fun setDate(date: Date?) {
        mDate = date
    }

    protected val dayOfWeekStr: String
        get() = DateFormats.localizedWeekdayOnlyFormatToString(mDate) ?: ""

    protected val dayOfWeekAbbr: String
        get() = dayOfWeekStr.uppercase().substring(0, 2)

    protected val monthStr: String
        get() = DateFormats.monthOnlyOutputFormatToString(mDate) ?: ""

    protected val month: Int
        get() {
            val cal = Calendar.getInstance()
            cal.time = mDate
            // Calendar months count from 0, so adding 1 turns March into 3.
            return cal.get(Calendar.MONTH) + 1
        }

    protected val dayOfMonthStr: String
        get() = StringUtils.getFancyNumber(dayOfMonth)

    protected val dayOfMonth: Int
        get() {
            val cal = Calendar.getInstance()
            cal.time = mDate
            return cal.get(Calendar.DAY_OF_MONTH)
        }

    protected val weekOfMonthStr: String
        get() = StringUtils.getFancyNumber(weekOfMonth)

    protected val weekOfMonth: Int
        get() {
            val day = dayOfMonth
            // Rounds day/7 up: the 7th gives week 1, the 8th gives week 2 and the 15th gives week
            // 3.
            return if (day % 7 == 0) day / 7 else day / 7 + 1
        }

    abstract fun matches(appt: AppointmentDetails?): Boolean

    fun matchesFrequency(appt: AppointmentDetails): Boolean {
        val recurrenceFrequency = appt.recurrenceFrequency
        return recurrenceFrequency != null && recurrenceFrequency == getJSONFrequency()
    }

    protected abstract fun updateAppointmentByFields(appt: AppointmentDetails?)

    fun updateAppointment(appt: AppointmentDetails) {
        appt.recurrenceFrequency = getJSONFrequency()
        // Clearing first keeps no stale by-field from an earlier pattern, e.g. a day-based "3TU"
        // left beside a new by-month-day.
        appt.recurrenceByMonth = null
        appt.recurrenceByMonthDay = null
        appt.recurrenceByDay = null
        updateAppointmentByFields(appt)
    }

    override fun toString(): String = repeatsEveryVerbose()
}
