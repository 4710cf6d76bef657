/*
 * Renders the onboarding sheet for adding a family member as a stateless screen. Every value it
 * shows comes in as a parameter and every edit goes out through a callback, so the caller owns the
 * member's name and color state. A top bar holds the cancel and next actions, and a scrolling list
 * below it holds a title, the shared name-and-color editor and a description.
 */
package com.cyrazo.android.onboarding.accountholder.sheet.create

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.cyrazo.android.R
import com.cyrazo.android.compose.components.CoziTopAppBar
import com.cyrazo.android.compose.components.texts.CoziText
import com.cyrazo.android.onboarding.accountholder.shared.state.ColorState
import com.cyrazo.android.onboarding.accountholder.shared.state.FamilyMemberUIState
import com.cyrazo.android.onboarding.accountholder.sheet.shared.OnboardingNameColorColumn

@Composable
fun OnboardingCreateMemberView(
    familyMember: FamilyMemberUIState,
    showNameWarning: Boolean,
    colors: List<ColorState>,
    onCancel: () -> Unit,
    updateName: (String) -> Unit,
    updateColor: (Int) -> Unit,
    navigateToInvite: () -> Unit
) {
    // Read once so the list's side padding and the description's extra inset use the same value.
    val horizontalPadding = dimensionResource(id = R.dimen.padding)
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Next calls navigateToInvite directly, with no check on the name here, so any block on an
        // invalid name has to come from the caller.
        CoziTopAppBar(
            leftText = stringResource(R.string.button_cancel),
            rightActionText = stringResource(R.string.button_next),
            onLeftClick = onCancel,
            onRightClick = navigateToInvite
        )
        LazyColumn(
            modifier = Modifier.padding(horizontal = horizontalPadding, vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            item {
                CoziText(
                    text = stringResource(R.string.onboarding_add_member_title),
                    fontSizeRes = R.dimen.text_size_22,
                    weight = FontWeight.Bold
                )
            }
            item {
                // Passes the hoisted state and callbacks straight through, so the shown name and
                // color change only once the caller supplies a new familyMember.
                OnboardingNameColorColumn(
                    familyMember = familyMember,
                    showNameWarning = showNameWarning,
                    colors = colors,
                    updateName = updateName,
                    updateColor = updateColor
                )
                // Sits in the same list item as the editor, so both scroll as one entry. Its side
                // padding adds to the list's own, doubling the inset.
                CoziText(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            start = horizontalPadding,
                            top = 8.dp,
                            end = horizontalPadding
                        ),
                    text = stringResource(R.string.onboarding_add_member_description),
                    fontSizeRes = R.dimen.text_size_13,
                    color = Color.DarkGray
                )
            }
        }
    }
}
