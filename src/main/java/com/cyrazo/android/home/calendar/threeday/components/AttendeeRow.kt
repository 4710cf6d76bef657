/*
 * Draws the attendee markers for a three-day calendar event. A single attendee gets a colored dot
 * and a name. Several attendees get up to four colored dots, plus an icon when there are more.
 */
package com.cyrazo.android.home.calendar.threeday.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import com.cyrazo.android.R
import com.cyrazo.android.compose.components.layouts.CoziRow
import com.cyrazo.android.compose.components.attendees.CoziAttendeeText
import com.cyrazo.android.compose.components.attendees.CoziAttendee
import com.cyrazo.android.compose.components.views.CoziIcon
import com.cyrazo.android.home.calendar.threeday.interfaces.IAttendees
import kotlin.math.min

@Composable
fun AttendeeRow(attendees: IAttendees, modifier: Modifier = Modifier) {
    // The minimum height keeps the row at the set size even when no attendee is drawn. Items are
    // spaced by a separate dimension.
    CoziRow(
        modifier = modifier.defaultMinSize(
            minHeight = dimensionResource(id = R.dimen.three_day_event_attendee_row_height),
        ),
        horizontalArrangement = Arrangement.spacedBy(dimensionResource(id = R.dimen.three_day_event_attendee_padding))
    ) {
        // A count of zero or less matches neither branch, so the row stays empty.
        if (attendees.numberOfAttendeesToRender() == 1) {
            CoziAttendee(attendeeColor = attendees.getColor(0))
            CoziAttendeeText(attendeeName = attendees.getName())
        } else if (attendees.numberOfAttendeesToRender() > 1) {
            // At most four attendee dots are drawn; a plus icon marks any beyond that
            val numberOfAttendeesToRender = min(4, attendees.numberOfAttendeesToRender())
            for (i in 0 until numberOfAttendeesToRender) {
                CoziAttendee(attendeeColor = attendees.getColor(i))
            }
            // Example: with 6 attendees, dots for indices 0 to 3 are drawn and then this icon.
            // With exactly 4 attendees, four dots are drawn and no icon.
            if (attendees.numberOfAttendeesToRender() > 4) {
                CoziIcon(
                    iconId = R.drawable.plus,
                    descriptionId = R.string.three_day_attendee_plus,
                    R.color.dark_black,
                )
            }
        }
    }
}
