/*
 * Carries a single nullable integer, minutesBefore, for one calendar item reminder.
 */
package com.cyrazo.network.model.calendar.item_v2412

data class CalendarItemReminderDto (

    val minutesBefore: Int?,

)
