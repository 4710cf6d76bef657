/*
 * Pairs an attendee's name with an optional colour held as a nullable Int.
 */
package com.cyrazo.android.home.home.birthday.list

data class AttendeeUIState(
  val color: Int?,
  val name: String
)
