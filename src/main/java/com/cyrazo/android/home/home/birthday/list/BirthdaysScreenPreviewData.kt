/*
 * Builds a fixed sample birthday state: three months holding four birthdays, with selectedIndex
 * set to 0.
 */
package com.cyrazo.android.home.home.birthday.list

/**
 * July holds two entries that share the same second argument, and only the last one fills the
 * three trailing nullable DayUIState arguments.
 */
val birthdays = BirthdayUIState(
  selectedIndex = 0,
  monthsBirthdays = listOf(
    MonthUIState(
      monthName = "May",
      month = 0,
      birthdays = listOf(
        DayUIState("", 7, null,  "John Doe", null, null,  null),
      )
    ),
    MonthUIState(
      monthName = "June",
      month = 0,
      birthdays = listOf(
        DayUIState("", 11, null, "Lana Doe", null, null,  null),
      )
    ),
    MonthUIState(
      monthName = "July",
      month = 0,
      birthdays = listOf(
        DayUIState("", 5, null, "Ralph Doe", null, null, null),
        DayUIState("", 5, null, "Sam Doe", 2025, 3, 1)
      )
    )
  )
)
