/*
 * Lays out one family member as a colored dot followed by their name in a padded row, taking the
 * dot color from the supplied palette by the member's color index.
 */
package com.cyrazo.android.compose.components.attendees

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import com.cyrazo.android.R
import com.cyrazo.android.compose.components.layouts.CoziRow
import com.cyrazo.android.onboarding.accountholder.shared.state.ColorState
import com.cyrazo.android.onboarding.accountholder.shared.state.FamilyMemberUIState
import com.cyrazo.android.onboarding.accountholder.shared.state.getColorIntOrDefault

@Composable
fun CoziAttendeeWithName(attendee: FamilyMemberUIState, availableColors: List<ColorState>) {
    // Dot and name are 2dp apart and the row is inset 8dp on both sides; an empty name renders the
    // all-members label instead.
    CoziRow(
        modifier = Modifier.padding(horizontal = dimensionResource(R.dimen.dimen_size_8dp)),
        horizontal = Arrangement.spacedBy(dimensionResource(R.dimen.dimen_size_2dp)),
    ) {
        // The dot color comes from availableColors through getColorIntOrDefault with colorIdx, so
        // the palette passed in decides the color.
        CoziAttendee(color = availableColors.getColorIntOrDefault(attendee.colorIdx))
        // The second argument is a dimension resource id for the font size, not a pixel size.
        CoziAttendeeText(text = attendee.name, R.dimen.text_size_14)
    }
}
