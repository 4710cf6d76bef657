/*
 * Birthday data: person id, name, day, month and birth year, all nullable.
 */
package com.cyrazo.network.model.calendar.item_v2412

data class CalendarItemBirthdayDetailsDto(
    val accountPersonId: String?,
    val birthYear: Int?,
    val day: Int?,
    val month: Int?,
    val name: String?
)
