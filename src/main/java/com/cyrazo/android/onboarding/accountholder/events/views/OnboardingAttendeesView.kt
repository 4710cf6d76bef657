/*
 * Lists family members as tappable rows, each showing a colour marker, the member's name and a
 * check mark while that member is included. Each row is a button that passes its position in
 * allAndMembers to updateMember, and the caller changes the inclusion state. The row's spoken
 * description is chosen from the same added flag as the check mark, so the visible and spoken
 * states always match.
 */
package com.cyrazo.android.onboarding.accountholder.events.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.cyrazo.android.R
import com.cyrazo.android.compose.components.animations.CoziAnimation
import com.cyrazo.android.compose.components.attendees.CoziAttendee
import com.cyrazo.android.compose.components.attendees.CoziAttendeeText
import com.cyrazo.android.compose.components.buttons.CoziButton
import com.cyrazo.android.compose.components.layouts.CoziRoundedColumn
import com.cyrazo.android.onboarding.accountholder.shared.state.ColorState
import com.cyrazo.android.onboarding.accountholder.shared.state.FamilyMemberUIState
import com.cyrazo.android.onboarding.accountholder.shared.state.getColorIntOrDefault

@Composable
fun OnboardingAttendeesView(
    allAndMembers: List<FamilyMemberUIState>,
    availableColors: List<ColorState>,
    updateMember: (Int) -> Unit,
) {
    // Each row reads allAndMembers at its index, so the column is sized from the same list to keep
    // every index in range.
    CoziRoundedColumn(itemCount = allAndMembers.size) { index ->
        val attendee = allAndMembers[index]
        // Keeps the name row clear of the check mark at the end of the button.
        val titleEndPadding = dimensionResource(id = R.dimen.padding)

        CoziButton(
            onClick = { updateMember(index) },
            description = stringResource(
                id = if (attendee.added) {
                    // Accessibility text follows attendee.added; the member's name fills the
                    // string's format argument.
                    R.string.onboarding_events_attendee_included_cdesc
                } else {
                    R.string.onboarding_events_attendee_excluded_cdesc
                },
                attendee.name
            ),
            content = {
                Row(
                    modifier = Modifier
                        .weight(1f)
                        .padding(end = titleEndPadding),
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The member's colorIdx is looked up in availableColors through
                    // getColorIntOrDefault.
                    CoziAttendee(
                        color = availableColors.getColorIntOrDefault(attendee.colorIdx)
                    )
                    CoziAttendeeText(text = attendee.name, R.dimen.text_size_15)
                }
                // Shown only while the member is included as an attendee
                CoziAnimation(show = attendee.added) {
                    // Left undescribed because the button's own description already says whether
                    // the member is included.
                    Icon(imageVector = Icons.Filled.Check, contentDescription = null)
                }
            }
        )
    }
}
