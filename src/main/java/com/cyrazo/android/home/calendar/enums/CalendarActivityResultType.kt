/*
 * Names the kinds of result a calendar activity can report, including NONE.
 */
package com.cyrazo.android.home.calendar.enums

enum class CalendarActivityResultType {
    NONE,
    CREATED_CALENDAR_ITEM,
    EDITED_CALENDAR_ITEM,
    VIEWED_CALENDAR_ITEM,
    ONBOARDED_NEW_USER
}
