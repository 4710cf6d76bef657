/*
 * Holds a list item's identifier and title, each defaulting to empty.
 */
package com.cyrazo.data.model.calendar

data class CalendarListItemEntity(
    val id: String = "",
    val title: String = ""
)
