/*
 * Shows the step where an email is entered for one family member: a top bar whose left button goes
 * back to the create step and whose right button saves, above a scrolling list with a bold title
 * naming the member and the shared email input. It keeps no state of its own, so all data and
 * changes go through the caller's parameters.
 */
package com.cyrazo.android.onboarding.accountholder.sheet.invite

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.cyrazo.android.R
import com.cyrazo.android.compose.components.CoziTopAppBar
import com.cyrazo.android.compose.components.texts.CoziText
import com.cyrazo.android.onboarding.accountholder.shared.state.FamilyMemberUIState
import com.cyrazo.android.onboarding.accountholder.sheet.shared.OnboardingEmailColumn
import com.cyrazo.android.onboarding.accountholder.sheet.shared.enums.EmailWarningType

/**
 * Each callback is handed on unchanged, and the warning to show arrives already chosen through
 * emailWarningType.
 */
@Composable
fun OnboardingInviteMemberView(
    familyMember: FamilyMemberUIState,
    emailWarningType: EmailWarningType,
    updateMemberEmail: (String) -> Unit,
    goBackToCreate: () -> Unit,
    saveMember: () -> Unit
) {
    Column {
        CoziTopAppBar(
            leftText = stringResource(id = R.string.back),
            rightActionText = stringResource(id = R.string.button_save),
            onLeftClick = goBackToCreate,
            onRightClick = saveMember
        )

        // Side padding uses the shared padding dimension, top and bottom padding is 8dp, and the
        // two items sit 8dp apart.
        LazyColumn(
            modifier = Modifier.padding(
                horizontal = dimensionResource(id = R.dimen.padding),
                vertical = 8.dp
            ),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            item {
                // The member's name fills the title string's format argument.
                CoziText(
                    text = stringResource(
                        id = R.string.onboarding_invite_member_title,
                        familyMember.name
                    ),
                    fontSizeRes = R.dimen.text_size_22,
                    weight = FontWeight.Bold,
                )
            }

            item {
                OnboardingEmailColumn(
                    familyMember = familyMember,
                    emailWarningType = emailWarningType,
                    updateMemberEmail = updateMemberEmail
                )
            }
        }
    }
}
