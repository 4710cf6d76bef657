/*
 * Wraps one nullable weekday code as an object with a day field.
 */
package com.cyrazo.network.model.chores

data class RecurrenceDayDto(
    val day: DayEnumDto?
)
