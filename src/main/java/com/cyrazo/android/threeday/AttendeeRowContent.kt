/*
 * Shows the event's attendee row only when the event lasts at least 30 minutes; shorter events
 * emit nothing.
 */
package com.cyrazo.android.threeday

import androidx.compose.runtime.Composable
import com.cyrazo.android.threeday.components.AttendeeRow
import com.cyrazo.android.threeday.interfaces.IRegularGridEvent

class AttendeeRowContent(
    private val item: IRegularGridEvent
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // A 29-minute event draws nothing; one of exactly 30 minutes draws the row.
        if (item.durationOfEventInMinutes >= 30) {
            AttendeeRow(attendees = item.attendeesForEvent)
        }
    }
}
