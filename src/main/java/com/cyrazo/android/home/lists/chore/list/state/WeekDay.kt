/*
 * Describes one day entry in a week row.
 */
package com.cyrazo.android.home.lists.chore.list.state

/**
 * Only dayOfMonth may be left out when constructing.
 */
data class WeekDay(
    val isSelected: Boolean,
    val dayOfWeek: String,
    val dayOfMonth: String = ""
)
