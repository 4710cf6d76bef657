/*
 * Builds a Compose row for an event's attendees from an IAttendees source, with minimum height and
 * spacing taken from dimension resources. One attendee gets a color marker and a name; several get
 * color markers only; a count of zero or less leaves the row empty but still at its minimum
 * height.
 */
package com.cyrazo.android.threeday.components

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
import com.cyrazo.android.threeday.interfaces.IAttendees

@Composable
fun AttendeeRow(attendees: IAttendees, modifier: Modifier = Modifier) {
    CoziRow(
        modifier = modifier.defaultMinSize(minHeight = dimensionResource(id = com.cyrazo.android.R.dimen.three_day_event_attendee_row_height)),
        horizontalArrangement = Arrangement.spacedBy(dimensionResource(id = com.cyrazo.android.R.dimen.three_day_event_attendee_padding))
    ) {
        if (attendees.numberOfAttendeesToRender() == 1) {
            // Only index 0 is read here, and the name comes from getName rather than a per-index
            // lookup.
            CoziAttendee(attendees.getColor(0))
            CoziAttendeeText(attendees.getName())
        } else if (attendees.numberOfAttendeesToRender() > 1) {
            // At most four attendee colors are drawn; a plus icon marks any beyond that
            repeat(kotlin.math.min(4, attendees.numberOfAttendeesToRender())) {
                // For a count of 6, it runs from 0 to 3, and the plus icon follows; for a count of
                // 4, no icon appears.
                CoziAttendee(attendees.getColor(it))
            }
            if (attendees.numberOfAttendeesToRender() > 4)
                CoziIcon(
                    resId = com.cyrazo.android.R.drawable.plus,
                    R.string.three_day_attendee_plus,
                    com.cyrazo.android.R.color.dark_black
                )
        }
    }
}
