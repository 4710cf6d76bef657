/*
 * Four kinds of calendar entry, with spacers listed alongside birthdays, meals and events.
 */
package com.cyrazo.android.home.calendar.threeday.enums

enum class EventType {
    Birthday, Spacer, Meal, Event
}
