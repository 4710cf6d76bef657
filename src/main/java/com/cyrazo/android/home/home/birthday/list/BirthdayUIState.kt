/*
 * Both fields default to null: nothing selected and no month list.
 */
package com.cyrazo.android.home.home.birthday.list

data class BirthdayUIState(
  val selectedIndex: Int? = null,
  val monthsBirthdays: List<MonthUIState>? = null
)
