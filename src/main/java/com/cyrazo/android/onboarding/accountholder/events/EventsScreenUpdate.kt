/*
 * A sealed hierarchy of one-field messages, each carrying a single change to an event being set
 * up: title, date-time, reminder, recurrence, attendee index, or skip-dialog visibility.
 */
package com.cyrazo.android.onboarding.accountholder.events

import com.cyrazo.android.onboarding.accountholder.events.enums.DurationType

sealed class EventsScreenUpdate {
    data class EventTitle(val title: String) : EventsScreenUpdate()
    /**
     * durationType tells whether time sets the event's start or its end.
     */
    data class EventDateTime(val time: Long, val durationType: DurationType) : EventsScreenUpdate()
    data class EventReminder(val reminder: Int) : EventsScreenUpdate()
    data class EventRecurrence(val recurrence: String) : EventsScreenUpdate()
    data class EventAttendee(val attendeeIdx: Int) : EventsScreenUpdate()
    data class EventSkipDialog(val show: Boolean) : EventsScreenUpdate()
}
