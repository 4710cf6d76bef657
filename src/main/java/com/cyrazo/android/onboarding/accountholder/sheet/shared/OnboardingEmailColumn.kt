/*
 * Renders one family member's email field inside a rounded card, then a gray help line below it.
 * The field's warning comes from the given EmailWarningType. Every edit goes straight to
 * updateMemberEmail, and the field's text is read back from familyMember.email, so the caller must
 * store each edit for it to be shown. The help line's wording depends on whether the member has
 * already been added.
 */
package com.cyrazo.android.onboarding.accountholder.sheet.shared

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.cyrazo.android.R
import com.cyrazo.android.compose.components.inputs.CoziAccessibleInputWithWarning
import com.cyrazo.android.compose.components.layouts.CoziRoundedColumn
import com.cyrazo.android.compose.components.texts.CoziText
import com.cyrazo.android.onboarding.accountholder.shared.state.FamilyMemberUIState
import com.cyrazo.android.onboarding.accountholder.sheet.shared.enums.EmailWarningType

@Composable
fun OnboardingEmailColumn(
    familyMember: FamilyMemberUIState,
    emailWarningType: EmailWarningType,
    updateMemberEmail: (String) -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
        horizontalAlignment = Alignment.Start
    ) {
        CoziRoundedColumn(
            itemCount = 1
        ) {
            // INVALID and DUPLICATE each map to their own message resource, and every other
            // warning type gives null, so no error resource is passed to the input.
            val warningRes: Int? = when (emailWarningType) {
                EmailWarningType.INVALID -> R.string.message_bad_email
                EmailWarningType.DUPLICATE -> R.string.onboarding_duplicate_email_error
                else -> null
            }

            // The field is always enabled and asks for the email keyboard layout, and its hint
            // stays the same whatever the member's state.
            CoziAccessibleInputWithWarning(
                hint = stringResource(R.string.onboarding_invite_member_hint),
                input = familyMember.email,
                errorRes = warningRes,
                enabled = true,
                backgroundColor = Color.White,
                textColor = Color.DarkGray,
                onInputChanged = updateMemberEmail,
                keyboardType = KeyboardType.Email
            )
        }
        // A member already added gets the fixed edit description. A member not yet added gets the
        // invite description, with the member's name supplied as its single format argument.
        val infoStr = if (familyMember.added) {
            stringResource(R.string.onboarding_edit_member_email_description)
        } else {
            stringResource(R.string.onboarding_invite_member_email_description, familyMember.name)
        }

        // The help line uses the smaller 13 size and the same dark gray as the input text.
        CoziText(
            text = infoStr,
            fontSizeRes = R.dimen.text_size_13,
            color = Color.DarkGray
        )
    }
}
