/*
 * Extends CalendarView with one call that closes the floating action menu.
 */
package com.cyrazo.android.home.calendar.threeday.interfaces

import com.cyrazo.android.home.calendar.view.CalendarView

interface IComposeCalendarView : CalendarView {

    fun closeFloatingActionMenu()

}
