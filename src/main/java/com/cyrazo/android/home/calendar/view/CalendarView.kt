/*
 * Contract for a calendar screen: it exposes the active and visible date bounds, accepts
 * active-date changes and refreshes its active elements.
 */
package com.cyrazo.android.home.calendar.view

import java.util.Date

interface CalendarView {
    val activeDate: Date?
    val lastVisibleDate: Date
    val firstVisibleDate: Date
    fun setActiveDate(date: Date, doScroll: Boolean)
    fun setActiveDateRequest(date: Date?)
    fun shouldShowInlineAds(): Boolean
    fun updateActiveElements()
}
