/*
 * Draws one tappable row for a family member in onboarding: it looks up the member at the given
 * index and, if one exists, shows a colored attendee marker, the member's name and an edit arrow.
 * Tapping anywhere on the row sends the same index back through openMemberDetailsModal, so the
 * caller opens details for that member.
 */
package com.cyrazo.android.onboarding.accountholder.family

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource

import com.cyrazo.android.R
import com.cyrazo.android.compose.components.attendees.CoziAttendee
import com.cyrazo.android.compose.components.texts.CoziText
import com.cyrazo.android.compose.extensions.clickableDefaults
import com.cyrazo.android.onboarding.accountholder.shared.state.getColorIntOrDefault

@Composable
fun OnboardingMemberRow(
    familyState: FamilyUIState,
    index: Int,
    openMemberDetailsModal: (Int) -> Unit
) {
    // getOrNull means an index past the list end draws nothing instead of throwing; with three
    // members, index 3 emits no row.
    familyState.familyMembers.getOrNull(index)?.let { member ->
        Row(
            modifier = Modifier.fillMaxWidth()
                .clickableDefaults { openMemberDetailsModal(index) }
                .padding(dimensionResource(R.dimen.padding)),
            horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.dimen_size_10p)),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The marker color is resolved from the member's colorIdx through the state's
            // availableColors list.
            CoziAttendee(
                color = familyState.availableColors.getColorIntOrDefault(member.colorIdx)
            )
            // weight(1F) gives the name all width left after the marker and arrow, which keeps the
            // arrow at the row's end.
            CoziText(
                text = member.name,
                fontSizeRes = R.dimen.text_size_17,
                modifier = Modifier.weight(1F)
            )
            // The description includes the member's name, so each row's arrow is announced
            // distinctly.
            Image(
                imageVector = ImageVector.vectorResource(R.drawable.onboarding_member_arrow),
                contentDescription = stringResource(R.string.onboarding_family_edit, member.name)
            )
        }
    }
}
