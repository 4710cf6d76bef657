/*
 * Calendar helpers for a week view that find how far back the week starts, title that week's date
 * range, and lay out seven day labels from the first weekday with day-of-month numbers.
 */
package com.cyrazo.android.home.lists.chore.utils

import com.cyrazo.android.home.lists.chore.list.state.WeekDay
import com.cyrazo.data.util.DateFormats
import java.util.Calendar

private const val DAY_OFFSET = 1
const val ROLL_DATES = 7

val Calendar.dayOfWeek: Int get() = get(Calendar.DAY_OF_WEEK)

/**
 * Gives the days back to the week start, zero or negative: with Monday (2) as the first day and
 * Sunday (1) as today, 2 > 1, so 2 - (7 + 1) = -6.
 */
fun Calendar.geDayOfWeekOffset(): Int =
    if (firstDayOfWeek > dayOfWeek) {
        firstDayOfWeek - (ROLL_DATES + dayOfWeek)
    } else {
        firstDayOfWeek - dayOfWeek
    }

/**
 * The range format depends on whether the week's start and its end, six days later, fall in the
 * same month.
 */
val Calendar.weekTitle: String
    get() {
        val weekStartDate = clone() as Calendar
        weekStartDate.add(Calendar.DAY_OF_MONTH, geDayOfWeekOffset())
        val weekEndDate = weekStartDate.clone() as Calendar
        weekEndDate.add(Calendar.DAY_OF_MONTH, 6)
        return with(DateFormats) {
            if (weekStartDate.get(Calendar.MONTH) == weekEndDate.get(Calendar.MONTH)) {
                weekStartDate.getWeekRangeTitleSameMonth(weekEndDate)
            } else {
                weekStartDate.getWeekRangeTitleDifferentMonth(weekEndDate)
            }
        }.orEmpty()
    }

fun Calendar.getWeekDays(selectedDateOfWeek: Calendar, weekDays: Array<String>): List<WeekDay> {
    val selectedDayOfWeek = selectedDateOfWeek.dayOfWeek - DAY_OFFSET

    val list = weekDays.mapIndexed { index, day ->
        WeekDay(index == selectedDayOfWeek,day)

    }
    // Rotates the Sunday-first list to begin on the first weekday: Monday gives 1, so indexes 1 to
    // 6 come first and Sunday comes last.
    val splitIndex = firstDayOfWeek - 1

    val finalList = mutableListOf<WeekDay>()
    val calendar = (clone() as Calendar).apply {
        set(Calendar.DAY_OF_WEEK, firstDayOfWeek)
    }
    finalList.addAll(list.toList().subList(splitIndex, list.size).map { weekDay ->
        val gregorianCalendar = calendar.get(Calendar.DAY_OF_MONTH)
        // roll wraps within the month, so 31 is followed by 1 and the month does not change.
        calendar.roll(Calendar.DAY_OF_MONTH, 1)
        weekDay.copy(dayOfWeek = weekDay.dayOfWeek, dayOfMonth = gregorianCalendar.toString())
    }.toMutableList())

    for (index in 0 until splitIndex) {
        val gregorianCalendar = calendar.get(Calendar.DAY_OF_MONTH)
        calendar.roll(Calendar.DAY_OF_MONTH, 1)
        finalList.add(list[index].copy(dayOfWeek = list[index].dayOfWeek, dayOfMonth = gregorianCalendar.toString()))
    }

    return finalList
}
