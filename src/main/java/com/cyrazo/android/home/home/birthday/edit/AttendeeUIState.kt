package com.cyrazo.android.home.home.birthday.edit

/**
 * colorId (the attendee colour) and accountPersonId are null when not provided; attendees start
 * unselected.
 */
data class AttendeeUIState(
    val name: String,
    val colorId: Int? = null,
    val selected: Boolean = false,
    val accountPersonId: String? = null
)
