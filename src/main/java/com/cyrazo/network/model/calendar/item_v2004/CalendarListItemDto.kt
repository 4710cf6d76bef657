/*
 * Holds a list item's nullable id and title, used for CalendarEventDetailsDto.listParents entries.
 */
package com.cyrazo.network.model.calendar.item_v2004

data class CalendarListItemDto(
    val id: String?,
    val title: String?
)
