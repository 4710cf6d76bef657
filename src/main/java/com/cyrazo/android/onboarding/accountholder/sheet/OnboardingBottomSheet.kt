/*
 * Draws the family-member bottom sheet, its snackbars and the duplicate-email dialog from the
 * ModalState flow of a Hilt-provided FamilyMemberViewModel. The view model's methods are passed
 * down as callbacks. The sheet is open while the state holds a family member. Inside it, a nested
 * navigation graph starts at the edit screen for a member already added, or at the create screen
 * otherwise, and create can move on to an invite screen. User actions go back to the view model,
 * which emits a new state that recomposes this tree; apart from remembered callbacks and the nav
 * controller, the composable keeps no state of its own.
 */
package com.cyrazo.android.onboarding.accountholder.sheet

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.cyrazo.android.R
import com.cyrazo.android.compose.components.CoziLoading
import com.cyrazo.android.compose.components.dialogs.CoziBottomSheet
import com.cyrazo.android.compose.components.dialogs.CoziDialog
import com.cyrazo.android.compose.components.dialogs.CoziSnackbar
import com.cyrazo.android.compose.ui.theme.OnboardingFamilyBackground
import com.cyrazo.android.onboarding.accountholder.shared.state.ColorState
import com.cyrazo.android.onboarding.accountholder.shared.state.SaveType
import com.cyrazo.android.onboarding.accountholder.sheet.create.OnboardingCreateMemberView
import com.cyrazo.android.onboarding.accountholder.sheet.edit.OnboardingEditMemberView
import com.cyrazo.android.onboarding.accountholder.sheet.invite.OnboardingInviteMemberView
import kotlinx.serialization.Serializable

sealed class OnboardingBottomSheet {
    @Serializable
    data object Create : OnboardingBottomSheet()

    @Serializable
    data object Edit : OnboardingBottomSheet()

    @Serializable
    data object Invite : OnboardingBottomSheet()
}

/**
 * colors is passed unchanged to the create and edit screens.
 */
@Composable
fun BoxScope.OnboardingBottomSheet(
    colors: List<ColorState>,
) {
    val viewModel: FamilyMemberViewModel = hiltViewModel()
    // collectAsStateWithLifecycle pauses collection while the lifecycle is below STARTED and picks
    // up the latest state when it resumes.
    val sheetState by viewModel.modalStateFlow.collectAsStateWithLifecycle()
    // The method references are remembered per view model instance, so the lambdas passed down
    // keep a stable identity across recompositions and don't force child screens to recompose.
    val dismissSaveSuccess = remember(viewModel) { viewModel::dismissSaveSuccess }
    val dismissSaveError = remember(viewModel) { viewModel::dismissSaveError }
    val updateName = remember(viewModel) { viewModel::updateName }
    val updateColor = remember(viewModel) { viewModel::updateColor }
    val updateEmail = remember(viewModel) { viewModel::updateEmail }
    val reset = remember(viewModel) { viewModel::reset }
    val saveMember = remember(viewModel) { viewModel::saveMember }
    val showRemoveMemberDialog = remember(viewModel) { viewModel::showRemoveMemberDialog }
    val dismissRemoveMemberDialog = remember(viewModel) { viewModel::dismissRemoveMemberDialog }
    val removeMember = remember(viewModel) { viewModel::removeMember }
    val dismissDuplicateEmailDialog = remember(viewModel) { viewModel::dismissDuplicateEmailDialog }

    // Create and Remove messages include the saved member's name, while Edit has none. Null, or
    // any other save type, gives an empty string, and the snackbar is hidden for null anyway.
    val snackbarText = when (val saveType = sheetState.saveType) {
        is SaveType.Create -> stringResource(id = R.string.onboarding_family_saved_create, saveType.name)
        is SaveType.Remove -> stringResource(id = R.string.onboarding_family_saved_remove, saveType.name)
        is SaveType.Edit -> stringResource(id = R.string.onboarding_family_saved_edit)
        else -> ""
    }
    // It sits outside the bottom sheet, so its visibility depends only on saveType and not on
    // whether a family member is open.
    CoziSnackbar(visible = sheetState.saveType != null, message = snackbarText, action = dismissSaveSuccess)

    CoziBottomSheet(showBottomSheet = sheetState.familyMember != null, onDismissRequest = reset) {
        // The member is copied to a local so the null check smart-casts for the whole block; the
        // delegated sheetState can't be smart-cast.
        val familyMember = sheetState.familyMember
        if (familyMember != null) {
            Box(contentAlignment = Alignment.TopStart) {
                // While the spinner shows, the NavHost and its remembered controller leave
                // composition. When the spinner goes away, the back stack is rebuilt from the
                // start destination, so a user who was on Invite lands back on Create.
                if (sheetState.showSpinner) {
                    CoziLoading()
                } else {
                    val navController = rememberNavController()

                    NavHost(
                        navController = navController,
                        startDestination = if (familyMember.added) OnboardingBottomSheet.Edit else OnboardingBottomSheet.Create,
                        modifier = Modifier.Companion
                            .fillMaxSize()
                            .background(OnboardingFamilyBackground)
                    ) {
                        composable<OnboardingBottomSheet.Create> {
                            OnboardingCreateMemberView(
                                familyMember = familyMember,
                                showNameWarning = sheetState.showNameWarning,
                                colors = colors,
                                updateName = updateName,
                                updateColor = updateColor,
                                navigateToInvite = { viewModel.navigateToInvite { navController.navigate(OnboardingBottomSheet.Invite) } },
                                onCancel = reset
                            )
                        }

                        // Invite is reached only from Create, so popBackStack returns to the
                        // Create screen below it.
                        composable<OnboardingBottomSheet.Invite> {
                            OnboardingInviteMemberView(
                                familyMember = familyMember,
                                emailWarningType = sheetState.emailWarningType,
                                updateMemberEmail = updateEmail,
                                goBackToCreate = { navController.popBackStack() },
                                saveMember = saveMember
                            )
                        }

                        // Edit is the only screen that gets the remove button, the remove dialog
                        // and their callbacks.
                        composable<OnboardingBottomSheet.Edit> {
                            OnboardingEditMemberView(
                                familyMember = familyMember,
                                nameWarningIsVisible = sheetState.showNameWarning,
                                emailWarningType = sheetState.emailWarningType,
                                showRemoveButton = sheetState.includeRemoveButton,
                                showRemoveDialog = sheetState.showRemoveDialog,
                                colors = colors,
                                updateName = updateName,
                                updateColor = updateColor,
                                updateEmail = updateEmail,
                                exitModal = reset,
                                saveMember = saveMember,
                                showRemoveMemberDialog = showRemoveMemberDialog,
                                dismissRemoveMemberDialog = dismissRemoveMemberDialog,
                                removeMember = removeMember
                            )
                        }
                    }

                    // The context is read during composition because the confirm lambda runs
                    // later, outside composition, where LocalContext can't be read.
                    val context = LocalContext.current
                    // The title formats the member's current email. Confirm opens the contact page
                    // with an ACTION_VIEW intent, and cancel only dismisses through the view
                    // model.
                    CoziDialog(
                        showDialog = sheetState.showDuplicateEmailDialog,
                        title = stringResource(id = R.string.onboarding_duplicate_dialog_title, familyMember.email),
                        description = stringResource(id = R.string.onboarding_duplicate_dialog_description),
                        confirmText = stringResource(id = R.string.onboarding_duplicate_dialog_contact),
                        cancelText = stringResource(id = R.string.button_cancel),
                        onCancel = dismissDuplicateEmailDialog,
                        onConfirmation = {
                            val intent = Intent(Intent.ACTION_VIEW)
                            intent.data = Uri.parse("https://app.example/contact-us/")
                            context.startActivity(intent)
                        }
                    )

                    // Unlike the success snackbar, this one lives inside the sheet. It shows only
                    // while a member is open and the spinner is off.
                    CoziSnackbar(
                        visible = sheetState.showSaveError,
                        message = stringResource(id = R.string.meal_planner_error_save_changes),
                        action = dismissSaveError
                    )
                }
            }
        }
    }
}
