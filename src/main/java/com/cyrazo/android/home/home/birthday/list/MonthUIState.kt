/*
 * Groups one month's birthday entries under a display name; the month number may be null.
 */
package com.cyrazo.android.home.home.birthday.list

data class MonthUIState(val monthName: String, val month: Int?, val birthdays: List<DayUIState>)
