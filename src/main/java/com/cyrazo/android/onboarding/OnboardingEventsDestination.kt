package com.cyrazo.android.onboarding

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.cyrazo.android.onboarding.accountholder.events.views.OnboardingEventsScreen
import com.cyrazo.android.onboarding.accountholder.events.OnboardingEventsViewModel
import com.cyrazo.android.onboarding.shared.FinishOnboardingEvent

/**
 * Navigation destination for the events step; Back pops to the previous entry, Continue navigates
 * to the route supplied by the view model, and Skip ends onboarding straight to the calendar.
 */
private class OnboardingEventsDestination(
    private val onboardingState: OnboardingState,
    private val navController: NavHostController,
    private val finishOnboarding: (FinishOnboardingEvent) -> Unit,
) : @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        val viewModel = hiltViewModel<OnboardingEventsViewModel>()
        val state by viewModel.eventFlow.collectAsStateWithLifecycle()
        // Keyed on onboardingState, so the effect restarts whenever a new state instance arrives
        // and is cancelled when this entry leaves composition.
        LaunchedEffect(onboardingState) {
            OnboardingEventsEffect(viewModel, onboardingState)
        }
        val onEventSelected = viewModel::onEventSelected
        // Navigation waits for saveEvent to call back with the next route, so nothing moves until
        // the view model decides.
        val onContinue = {
            viewModel.saveEvent { navController.navigate(it) }
        }
        // popBackStack returns a Boolean; the trailing Unit keeps this lambda typed as () -> Unit.
        val onBack = {
            viewModel.trackBackToFamilySetup()
            navController.popBackStack()
            Unit
        }
        val onSkip = {
            viewModel.trackSkipEvent()
            finishOnboarding(FinishOnboardingEvent.GoToCalendar)
        }
        OnboardingEventsScreen(
            state = state,
            onEventSelected = onEventSelected,
            onContinue = onContinue,
            onBack = onBack,
            onSkip = onSkip,
        )
    }
}
