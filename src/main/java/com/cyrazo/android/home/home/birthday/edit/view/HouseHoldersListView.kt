/*
 * Renders a scrollable white, rounded list with one row per attendee state: an optional colour
 * marker, a name and a check mark. Taps are passed back through the event callback. Nothing is
 * stored here, and whether a row is ticked comes only from each item's selected flag. So a tap
 * shows a tick only once the caller supplies a new list with that flag changed. Dividers separate
 * the rows but never follow the last one.
 */
package com.cyrazo.android.home.home.birthday.edit.view

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Check
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.cyrazo.android.R
import com.cyrazo.android.compose.components.attendees.CoziAttendee
import com.cyrazo.android.compose.components.texts.CoziText
import com.cyrazo.android.home.home.birthday.edit.AttendeeUIState

@Composable
fun HouseHoldersListView(
    modifier: Modifier = Modifier,
    attendeesUIStates: List<AttendeeUIState>,
    event: (AttendeeUIState) -> Unit
) {
    // The background is added after the caller's modifier, so any padding the caller passes stays
    // outside the white rounded area.
    LazyColumn(
        modifier = modifier
            .background(Color.White, RoundedCornerShape(15.dp))
    ) {
        // The index is used only to decide whether a divider follows the row.
        itemsIndexed(attendeesUIStates) { index, item ->
            Row(
                modifier = Modifier
                    .clickable { event(item) }
                    .padding(start = dimensionResource(R.dimen.padding)),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Attendees without a colour get a 10dp spacer instead of the color marker,
                // so their names still start after a gap.
                item.colorId?.let {
                    CoziAttendee(color = it)
                } ?: Spacer(modifier = Modifier.size(10.dp))

                // The "All" entry is shown with a localized label
                val displayName = if (item.name == "All") {
                    stringResource(R.string.label_all_members)
                } else {
                    item.name
                }
                // The weight of 1f gives the name all the width left in the row, which pushes the
                // check icon against the end edge.
                CoziText(
                    modifier = Modifier
                        .weight(1f)
                        .padding(dimensionResource(R.dimen.padding)),
                    displayName,
                    fontSizeRes = R.dimen.text_size_15,
                )

                // The icon is always laid out and only made transparent when the item is
                // unselected, so the name keeps the same width whether or not the row is ticked.
                Icon(
                    modifier = Modifier
                        .padding(start = 4.dp, end = dimensionResource(R.dimen.padding))
                        .size(34.dp),
                    imageVector = Icons.Rounded.Check,
                    contentDescription = null,
                    tint = if (item.selected) Color.Green else Color.Transparent,
                )
            }

            // lastIndex is size minus one, so with three attendees dividers follow only rows 0 and
            // 1, and a single attendee gets none.
            if (index < attendeesUIStates.lastIndex) {
                HorizontalDivider(
                    modifier = Modifier
                        .height(1.dp)
                        .padding(start = 32.dp)
                        .fillMaxWidth(),
                    color = colorResource(R.color.meal_planner_divider_color)
                )
            }
        }
    }
}
