/*
 * Builds the option lists for recurrence pickers: localized weekday and month names, ordinal
 * labels for days, weeks and intervals, and the fixed set of frequency options for a date. It also
 * maps between weekday positions and the two-letter codes stored with appointments. Both
 * directions use the same week-start ordering.
 */
package com.cyrazo.data.util

import com.cyrazo.android.util.StringUtils
import android.content.res.Resources
import java.text.DateFormatSymbols
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale

// Upper bound (exclusive) of the extended interval options.
private const val RECURRENCE_INTERVAL_MAX = 40

private const val EXTENDED_INTERVAL_MIN = 3

internal val WEEKDAYS = arrayOf("MO", "TU", "WE", "TH", "FR")

fun getRecurrenceDayWeekOptions(locale: Locale = Locale.getDefault()): List<String> {
    val opts = ArrayList<String>()
    val weekdays = DateFormatSymbols(locale).weekdays

    // based on the user's week start (sunday or monday) the weekdays list may need to be reordered
    val startDay = Calendar.getInstance().firstDayOfWeek
    // DateFormatSymbols weekdays has an empty slot 0 and Sunday at 1, like Calendar. With a Monday
    // start (2), the sublist gives Monday to Saturday, and the loop then appends Sunday and skips
    // the empty slot.
    opts.addAll(weekdays.toList().subList(startDay, weekdays.size))
    for (i in 0 until startDay) {
        if (weekdays[i].isNotEmpty()) {
            opts.add(weekdays[i])
        }
    }
    return opts
}

fun getWeekdayIndex(abbreviation: String?): Int =
    indexOfAbbreviation(getRecurrenceDayWeekOptions(), abbreviation)

fun indexOfAbbreviation(options: List<String>, abbreviation: String?): Int {
    options.forEachIndexed { index, day ->
        if (day.substring(0, 2).uppercase(Locale.US) == abbreviation) {
            return index
        }
    }
    return -1
}

fun getAbbreviation(weekdayIndex: Int, locale: Locale = Locale.getDefault()): String {
    return try {
        // An index outside the list gives "" through getOrNull, and any exception thrown while
        // building the options also gives "".
        getRecurrenceDayWeekOptions(locale).getOrNull(weekdayIndex)?.substring(0, 2)?.uppercase(Locale.US) ?: ""
    } catch (exception: Exception) {
        ""
    }
}

/**
 * Seven options in a fixed order, each built around the same date.
 */
fun getRecurrenceFrequencyOptions(date: Date): List<RecurrenceFrequencyOption> {
    val frequencyOptions = ArrayList<RecurrenceFrequencyOption>()
    frequencyOptions.add(DailyFrequencyOption(date))
    frequencyOptions.add(WeekdayFrequencyOption(date))
    frequencyOptions.add(WeeklyDayFrequencyOption(date))
    frequencyOptions.add(DateMonthlyFrequencyOption(date))
    frequencyOptions.add(DayMonthlyFrequencyOption(date))
    frequencyOptions.add(DateYearlyFrequencyOption(date))
    frequencyOptions.add(DayYearlyFrequencyOption(date))
    return frequencyOptions
}

fun getRecurrenceIntervalOptions(resources: Resources): List<RecurrenceIntervalOption> {
    val intervals = ArrayList<RecurrenceIntervalOption>()
    for (i in 1..2) {
        intervals.add(RecurrenceIntervalOption(resources, i))
    }
    // Trailing entry with interval -1
    intervals.add(RecurrenceIntervalOption(resources, -1))
    return intervals
}

fun getExtendedIntervalOptions(resources: Resources): List<RecurrenceIntervalOption> {
    val intervals = ArrayList<RecurrenceIntervalOption>()
    // Covers 3 to 39, 37 entries in all, following the 1 and 2 of getRecurrenceIntervalOptions.
    for (i in EXTENDED_INTERVAL_MIN until RECURRENCE_INTERVAL_MAX) {
        intervals.add(RecurrenceIntervalOption(resources, i))
    }
    return intervals
}

fun getRecurrenceDayMonthOptions(): List<String> {
    val days = getFancyNumberOptions(1, 31)
    // The ordinal for -1 comes after the 31 day entries, for 32 entries in all.
    val lastDay = StringUtils.getFancyNumber(-1)
    days.add(lastDay)
    return days
}

fun getRecurrenceWeekMonthOptions(lastOption: String): List<String> {
    val weeks = getFancyNumberOptions(1, 5)
    weeks.add(lastOption)
    return weeks
}

fun getFancyNumberOptions(begin: Int, end: Int): MutableList<String> {
    val options = ArrayList<String>()
    for (i in begin..end) {
        val numStr = StringUtils.getFancyNumber(i)
        options.add(numStr)
    }
    return options
}

fun getRecurrenceShortWeekdays(): List<String>  {
    val opts = ArrayList<String>()
    val weekdays = DateFormatSymbols().shortWeekdays

    // based on the user's week start (sunday or monday) the weekdays list may need to be reordered
    val startDay = Calendar.getInstance().firstDayOfWeek
    opts.addAll(weekdays.toList().subList(startDay, weekdays.size))
    for (i in 0 until startDay) {
        if (weekdays[i].isNotEmpty()) {
            opts.add(weekdays[i])
        }
    }
    return opts
}

fun getRecurrenceMonthOptions(): List<String> {
    val opts = ArrayList<String>()
    val months = DateFormatSymbols().months
    // Gregorian months hold thirteen entries and the last is empty, so the emptiness check keeps
    // twelve names.
    months.filterNotNull().forEach {
        if (it.isNotEmpty()) {
            opts.add(it)
        }
    }
    return opts
}

fun matchesWeekdays(days: Array<String>?): Boolean {
    // Order matters: only MO, TU, WE, TH, FR in exactly that order match, and null gives false.
    return days != null && days.contentEquals(WEEKDAYS)
}
