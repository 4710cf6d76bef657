/*
 * Builds the account holder's event step. The destination gets a Hilt OnboardingEventsViewModel
 * and shows its eventFlow. When the OnboardingState key changes, it loads the model with the
 * members, account colour index, colours and teaser flag from earlier steps. Screen edits go
 * straight to the caller's onEventsScreenUpdate. Continuing saves the event and navigates to the
 * route the model supplies, back pops to the previous step, and skip sends GoToCalendar to
 * finishOnboarding.
 */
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
import com.cyrazo.android.onboarding.accountholder.events.EventsScreenUpdate
import com.cyrazo.android.onboarding.accountholder.events.OnboardingEventsViewModel
import com.cyrazo.android.onboarding.shared.FinishOnboardingEvent

private class OnboardingEventsDestination(
    private val onboardingState: OnboardingState,
    private val navController: NavHostController,
    private val finishOnboarding: (FinishOnboardingEvent) -> Unit,
    private val onEventsScreenUpdate: (EventsScreenUpdate) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        val viewModel = hiltViewModel<OnboardingEventsViewModel>()
        val state by viewModel.eventFlow.collectAsStateWithLifecycle()
        // Restarts only when onboardingState changes, so recompositions do not reload the model.
        LaunchedEffect(onboardingState) {
            OnboardingEventsEffect(viewModel, onboardingState)
        }
        // The view model chooses the next route. Navigation happens only if saveEvent invokes this
        // callback with it.
        val onContinue = {
            viewModel.saveEvent { navController.navigate(it) }
        }
        // The trailing Unit gives the lambda type () -> Unit instead of returning popBackStack's
        // Boolean.
        val onBack = {
            viewModel.trackBackToFamilySetup()
            navController.popBackStack()
            Unit
        }
        // Tracks the skip, then leaves onboarding for the calendar without calling saveEvent.
        val onSkip = {
            viewModel.trackSkipEvent()
            finishOnboarding(FinishOnboardingEvent.GoToCalendar)
        }
        // Screen edits are not handled here; they are forwarded unchanged to the caller's
        // onEventsScreenUpdate.
        OnboardingEventsScreen(
            eventState = state,
            update = onEventsScreenUpdate,
            saveEvent = onContinue,
            navigateToFamily = onBack,
            skipOnboarding = onSkip,
        )
    }
}

/**
 * The content of this step for the onboarding NavHost.
 */
internal fun creatorEventContent(
    state: OnboardingState,
    navController: NavHostController,
    finishOnboarding: (FinishOnboardingEvent) -> Unit,
    onEventsScreenUpdate: (EventsScreenUpdate) -> Unit
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit {
    val destination = OnboardingEventsDestination(state, navController, finishOnboarding, onEventsScreenUpdate)
    return { entry -> destination(this, entry) }
}

/**
 * Loads the event step with the members, colours and teaser setting gathered in the earlier
 * steps.
 */
private fun OnboardingEventsEffect(
    viewModel: OnboardingEventsViewModel,
    onboardingState: OnboardingState,
) {
    // A plain, non-suspending call, so the LaunchedEffect block that invokes it makes one refresh
    // per key change, with arguments in the order members, colour index, colours, teaser flag.
    viewModel.refreshData(
        onboardingState.members,
        onboardingState.accountColorIdx,
        onboardingState.colors,
        onboardingState.suppress30DayTeaser
    )
}
