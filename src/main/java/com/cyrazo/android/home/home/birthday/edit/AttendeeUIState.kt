package com.cyrazo.android.home.home.birthday.edit

/**
 * colorIndex and accountPersonId are null when not provided; attendees start unselected.
 */
data class AttendeeUIState(
    val name: String,
    val colorIndex: Int? = null,
    val selected: Boolean = false,
    val accountPersonId: String? = null
)
