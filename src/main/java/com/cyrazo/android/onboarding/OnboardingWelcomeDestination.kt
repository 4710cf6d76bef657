/*
 * Builds the welcome step of the onboarding graph, which leads on to the intro step.
 * creatorWelcomeContent wraps an OnboardingWelcomeDestination for the NavHost. On each composition
 * the destination gets the welcome view model, hands it the answer options from resources,
 * observes welcomeFlow and passes the radio, text, confirm, dismiss and quote callbacks straight
 * to OnboardingWelcomeScreen as method references. Continuing records the tap and then navigates
 * to the intro.
 */
package com.cyrazo.android.onboarding

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringArrayResource
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.cyrazo.android.R
import com.cyrazo.android.onboarding.accountholder.welcome.OnboardingWelcomeScreen
import com.cyrazo.android.onboarding.accountholder.welcome.OnboardingWelcomeViewModel

internal class OnboardingWelcomeDestination(
    private val onboardingState: OnboardingState,
    private val navController: NavHostController
) {

    @Composable
    operator fun invoke(animatedContentScope: AnimatedContentScope, navBackStackEntry: NavBackStackEntry) {
        val onboardingWelcomeViewModel = hiltViewModel<OnboardingWelcomeViewModel>()
        // initialize sits in the composable body rather than an effect, so it runs again on every
        // recomposition with the option array read from resources for the current configuration.
        onboardingWelcomeViewModel.initialize(
            stringArrayResource(R.array.onboarding_hear_options)
        )

        val onboardingWelcomeFlowState = onboardingWelcomeViewModel
            .welcomeFlow
            .collectAsStateWithLifecycle()

        OnboardingWelcomeScreen(
            welcomeState = onboardingWelcomeFlowState.value,
            nameOfNewUser = onboardingState.nameOfSignedInUser,
            onSelectedRadioButton = onboardingWelcomeViewModel::onSelectedRadioButton,
            onUpdateOtherOption = onboardingWelcomeViewModel::onUpdateForOtherOption,
            onConfirmedOption = onboardingWelcomeViewModel::onConfirmedOption,
            onDismiss = onboardingWelcomeViewModel::dismissDialog,
            onMadeQuoteVisible = onboardingWelcomeViewModel::animatedQuote,
            navigateToIntro = {
                onboardingWelcomeViewModel.trackTapToContinue()
                navController.navigate(OnboardingScreenType.CreatorIntro)
            }
        )

    }
}

/**
 * The content of this step for the onboarding NavHost.
 */
internal fun creatorWelcomeContent(
    state: OnboardingState,
    navController: NavHostController
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit {
    val destination = OnboardingWelcomeDestination(state, navController)
    // One destination instance serves every back stack entry that shows this step.
    return { entry -> destination(this, entry) }
}
