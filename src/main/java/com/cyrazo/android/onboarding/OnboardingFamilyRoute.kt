/*
 * Builds the family step of onboarding as a NavHost destination, with the view model's family
 * state feeding OnboardingFamilyScreen. creatorFamilyContent wraps an OnboardingFamilyRoute in the
 * lambda the NavHost expects. Both exits go to CreatorEvent: continuing waits on
 * uploadNameIfChanged to run its callback, while skipping tracks the skip and navigates at once.
 */
package com.cyrazo.android.onboarding

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.cyrazo.android.onboarding.accountholder.family.OnBoardingFamilyViewModel
import com.cyrazo.android.onboarding.accountholder.family.OnboardingFamilyScreen

internal class OnboardingFamilyRoute (
    private val onboardingState : OnboardingState,
    private val navController: NavHostController
){

    @Composable
    operator fun invoke(
        animatedVisibilityScope: AnimatedContentScope,
        navBackStackEntry: NavBackStackEntry
    ) {
        val viewModel: OnBoardingFamilyViewModel = hiltViewModel()
        // Lifecycle-aware collection stops taking updates while the screen is below STARTED.
        val familyState = viewModel.familyStateFlow.collectAsStateWithLifecycle()
        // Keyed on onboardingState, so the view model gets the members and colours once per
        // distinct state, not on every recomposition.
        LaunchedEffect(onboardingState) {
            // OnboardingFamilyRefresh is built and invoked at once with the effect's coroutine
            // scope.
            OnboardingFamilyRefresh(viewModel, onboardingState)(this)
        }
        OnboardingFamilyScreen(
            familyState = familyState.value,
            updateState = remember(viewModel) { FamilyScreenUpdateHandler(viewModel) },
            navigateToEvent = remember(viewModel, navController) {
                {
                    // Navigation is handed over as a callback rather than run here, so it waits on
                    // uploadNameIfChanged invoking it.
                    viewModel.uploadNameIfChanged { navController.navigate(OnboardingScreenType.CreatorEvent) }
                }
            },
            skipFamilySetup = remember(viewModel, navController) {
                {
                    // Tracking comes first, and navigation follows without any name upload.
                    viewModel.trackSkipFamilySetup()
                    navController.navigate(OnboardingScreenType.CreatorEvent)
                }
            }
        )
    }
}

/**
 * The content of this step for the onboarding NavHost.
 */
internal fun creatorFamilyContent(
    state: OnboardingState,
    navController: NavHostController
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit {
    // One route object is created per call, and the returned lambda reuses it for every back stack
    // entry.
    val destination = OnboardingFamilyRoute(state, navController)
    return { entry -> destination(this, entry) }
}
