/*
 * Shows an add-member row that opens the member sheet for the next slot. Once the member count
 * reaches twelve, it shows a maximum-reached notice instead.
 */
package com.cyrazo.android.onboarding.accountholder.shared.views

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.cyrazo.android.R
import com.cyrazo.android.compose.components.animations.CoziAnimation
import com.cyrazo.android.compose.components.texts.CoziText
import com.cyrazo.android.compose.components.views.CoziAddRow
import com.cyrazo.android.onboarding.accountholder.sheet.FamilyMemberViewModel

@Composable
@Suppress("MagicNumber")
fun OnboardingAddMemberButton(
    membersCount: Int,
    colorsCount: Int,
    fromEventScreen: Boolean = false
) {
    val spacing = dimensionResource(R.dimen.padding)
    // hiltViewModel returns the instance scoped to the current ViewModelStoreOwner, so this is the
    // same FamilyMemberViewModel that other composables in that scope receive.
    val bottomSheetViewModel: FamilyMemberViewModel = hiltViewModel()

    // The range below also uses a literal 12, and both values must stay equal. Otherwise the row
    // and the notice could both show, or both hide, at the same count.
    val membersMax = 12

    // 2..<12 means 2 through 11. With one member neither the row nor the notice shows, and from
    // twelve members on only the notice shows.
    CoziAnimation(
        show = membersCount in 2..<12,
        modifier = Modifier.padding(top = 8.dp)
    ) {
        CoziAddRow(stringResource(R.string.onboarding_family_add_member)) {
            // The current count becomes the new member's index; with 3 members, the next member
            // gets index 3.
            bottomSheetViewModel.setMember(
                familyMemberIdx = membersCount,
                colorsCount = colorsCount,
                fromEventScreen = fromEventScreen
            )
        }
    }

    CoziAnimation(
        show = membersCount >= membersMax,
        modifier = Modifier.padding(start = spacing, top = 8.dp, end = spacing)
    ) {
        CoziText(
            text = stringResource(R.string.onboarding_family_reached_maximum),
            fontSizeRes = R.dimen.text_size_13,
            color = Color.DarkGray
        )
    }
}
