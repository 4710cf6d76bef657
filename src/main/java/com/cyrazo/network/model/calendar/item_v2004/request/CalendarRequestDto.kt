/*
 * Pairs an item type with optional create, edit and delete actions.
 */
package com.cyrazo.network.model.calendar.item_v2004.request

data class CalendarRequestDto(
    val itemType: String?,
    val create: CalendarRequestActionDto?,
    val edit: CalendarRequestActionDto?,
    val delete: CalendarRequestActionDto?
)
