/*
 * Renders the edit screen for one family member inside an onboarding sheet. It shows a fixed top
 * bar with cancel and save actions, a scrolling list holding the name and colour editor and the
 * email editor, an optional remove button, and a remove confirmation dialog. The composable keeps
 * no state of its own: every value arrives as a parameter and every user action leaves through a
 * callback. The caller therefore owns the member data, the warning flags and both remove flags.
 * Removal takes two steps: the button only calls showRemoveMemberDialog, and the dialog appears
 * once the caller sets showRemoveDialog to true.
 */
package com.cyrazo.android.onboarding.accountholder.sheet.edit

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.FixedScale
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.cyrazo.android.R
import com.cyrazo.android.compose.components.CoziTopAppBar
import com.cyrazo.android.compose.components.buttons.CoziButton
import com.cyrazo.android.compose.components.dialogs.CoziDialog
import com.cyrazo.android.compose.components.texts.CoziText
import com.cyrazo.android.compose.ui.theme.Error
import com.cyrazo.android.compose.ui.theme.OnboardingRemoveBackground
import com.cyrazo.android.onboarding.accountholder.shared.state.ColorState
import com.cyrazo.android.onboarding.accountholder.shared.state.FamilyMemberUIState
import com.cyrazo.android.onboarding.accountholder.sheet.shared.OnboardingEmailColumn
import com.cyrazo.android.onboarding.accountholder.sheet.shared.OnboardingNameColorColumn
import com.cyrazo.android.onboarding.accountholder.sheet.shared.enums.EmailWarningType

/**
 * Edits are passed to updateName, updateColor and updateEmail as they happen. Because saveMember
 * and exitModal take no arguments, the caller must already hold the edited values when save or
 * cancel is pressed.
 */
@Composable
fun OnboardingEditMemberView(
    familyMember: FamilyMemberUIState,
    nameWarningIsVisible: Boolean,
    emailWarningType: EmailWarningType,
    showRemoveButton: Boolean,
    showRemoveDialog: Boolean,
    colors: List<ColorState>,
    updateName: (value: String) -> Unit,
    updateColor: (value: Int) -> Unit,
    updateEmail: (value: String) -> Unit,
    exitModal: () -> Unit,
    saveMember: () -> Unit,
    showRemoveMemberDialog: () -> Unit,
    dismissRemoveMemberDialog: () -> Unit,
    removeMember: () -> Unit
) {
    // The same cancel label serves both the top bar's left action and the dialog's cancel button,
    // so it is read once here.
    val cancelText = stringResource(R.string.button_cancel)
    val saveText = stringResource(R.string.button_save)

    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // This bar sits outside the LazyColumn, so it stays in place while the fields below it
        // scroll.
        CoziTopAppBar(
            modifier = Modifier.fillMaxWidth(),
            leftText = cancelText,
            rightActionText = saveText,
            onLeftClick = exitModal,
            onRightClick = saveMember
        )
        // Each editor is a separate lazy item, and both editors receive the same familyMember
        // along with their own warning input.
        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = dimensionResource(id = R.dimen.padding), vertical = 8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            item {
                OnboardingNameColorColumn(
                    familyMember = familyMember,
                    showNameWarning = nameWarningIsVisible,
                    colors = colors,
                    updateColor = updateColor,
                    updateName = updateName
                )
            }
            item {
                OnboardingEmailColumn(
                    familyMember = familyMember,
                    emailWarningType = emailWarningType,
                    updateMemberEmail = updateEmail,
                )
            }

            // When this is false, no item is added, so the list holds only the two editors. The
            // dialog could then appear only if the caller sets showRemoveDialog some other way.
            if (showRemoveButton) {
                item {
                    // This label is used as both the button's description and its visible text, so
                    // the two always match.
                    val buttonText = stringResource(R.string.onboarding_edit_member_button)
                    // The icon has a null content description because the text beside it already
                    // names the action. FixedScale draws the icon at a set factor instead of
                    // fitting it to the button.
                    CoziButton(
                        modifier = Modifier.fillMaxWidth(),
                        onClick = showRemoveMemberDialog,
                        containerColor = OnboardingRemoveBackground,
                        description = buttonText,
                        content = {
                            AsyncImage(
                                R.drawable.remove_dash,
                                contentDescription = null,
                                contentScale = FixedScale(0.075f)
                            )
                            CoziText(
                                modifier = Modifier.padding(start = 8.dp),
                                text = buttonText,
                                fontSizeRes = R.dimen.text_size_17,
                                color = Error
                            )
                        }
                    )
                }
            }
        }
        // The dialog is always composed but is shown only while showRemoveDialog is true. Its
        // title and description both insert familyMember.name, so they show whatever name was
        // passed in. Confirm calls removeMember and cancel calls dismissRemoveMemberDialog.
        CoziDialog(
            showDialog = showRemoveDialog,
            title = stringResource(R.string.onboarding_remove_dialog_title, familyMember.name),
            description = stringResource(
                R.string.onboarding_remove_dialog_description,
                familyMember.name
            ),
            confirmText = stringResource(R.string.button_remove),
            cancelText = cancelText,
            onCancel = dismissRemoveMemberDialog,
            onConfirmation = removeMember
        )
    }
}
