/*
 * Contract a calendar display implements: setting or requesting the active date, reporting the
 * visible date range, refreshing active elements and deciding inline ads.
 */
package com.cyrazo.android.calendarviews

import java.util.Date

interface CalendarView {
    fun setActiveDate(date: Date, doScroll: Boolean)
    fun setActiveDateRequest(date: Date)
    fun getActiveDate(): Date?
    fun getFirstVisibleDate(): Date
    fun getLastVisibleDate(): Date
    fun updateActiveElements()
    fun shouldShowInlineAds(): Boolean
}
