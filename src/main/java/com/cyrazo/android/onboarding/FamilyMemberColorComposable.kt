/*
 * Builds the onboarding step where the family member picks a color, showing the screen from a Hilt
 * view model's color flow. When the step starts, and again whenever the signed-in user changes, it
 * refreshes the view model from the onboarding state. The screen's continue action calls
 * uploadColorIfChanged with a callback that navigates to the member email step, and its back
 * action pops the back stack. memberColorContent wraps this composable as the entry lambda the
 * onboarding NavHost expects.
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

import com.cyrazo.android.onboarding.familymember.color.FamilyMemberColorViewModel
import com.cyrazo.android.onboarding.familymember.color.views.FamilyMemberColorScreen

/**
 * The composable for choosing the family member's color
 *
 */
@Composable
fun AnimatedContentScope.FamilyMemberColorComposable(
    onboardingState: OnboardingState,
    navController: NavHostController,
    @Suppress("UNUSED_PARAMETER") backStackEntry: NavBackStackEntry,
) {
    val viewModel = hiltViewModel<FamilyMemberColorViewModel>()
    val familyMemberColorUiState by viewModel.colorFlow.collectAsStateWithLifecycle()

    val signedInUser = onboardingState.signedInUser
    // Remembered per view model and state, so recomposition reuses one effect object instead of
    // building a new one each time.
    val refreshEffect = remember(viewModel, onboardingState) {
        ColorRefreshEffect(viewModel, onboardingState)
    }
    LaunchedEffect(signedInUser) {
        refreshEffect.invoke()
    }

    FamilyMemberColorScreen(
        familyMemberColorUiState,
        viewModel::updateState,
        PopBackStackFunction(navController),
    ) {
        viewModel.uploadColorIfChanged(onboardingState.signedInUser) {
            navController.navigate(OnboardingScreenType.MemberEmail)
        }
    }
}

/**
 * The content of this step for the onboarding NavHost.
 */
internal fun memberColorContent(
    state: OnboardingState,
    navController: NavHostController
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = { entry ->
    FamilyMemberColorComposable(state, navController, entry)
}
