/*
 * Shows an event's attendees in a row of evenly spaced color markers. With exactly one attendee,
 * its marker is followed by the name on one line. With two to four attendees, one marker is drawn
 * per attendee. With more than four, only the first four markers appear, followed by a plus icon.
 * A count of zero or less draws nothing, but the row still keeps its minimum height.
 */
package com.cyrazo.android.home.calendar.threeday.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.font.FontWeight

import com.cyrazo.android.R
import com.cyrazo.android.compose.components.attendees.CoziAttendee
import com.cyrazo.android.compose.components.layouts.CoziRow
import com.cyrazo.android.compose.components.texts.CoziText
import com.cyrazo.android.compose.components.views.CoziIcon
import com.cyrazo.android.home.calendar.threeday.interfaces.IAttendees

@Composable
fun ThreeDayAttendeeRow(
    attendees: IAttendees,
    modifier: Modifier = Modifier
) {
    // The spacing goes between every child, including between the single marker and the name text.
    val attendeeArrangement =
        Arrangement.spacedBy(
            dimensionResource(id = R.dimen.three_day_event_attendee_padding)
        )
    CoziRow(
        modifier = modifier
            .defaultMinSize(
                minHeight =
                dimensionResource(
                    id = R.dimen.three_day_event_attendee_row_height
                )
            ),
        horizontal = attendeeArrangement,
        content = {
            if (attendees.numberOfAttendeesToRender() == 1) {
                CoziAttendee(
                    color = attendees.getColor(
                        0
                    )
                )
                CoziText(
                    text = attendees.name.orEmpty(),
                    singleLine = true,
                    fontSizeRes = R.dimen.three_day_event_attendee_font,
                    color = Color.Black,
                    weight = FontWeight(300),
                    maxFontRes = R.dimen.three_day_event_attendee_max_font
                )
            } else if (attendees.numberOfAttendeesToRender() > 1) {
                // This caps the count at four: 3 gives 3 markers, 6 gives 4 markers.
                val attendeesToCount =
                    if (attendees.numberOfAttendeesToRender() < 4) {
                        attendees.numberOfAttendeesToRender()
                    } else {
                        4
                    }
                // getColor is called only with indices 0 until the capped count, so for 6
                // attendees it is asked for 0 to 3.
                for (i in 0 until attendeesToCount) {
                    CoziAttendee(
                        color = attendees.getColor(i),
                    )
                }

                // This uses a strict greater-than: 4 attendees get four markers and no icon, while
                // 5 get four markers plus the icon.
                if (attendees.numberOfAttendeesToRender() > 4) {
                    CoziIcon(
                        drawableId = R.drawable.plus,
                        stringId =
                        R.string.three_day_attendee_plus,
                        color = Color.Black
                    )
                }
            }
        }
    )
}
