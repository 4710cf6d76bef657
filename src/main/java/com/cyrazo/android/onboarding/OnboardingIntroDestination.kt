/*
 * Builds the intro step of the onboarding navigation graph. creatorIntroContent wraps an
 * OnboardingIntroDestination in the lambda shape a NavHost composable expects. On each composition
 * the destination gets the intro view model, observes its introFlow and renders
 * OnboardingIntroScreen, which records the setup choice and moves on to the family step.
 */
package com.cyrazo.android.onboarding

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.cyrazo.android.onboarding.accountholder.intro.OnboardingIntroScreen
import com.cyrazo.android.onboarding.accountholder.intro.OnboardingIntroViewModel

internal class OnboardingIntroDestination(
    private val onboardingState: OnboardingState,
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(animatedContentScope: AnimatedContentScope, navBackStackEntry: NavBackStackEntry) {
        // Inside a NavHost, hiltViewModel scopes the view model to the current back stack entry,
        // so the revealed items outlive recomposition while this step stays on the stack.
        val onboardingIntroViewModel = hiltViewModel<OnboardingIntroViewModel>()

        val onboardingIntroFlowState = onboardingIntroViewModel
            .introFlow
            .collectAsStateWithLifecycle()

        OnboardingIntroScreen(
            itemsShown = onboardingIntroFlowState.value,
            nameOfNewUser = onboardingState.nameOfSignedInUser,
            showNextItem = onboardingIntroViewModel::showNextItem,
            navigateToFamily = {
                onboardingIntroViewModel.trackSetupFamily()
                navController.navigate(OnboardingScreenType.CreatorFamily)
            },
        )
    }
}

/**
 * The content of this step for the onboarding NavHost.
 */
internal fun creatorIntroContent(
    state: OnboardingState,
    navController: NavHostController
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit {
    val destination = OnboardingIntroDestination(state, navController)
    // The destination is built once per creatorIntroContent call, and the returned lambda reuses
    // it for every entry showing this step.
    return { entry -> destination(this, entry) }
}
