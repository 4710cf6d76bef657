package com.cyrazo.data.util

import com.cyrazo.data.model.calendar.enums.RecurrenceType
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

/**
 * Int arithmetic. addHours and addMinutes multiply Int by Int before widening to Long, so large
 * offsets overflow. For example, hours above about 596 overflow.
 */
private const val MILLISECONDS_IN_SECOND = 1000
private const val MILLISECONDS_IN_MINUTE = 60 * MILLISECONDS_IN_SECOND
private const val MILLISECONDS_IN_HOUR = 60 * MILLISECONDS_IN_MINUTE
private const val MONTHS_IN_YEAR = 12
const val JANUARY_MONTH_OFFSET = 1

/**
 * Checks to see if this date occurs on or before the passed in date, at second resolution.
 */
infix fun Date?.onOrBefore(other: Date): Boolean = this?.let {
    // Both sides are truncated to whole seconds, so sub-second differences compare as equal. A
    // null receiver always yields false.
    it.time / MILLISECONDS_IN_SECOND <= other.time / MILLISECONDS_IN_SECOND
} ?: false

/**
 * Checks to see if this date occurs before the passed in date, at second resolution.
 */
infix fun Date?.before(other: Date): Boolean = this?.let {
    it.time / MILLISECONDS_IN_SECOND < other.time / MILLISECONDS_IN_SECOND
} ?: false

/**
 * Checks to see if this date occurs on or after the passed in date, at second resolution.
 */
infix fun Date?.onOrAfter(other: Date): Boolean = this?.let {
    it.time / MILLISECONDS_IN_SECOND >= other.time / MILLISECONDS_IN_SECOND
} ?: false

/**
 * Adds some number of hours to this date.
 */
fun Date.addHours(hourOffset: Int) = Date(time + hourOffset * MILLISECONDS_IN_HOUR)

/**
 * Adds some number of minutes to this date.
 */
fun Date.addMinutes(minuteOffset: Int) = Date(time + minuteOffset * MILLISECONDS_IN_MINUTE)

/**
 * Adds some number of days to this date.
 */
fun Date.addDays(dayOffset: Int): Date = Calendar.getInstance().run {
    // Calendar day and month arithmetic respects the default zone's DST and month lengths. A
    // fixed-millisecond shift would not.
    time = this@addDays
    add(Calendar.DAY_OF_YEAR, dayOffset)
    time
}

/**
 * Adds some number of months to this date.
 */
fun Date.addMonths(monthOffset: Int): Date = Calendar.getInstance().run {
    time = this@addMonths
    // If the target month is shorter, the day is clamped. For example, Jan 31 + 1 month gives Feb
    // 28 or 29.
    add(Calendar.MONTH, monthOffset)
    time
}

/**
 * Returns the number of hours since midnight
 */
fun Date?.hourOffset(): Int = this?.run {
    val cal = Calendar.getInstance()
    cal.time = this
    cal.get(Calendar.HOUR_OF_DAY)
} ?: 0

/**
 * Returns the number of minutes since midnight
 */
fun Date?.minuteOffset(): Int = this?.run {
    val cal = Calendar.getInstance()
    cal.time = this
    cal[Calendar.MINUTE]
} ?: 0

/**
 * Sets the time of day without affecting the date. Minute resolution
 */
fun Date.setTimeOfDay(hourOffset: Int = 0, minuteOffset: Int = 0) =
    DateUtils.truncateToDay(this).addHours(hourOffset).addMinutes(minuteOffset)

/**
 * Determines the number of recurrences, inclusive, between this date and endDate for the given
 * recurrence type.
 */
fun Date.inclusiveCountOfRecurrences(endDate: Date, recurrenceType: RecurrenceType): Int {
    val start: Calendar = Calendar.getInstance().apply { time = this@inclusiveCountOfRecurrences }
    val end: Calendar = Calendar.getInstance().apply { time = endDate }

    // timeSpan is -1 when the last occurrence in the range has not been reached yet
    return when (recurrenceType) {
        RecurrenceType.Daily -> {
            var startYearSpan = 0
            val startDayOfYear = start[Calendar.DAY_OF_YEAR]

            // Moves start forward a year at a time until it is in end's year. startYearSpan adds
            // up the length of every year stepped over.
            while (start[Calendar.YEAR] < end[Calendar.YEAR]) {
                startYearSpan += start.getActualMaximum(Calendar.DAY_OF_YEAR)
                start.add(Calendar.YEAR, 1)
            }

            // A one-day step is not complete if the end's time of day falls before the start's
            // time of day, so one day is taken off.
            val timeSpan = if (end.timeOfDayIsLessThanOtherCalendar(start)) -1 else 0
            val endDayOfYear = end[Calendar.DAY_OF_YEAR]

            (startYearSpan + (endDayOfYear - startDayOfYear)) + timeSpan + 1
        }

        RecurrenceType.Weekly -> {
            var startYearSpan = 0

            // Same year stepping as Daily, but in weeks. The week counts of all stepped years are
            // added up.
            while (start[Calendar.YEAR] < end[Calendar.YEAR]) {
                startYearSpan += start.getActualMaximum(Calendar.WEEK_OF_YEAR)
                start.add(Calendar.YEAR, 1)
            }

            val endDayOfWeek = end[Calendar.DAY_OF_WEEK]
            val startDayOfWeek = start[Calendar.DAY_OF_WEEK]
            // The last week counts only when end's weekday and time of day are at or past start's.
            // Otherwise one week is taken off.
            val timeSpan =
                if (endDayOfWeek >= startDayOfWeek && !end.timeOfDayIsLessThanOtherCalendar(start)) 0 else -1

            val endWeekOfYear = end[Calendar.WEEK_OF_YEAR]
            val startWeekOfYear = start[Calendar.WEEK_OF_YEAR]

            (startYearSpan + (endWeekOfYear - startWeekOfYear) + timeSpan) + 1
        }

        RecurrenceType.Monthly -> {
            val endDayOfMonth = end[Calendar.DAY_OF_MONTH]
            val startDayOfMonth = start[Calendar.DAY_OF_MONTH]

            // For example, Jan 31 to Mar 15 gives 2 months - 1 + 1 = 2 occurrences, because day 15
            // comes before day 31.
            val timeSpan =
                if (endDayOfMonth >= startDayOfMonth && !end.timeOfDayIsLessThanOtherCalendar(start)) 0 else -1

            ((end[Calendar.YEAR] - start[Calendar.YEAR]) * MONTHS_IN_YEAR) +
                (end[Calendar.MONTH] - start[Calendar.MONTH] + timeSpan) + 1
        }

        RecurrenceType.Yearly -> {
            val endMonth = end[Calendar.MONTH]
            val startMonth = start[Calendar.MONTH]
            val endDay = end[Calendar.DAY_OF_MONTH]
            val startDay = start[Calendar.DAY_OF_MONTH]

            // Month, then day, then time of day are compared in order. For example, start Mar 10
            // and end Jun 5 pass on the month, so no year is taken off.
            val timeSpan =
                if (endMonth > startMonth || (endMonth == startMonth && endDay > startDay) ||
                    (endMonth == startMonth && endDay == startDay && !end.timeOfDayIsLessThanOtherCalendar(start))) 0 else -1

            (end[Calendar.YEAR] - start[Calendar.YEAR]) + timeSpan + 1
        }

        else -> 1
    }
}

/**
 * Gets number of milliseconds from local midnight of the day that this is pointing to
 */
fun Long.getMillisecondsFromMidnight(): Long {
    val parsedTime = Date(this)
    // Seconds and milliseconds are dropped. For example, 10:15:42 gives 36,900,000.
    return (parsedTime.hourOffset() * MILLISECONDS_IN_HOUR +
        parsedTime.minuteOffset() * MILLISECONDS_IN_MINUTE).toLong()
}

/**
 * Shifts this UTC timestamp by the current time zone's offset so that a wall-clock time expressed
 * in the UTC zone is returned as the timestamp at which that same wall-clock time occurs locally.
 */
fun Long?.utcTimeWhenTimeInUtcTimeZoneOccursInCurrentTimeZone(): Long? = this?.let {
    // Subtracts the zone offset in effect at this instant. For example, 09:00 UTC in a zone at
    // UTC+2 gives 07:00 UTC, which is 09:00 local.
    this + TimeZone.getDefault().getOffset(this) * -1
}

/**
 * Given 2 calendars (representing local time zone date/times), determines if this time is before the
 * other calendar time of day only at second resolution
 */
fun Calendar.timeOfDayIsLessThanOtherCalendar(other: Calendar): Boolean =
    this[Calendar.HOUR_OF_DAY] < other[Calendar.HOUR_OF_DAY] ||
        (this[Calendar.HOUR_OF_DAY] == other[Calendar.HOUR_OF_DAY] &&
            (this[Calendar.MINUTE] < other[Calendar.MINUTE] ||
                (this[Calendar.MINUTE] == other[Calendar.MINUTE] &&
                    this[Calendar.SECOND] < other[Calendar.SECOND])))

fun String?.getDayOfMonth(): Int {
    val date = DateFormats.yearMonthFromString(this)
    return date?.let {
        val calendar = Calendar.getInstance()
        calendar.time = date
        // Calendar's day of the month is already 1-based. A null or unparsed string gives 0.
        calendar.get(Calendar.DAY_OF_MONTH)
    } ?: 0
}

fun String?.getMonth(): Int {
    val date = DateFormats.yearMonthFromString(this)
    return date?.let {
        val calendar = Calendar.getInstance()
        calendar.time = date
        // Calendar months are 0-based, so January yields 1. Unparsed input gives 0.
        calendar.get(Calendar.MONTH) + 1
    } ?: 0
}

/**
 * Returns days offset from 0 to 6 from Sunday to Saturday
 */
fun Date.getZeroBasedDayOfWeek(): Int = Calendar.getInstance().run {
    // Calendar.SUNDAY is 1, so subtracting 1 maps Sunday to 0 and Saturday to 6.
    time = this@getZeroBasedDayOfWeek
    get(Calendar.DAY_OF_WEEK) - 1
}

/**
 * Sets this calendar to midnight of its day.
 */
fun Calendar.truncateToDay() {
    set(Calendar.HOUR_OF_DAY, 0)
    set(Calendar.MINUTE, 0)
    set(Calendar.SECOND, 0)
    set(Calendar.MILLISECOND, 0)
}

/**
 * A calendar at midnight of today.
 */
fun getCalendarDayOnlyInstance(): Calendar = Calendar.getInstance().apply { truncateToDay() }
