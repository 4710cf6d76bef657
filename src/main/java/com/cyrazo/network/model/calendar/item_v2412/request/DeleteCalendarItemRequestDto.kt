/*
 * Here calendarItemId and version are non-null, and only notifyPersons may be null.
 */
package com.cyrazo.network.model.calendar.item_v2412.request

data class DeleteCalendarItemRequestDto (

    val calendarItemId: String,

    val notifyPersons: List<String>?,

    val version: Int,

)
