/*
 * Renders one confirmation event as a two-column row: a left column of fixed width holding the
 * start and end times, and a right column holding the bold description above the attendee chips.
 * The caller supplies that width, so rows rendered with the same value line up their time columns.
 * The list of available colors is passed unchanged to every attendee item.
 */
package com.cyrazo.android.home.calendar.confirmation.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import com.cyrazo.android.R
import com.cyrazo.android.compose.components.attendees.CoziAttendeeWithName
import com.cyrazo.android.compose.components.texts.CoziText
import com.cyrazo.android.home.calendar.confirmation.state.ConfirmationEventUIState
import com.cyrazo.android.onboarding.accountholder.shared.state.ColorState

@Composable
fun AppointmentRow(event: ConfirmationEventUIState, width: Dp, availableColors: List<ColorState>) {
    Row(
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
    ) {
        Column(
            modifier = Modifier.width(width),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // For all-day events only the start line is swapped for the localized label; the end
            // time is still shown as given.
            val startText =
                if (event.isAllDay) stringResource(R.string.label_all_day) else event.startTime
            // Full width plus end alignment pushes the time against the right edge of the
            // fixed-width column, next to the description.
            CoziText(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.End),
                text = startText,
                fontSizeRes = R.dimen.text_size_14,
                weight = FontWeight.Bold,
                textAlign = TextAlign.End,
                singleLine = true
            )
            CoziText(
                modifier = Modifier
                    .fillMaxWidth()
                    .align(Alignment.End),
                text = event.endTime,
                fontSizeRes = R.dimen.text_size_14,
                textAlign = TextAlign.End,
                singleLine = true
            )
        }
        // In a Row, fillMaxWidth takes only the space left after the fixed-width time column, not
        // the whole screen width.
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The horizontal padding keeps the description off the time column; the attendees
            // below get no such padding.
            CoziText(
                modifier = Modifier.padding(horizontal = dimensionResource(id = R.dimen.dimen_size_8dp)),
                text = event.description,
                fontSizeRes = R.dimen.text_size_14,
                weight = FontWeight.Bold
            )
            // Attendees wrap onto further lines once they pass the column width; an empty list
            // adds no visible content.
            FlowRow {
                event.attendees.forEach() {
                    CoziAttendeeWithName(attendee = it, availableColors = availableColors)
                }
            }
        }
    }
}
