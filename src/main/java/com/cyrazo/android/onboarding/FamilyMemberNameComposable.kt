/*
 * Builds the onboarding step for entering the family member's name, showing the screen from a Hilt
 * view model's name flow and sending the screen's update events back to that view model. When the
 * step starts, and whenever the signed-in user changes, it pushes the signed-in user's name into
 * the view model. The screen's continue action calls uploadNameIfChanged with a callback that
 * navigates to the color step. memberNameContent wraps this composable for the onboarding NavHost.
 */
package com.cyrazo.android.onboarding

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.cyrazo.android.onboarding.familymember.name.FamilyMemberNameScreen
import com.cyrazo.android.onboarding.familymember.name.FamilyMemberNameViewModel

/**
 * Composable for setting the family member's name
 *
 */
@Composable
fun AnimatedContentScope.FamilyMemberNameComposable(
    onboardingState: OnboardingState,
    navController: NavHostController,
    @Suppress("UNUSED_PARAMETER") backStackEntry: NavBackStackEntry,
) {
    val viewModel = hiltViewModel<FamilyMemberNameViewModel>()
    val familyNameUiState by viewModel.nameFlow.collectAsStateWithLifecycle()

    val signedInUser = onboardingState.signedInUser
    val signedInEffect = remember(viewModel, onboardingState) {
        NameSignedInEffect(viewModel, onboardingState)
    }
    // Keyed on the signed-in user, so the name is applied again when that user changes but not on
    // every recomposition.
    LaunchedEffect(signedInUser) {
        signedInEffect.invoke()
    }

    FamilyMemberNameScreen(
        familyNameUiState,
        viewModel::onUpdateEvent,
    ) {
        viewModel.uploadNameIfChanged(onboardingState.signedInUser) {
            navController.navigate(OnboardingScreenType.MemberColor)
        }
    }
}

/**
 * The content of this step for the onboarding NavHost.
 */
internal fun memberNameContent(
    state: OnboardingState,
    navController: NavHostController
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { entry ->
    FamilyMemberNameComposable(state, navController, entry)
}
