/*
 * Lists the three calendar layouts; their ordinals serve as pager page positions.
 */
package com.cyrazo.android.home.calendar.view.adapter

enum class CalendarViewType {
    WeekView, ThreeDayView, MonthView
}
