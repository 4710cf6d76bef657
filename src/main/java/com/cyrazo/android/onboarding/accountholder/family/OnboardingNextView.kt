/*
 * Picks the family step's bottom-bar button from the member count and hands it to the shared
 * progress view. With fewer than two members the button adds a member and a skip label appears;
 * with two or more it moves on to the next screen.
 */
package com.cyrazo.android.onboarding.accountholder.family

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.cyrazo.android.R
import com.cyrazo.android.compose.components.progress.CoziProgressElevatedView
import com.cyrazo.android.onboarding.accountholder.shared.enums.OnboardingStep

@Composable
fun OnboardingNextView(
    familyState: FamilyUIState,
    openModal: (Int) -> Unit,
    goToNextScreen: () -> Unit,
    openSkipDialog: () -> Unit,
) {
    val enoughToContinue = familyState.familyMembers.size >= 2
    val text: String
    val skipText: String?
    val action: () -> Unit
    if (enoughToContinue) {
        text = stringResource(R.string.onboarding_family_add_event)
        skipText = null
        action = goToNextScreen
    } else {
        text = stringResource(R.string.onboarding_family_add_member)
        skipText = stringResource(R.string.onboarding_family_skip)
        // The current size is the index just past the last member; with one member the modal opens
        // for index 1.
        action = { openModal(familyState.familyMembers.size) }
    }
    // Total steps and the current step come from OnboardingStep, so Family's ordinal sets the
    // progress. openSkipDialog is passed in both branches; only its label becomes null once enough
    // members exist.
    CoziProgressElevatedView(
        countOfSteps = OnboardingStep.entries.size,
        currentStep = OnboardingStep.Family.ordinal,
        primaryButtonDescription = text,
        primaryButtonAction = action,
        secondaryButtonDescription = skipText,
        secondaryButtonAction = openSkipDialog
    )
}
