/*
 * Extends CalendarView with closing the floating action menu and setting an active date.
 */
package com.cyrazo.android.threeday.interfaces

import com.cyrazo.android.calendarviews.CalendarView

interface IComposeCalendarView: CalendarView {
    fun closeFloatingActionMenu()
    fun setActiveDateAndEvent(startDateTime: Long)
}
