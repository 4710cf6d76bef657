/*
 * Renders the family step of onboarding: a family-name field, a rounded list of member rows, an
 * add-member button, a color bottom sheet, a skip confirmation dialog and a footer for moving on.
 * The screen keeps no state of its own. It reads everything from the FamilyUIState it is given and
 * reports name edits and skip-dialog toggles back through updateState. Member selection goes to a
 * FamilyMemberViewModel taken from Hilt. While showNameSpinner is true, only the loading indicator
 * is composed.
 */
package com.cyrazo.android.onboarding.accountholder.family

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.cyrazo.android.R
import com.cyrazo.android.compose.components.CoziLoading
import com.cyrazo.android.compose.components.dialogs.CoziDialog
import com.cyrazo.android.compose.components.inputs.CoziAccessibleInput
import com.cyrazo.android.compose.components.layouts.CoziRoundedColumn
import com.cyrazo.android.compose.components.texts.CoziText
import com.cyrazo.android.compose.ui.theme.OnboardingFamilyBackground
import com.cyrazo.android.compose.ui.theme.TranslucentGray
import com.cyrazo.android.onboarding.accountholder.picture.OnboardingPictureView
import com.cyrazo.android.onboarding.accountholder.shared.views.OnboardingAddMemberButton
import com.cyrazo.android.onboarding.accountholder.sheet.FamilyMemberViewModel
import com.cyrazo.android.onboarding.accountholder.sheet.OnboardingBottomSheet

const val MINIMUM_MEMBER_COUNT_UPDATE_PRIMARY_BUTTON = 2

/**
 * navigateToEvent is handed to the footer as its next-screen action, and skipFamilySetup runs when
 * the skip dialog is confirmed.
 */
@Composable
fun OnboardingFamilyScreen(
    familyState: FamilyUIState,
    updateState: (FamilyScreenUpdate) -> Unit,
    navigateToEvent: () -> Unit,
    skipFamilySetup: () -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(OnboardingFamilyBackground)
    ) {
        if (familyState.showNameSpinner) {
            CoziLoading()
        } else {
            // This is requested only in the non-loading branch, so no view model is obtained while
            // the spinner shows. Hilt scopes it to the current ViewModelStoreOwner, so the row
            // clicks and the footer's openModal call the same instance.
            val viewModel = hiltViewModel<FamilyMemberViewModel>()
            OnboardingPictureView()
            // weight(1f) gives this box whatever height is left after the picture view and the
            // footer, so the footer stays at the bottom while the list scrolls inside the box.
            Box(modifier = Modifier
                .fillMaxWidth()
                .weight(1f)) {
                LazyColumn(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(horizontal = dimensionResource(R.dimen.padding)),
                    verticalArrangement = Arrangement.spacedBy(24.dp)
                ) {
                    // The spacer, name input and description share one item, so spacedBy(24.dp)
                    // separates them from the members item but not from each other.
                    item {
                        Spacer(modifier = Modifier.height(24.dp))
                        // The first argument is true while the family name is empty.
                        CoziAccessibleInput(
                            familyState.familyName.isEmpty(),
                            stringResource(R.string.onboarding_family_nickname),
                            input = familyState.familyName,
                            textColor = Color.White,
                            backgroundColor = Color.DarkGray,
                            onInputChanged = {
                                updateState(FamilyScreenUpdate.FamilyName(it))
                            }
                        )
                        CoziText(
                            modifier = Modifier.padding(top = 8.dp),
                            text = stringResource(R.string.onboarding_family_nickname_description),
                            fontSizeRes = R.dimen.text_size_13,
                            color = TranslucentGray
                        )
                    }
                    item {
                        CoziText(
                            modifier = Modifier.padding(bottom = 8.dp),
                            text = stringResource(R.string.onboarding_family_members),
                            fontSizeRes = R.dimen.text_size_15,
                            color = TranslucentGray
                        )
                        CoziRoundedColumn(
                            itemCount = familyState.familyMembers.size
                        ) { index ->
                            OnboardingMemberRow(familyState, index) {
                                // A row click passes that member's existing index together with
                                // the number of available colors.
                                viewModel.setMember(index, familyState.availableColors.size)
                            }
                        }
                        OnboardingAddMemberButton(
                            membersCount = familyState.familyMembers.size,
                            colorsCount = familyState.availableColors.size
                        )
                        Spacer(modifier = Modifier.height(24.dp))
                    }
                }
                // The sheet is the later child of the Box, so it draws above the list within the
                // box's area.
                OnboardingBottomSheet(colors = familyState.availableColors)
            }
            // Visibility follows showSkipDialog alone. Cancel clears the flag through updateState,
            // while confirm calls skipFamilySetup directly and leaves the flag unchanged.
            CoziDialog(
                showDialog = familyState.showSkipDialog,
                title = stringResource(id = R.string.onboarding_skip_dialog_title),
                description = stringResource(id = R.string.onboarding_skip_dialog_description),
                confirmText = stringResource(id = R.string.onboarding_skip),
                cancelText = stringResource(id = R.string.button_cancel),
                onCancel = { updateState(FamilyScreenUpdate.SkipAddMemberDialog(false)) },
                onConfirmation = skipFamilySetup
            )
            // openModal passes familyMembers.size, the index just past the listed members (3 when
            // three are shown), unlike row clicks, which pass an existing index. openSkipDialog
            // only sets showSkipDialog to true, and the dialog above appears on the next
            // recomposition.
            OnboardingNextView(
                familyState = familyState,
                openModal = {
                    viewModel.setMember(
                        familyState.familyMembers.size,
                        familyState.availableColors.size
                    )
                },
                goToNextScreen = navigateToEvent,
                openSkipDialog = {
                    updateState(
                        FamilyScreenUpdate.SkipAddMemberDialog(true)
                    )
                }
            )
        }
    }
}
