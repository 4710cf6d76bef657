/*
 * Java and Kotlin callers share these static helpers. Each builds a new Calendar from the given
 * Date, changes it and returns a new Date, so arguments are never altered. getToday keeps the
 * current midnight and the next one, and refreshes both once the clock reaches the cached next
 * midnight. Equality checks hold because both sides are truncated Dates.
 */
package com.cyrazo.data.util

import java.text.DateFormatSymbols
import java.util.Calendar
import java.util.Date
import kotlin.jvm.JvmStatic

/**
 * Day arithmetic on Dates in the default time zone. Days are calendar days: adding or counting them
 * goes through Calendar, so a day with a DST change still counts as one. Months are zero-based and
 * days of the week are Calendar's (Sunday = 1).
 */
object DateUtils {
    /**
     * A Double, so subtractDays divides into a fraction and rounds it: across a spring DST change
     * the span is 23 hours, 23/24 ≈ 0.96, which rounds to 1 day.
     */
    private const val MILLISECONDS_IN_DAY = 24 * 60 * 60 * 1000.0

    /** Weekday names, Sunday first, in the default locale. */
    @JvmField
    val WEEKDAYS_LONG: Array<String> = DateFormatSymbols.getInstance().weekdays.copyOfRange(Calendar.SUNDAY, Calendar.SATURDAY + 1)

    /** Month names, January first, in the default locale. */
    @JvmField
    val MONTHS_LONG: Array<String> = DateFormatSymbols.getInstance().months.copyOfRange(Calendar.JANUARY, Calendar.DECEMBER + 1)

    /**
     * Set together by getToday; a null cachedTomorrow means nothing is cached yet.
     */
    private var cachedToday: Date? = null
    private var cachedTomorrow: Date? = null

    private fun calendar(date: Date): Calendar = Calendar.getInstance().apply { time = date }

    /** Midnight of today; kept until the day is over. */
    @JvmStatic
    fun getToday(): Date {
        val tomorrow = cachedTomorrow
        // At exactly the cached next midnight the check already passes, so the new day takes over
        // at 00:00:00.
        if (tomorrow == null || System.currentTimeMillis() >= tomorrow.time) {
            cachedToday = getUncachedToday()
            // The next midnight comes from adding a calendar day, so on a 25-hour DST day the
            // cache still lasts until the real midnight.
            cachedTomorrow = getDatePlusDays(cachedToday!!, 1)
        }
        return cachedToday!!
    }

    /** Midnight of today, worked out anew. */
    @JvmStatic
    fun getUncachedToday(): Date = truncateToDay(Date())

    @JvmStatic
    fun truncateToDay(date: Date): Date = calendar(date).apply { truncateToDay() }.time

    @JvmStatic
    fun truncateToWeek(date: Date): Date = calendar(truncateToDay(date)).apply {
        set(Calendar.DAY_OF_WEEK, firstDayOfWeek)
        // Keeps the result on or before the date: if setting the weekday moved it forward, this
        // steps back one week.
        if (time.after(date)) add(Calendar.WEEK_OF_YEAR, -1)
    }.time

    @JvmStatic
    fun truncateToMonth(date: Date): Date = calendar(truncateToDay(date)).apply { set(Calendar.DAY_OF_MONTH, 1) }.time

    @JvmStatic
    fun truncateToYear(date: Date): Date = calendar(truncateToMonth(date)).apply { set(Calendar.MONTH, Calendar.JANUARY) }.time

    /**
     * Calendar.add carries over into months and years, e.g. December 31 plus 1 day gives January 1
     * of the next year; negative days go back.
     */
    @JvmStatic
    fun getDatePlusDays(date: Date, days: Int): Date = calendar(date).apply { add(Calendar.DAY_OF_YEAR, days) }.time

    /**
     * A day missing from the target month is clamped, e.g. January 31 plus 1 month gives the last
     * day of February.
     */
    @JvmStatic
    fun getDatePlusMonths(date: Date, months: Int): Date = calendar(date).apply { add(Calendar.MONTH, months) }.time

    @JvmStatic
    fun getDatePlusYears(date: Date, years: Int): Date = calendar(date).apply { add(Calendar.YEAR, years) }.time

    /** Now plus the given number of days, time of day kept. */
    @JvmStatic
    fun getNowPlusDays(days: Int): Date = getDatePlusDays(Date(), days)

    /** The given day at the given time, plus minutes (which may roll it onto a later day). */
    @JvmStatic
    fun getEndTime(day: Date, time: Time, minutes: Int): Date = calendar(truncateToDay(day)).apply {
        set(Calendar.HOUR_OF_DAY, time.hours)
        set(Calendar.MINUTE, time.minutes)
        set(Calendar.SECOND, time.seconds)
        // The minutes are added after the clock time is set, e.g. 23:30 plus 45 minutes gives
        // 00:15 of the next day.
        add(Calendar.MINUTE, minutes)
    }.time

    /** The time of day of a date. */
    @JvmStatic
    fun getTime(date: Date): Time = calendar(date).run { Time(get(Calendar.HOUR_OF_DAY), get(Calendar.MINUTE), get(Calendar.SECOND)) }

    /** The number of calendar days from the day of second to the day of first. */
    @JvmStatic
    fun subtractDays(first: Date, second: Date): Int =
        Math.round((truncateToDay(first).time - truncateToDay(second).time) / MILLISECONDS_IN_DAY).toInt()

    /** Midnight of the given day; month is zero-based. */
    @JvmStatic
    fun getDate(year: Int, month: Int, day: Int): Date = Calendar.getInstance().apply {
        // Clearing first leaves hour, minute, second and millisecond at zero, so the result is
        // midnight rather than the current time of day.
        clear()
        set(year, month, day)
    }.time

    /**
     * The lenient Calendar moves February 29 to March 1 when the new year is not a leap year.
     */
    @JvmStatic
    fun setYear(date: Date, year: Int): Date = calendar(date).apply { set(Calendar.YEAR, year) }.time

    @JvmStatic
    fun getYear(date: Date): Int = calendar(date).get(Calendar.YEAR)

    /** Zero-based month. */
    @JvmStatic
    fun getMonth(date: Date): Int = calendar(date).get(Calendar.MONTH)

    @JvmStatic
    fun getDayOfMonth(date: Date): Int = calendar(date).get(Calendar.DAY_OF_MONTH)

    /** Calendar.SUNDAY (1) to Calendar.SATURDAY (7). */
    @JvmStatic
    fun getDayOfWeek(date: Date): Int = calendar(date).get(Calendar.DAY_OF_WEEK)

    @JvmStatic
    fun getDayOfWeekAsString(date: Date): String = WEEKDAYS_LONG[getDayOfWeek(date) - 1]

    @JvmStatic
    fun getThisYear(): Int = getYear(Date())

    /**
     * Depends on both month and year, e.g. 29 for February in a leap year.
     */
    @JvmStatic
    fun getDaysInMonth(date: Date): Int = calendar(date).getActualMaximum(Calendar.DAY_OF_MONTH)

    @JvmStatic
    fun getDaysInYear(date: Date): Int = calendar(date).getActualMaximum(Calendar.DAY_OF_YEAR)

    @JvmStatic
    fun isLastDayOfMonth(date: Date): Boolean = getDayOfMonth(date) == getDaysInMonth(date)

    @JvmStatic
    fun isCurrentYear(date: Date?): Boolean = date != null && getYear(date) == getThisYear()

    /**
     * Reads a fresh midnight instead of getToday, so it never touches the cache.
     */
    @JvmStatic
    fun isToday(date: Date): Boolean = truncateToDay(date) == getUncachedToday()

    @JvmStatic
    fun isTomorrow(date: Date): Boolean = truncateToDay(date) == getDatePlusDays(getUncachedToday(), 1)

    /** For a date already at midnight: is it today. */
    @JvmStatic
    fun isTodayAlreadyMidnight(day: Date): Boolean = day == getToday()

    /** For a date already at midnight: is it tomorrow. */
    @JvmStatic
    fun isTomorrowAlreadyMidnight(day: Date): Boolean = day == getDatePlusDays(getToday(), 1)

    /** The part of its day that has passed at the given time, from 0.0 (midnight) to below 1.0. */
    @JvmStatic
    fun percentOfDateCompleted(date: Date): Double {
        val start = truncateToDay(date)
        // Divides by the day's real length, so an instant 12 hours after midnight on a 25-hour day
        // gives 12/25 = 0.48, not 0.5.
        return (date.time - start.time) / (getDatePlusDays(start, 1).time - start.time).toDouble()
    }

    @JvmStatic
    fun laterDate(first: Date, second: Date): Date = if (first.after(second)) first else second

    @JvmStatic
    fun earlierDate(first: Date, second: Date): Date = if (first.before(second)) first else second

    /** True when the two ranges share some time; a range that ends as the other starts does not. */
    @JvmStatic
    fun dateRangeOverlaps(start1: Date, end1: Date, start2: Date, end2: Date): Boolean =
        start1.before(end2) && start2.before(end1)
}
