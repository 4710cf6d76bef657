/*
 * Bundles a nullable CalendarItemDto with an optional list of notifyPersons strings; both fields
 * accept null.
 */
package com.cyrazo.network.model.calendar.item_v2412.request

import com.cyrazo.network.model.calendar.item_v2412.CalendarItemDto

data class CalendarItemRequestDto (

    val item: CalendarItemDto?,

    val notifyPersons: List<String>?,

)
