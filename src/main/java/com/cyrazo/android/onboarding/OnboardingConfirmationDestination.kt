/*
 * Builds the account holder's confirmation step. Each composition gets a Hilt
 * OnboardingConfirmationViewModel and shows its confirmationFlow. When the OnboardingState key
 * changes, the model is reloaded with the colours and the CreatorConfirmation arguments decoded
 * from the back stack entry. On exit, the exit is tracked and a FinishAccountHolder event goes to
 * the caller's finishOnboarding.
 */
package com.cyrazo.android.onboarding

import android.os.Bundle

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavBackStackEntry
import androidx.navigation.serialization.decodeArguments

import com.cyrazo.android.onboarding.accountholder.confirmation.OnboardingConfirmationViewModel
import com.cyrazo.android.onboarding.accountholder.confirmation.views.OnboardingConfirmationScreen
import com.cyrazo.android.onboarding.shared.FinishOnboardingEvent

private class OnboardingConfirmationDestination(
    private val onboardingState: OnboardingState,
    private val finishOnboarding: (FinishOnboardingEvent) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        val viewModel = hiltViewModel<OnboardingConfirmationViewModel>()
        // Collection runs only while the lifecycle is at least STARTED, so state shows the latest
        // value after a resume.
        val state by viewModel.confirmationFlow.collectAsStateWithLifecycle()
        // Keyed on onboardingState, so the reload runs on first composition and again only when
        // that key changes, not on every recomposition.
        LaunchedEffect(onboardingState) {
            // The route's serializer decodes the entry's Bundle against the destination's declared
            // NavTypes. A missing Bundle is replaced by an empty one, so decoding still runs.
            viewModel.refreshData(
                colors = onboardingState.colors,
                confirmation = OnboardingScreenType.CreatorConfirmation.serializer().decodeArguments(
                    backStackEntry.arguments ?: Bundle(),
                    backStackEntry.destination.arguments.mapValues { it.value.type }
                )
            )
        }
        // The exit is tracked before the finish event is sent. goToEdit goes to both, while
        // newEventStartTime goes only to the event.
        val onExit: (Long, Boolean) -> Unit = { newEventStartTime, goToEdit ->
            viewModel.trackExit(goToEdit)
            finishOnboarding(
                FinishOnboardingEvent.FinishAccountHolder(
                    newEventStartTime = newEventStartTime,
                    goToEdit = goToEdit
                )
            )
        }
        OnboardingConfirmationScreen(
            confirmationState = state,
            finishOnboarding = onExit
        )
    }
}

/**
 * The content of this step for the onboarding NavHost.
 */
internal fun creatorConfirmationContent(
    state: OnboardingState,
    finishOnboarding: (FinishOnboardingEvent) -> Unit
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit {
    val destination = OnboardingConfirmationDestination(state, finishOnboarding)
    return { entry -> destination(this, entry) }
}
