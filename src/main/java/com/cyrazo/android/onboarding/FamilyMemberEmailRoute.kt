/*
 * Builds the onboarding step where a family member confirms their email. memberEmailContent wraps
 * a FamilyMemberEmailRoute in a NavHost content lambda. On each composition the route gets a Hilt
 * view model, seeds it with the signed-in user's email, and passes its state and callbacks to
 * FamilyMemberEmailScreen.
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
import com.cyrazo.android.onboarding.familymember.email.EmailUpdateEvent
import com.cyrazo.android.onboarding.familymember.email.FamilyMemberEmailScreen
import com.cyrazo.android.onboarding.familymember.email.FamilyMemberEmailViewModel
import com.cyrazo.android.onboarding.shared.FinishOnboardingEvent

internal class FamilyMemberEmailRoute(
    private val onboardingState: OnboardingState,
    private val navController: NavHostController,
    private val finishOnboarding: (FinishOnboardingEvent) -> Unit,
) {
    @Composable
    @Suppress("UNUSED_PARAMETER")
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        val model = hiltViewModel<FamilyMemberEmailViewModel>()

        val state = model.emailFlow.collectAsStateWithLifecycle()

        // Keyed on signedInUser, so the email field is seeded on first composition and again only
        // when that value changes, not on every recomposition.
        LaunchedEffect(onboardingState.signedInUser) {
            model.updateState(EmailUpdateEvent.EmailEvent(onboardingState.signedInUser.email))
        }

        // Remembered callbacks keep one instance across recompositions and are rebuilt only when a
        // key changes.
        val onEmailUpdate = remember(model) { model::updateState }

        // Ends with Unit so the lambda yields Unit rather than the Boolean returned by
        // popBackStack.
        val onBack: () -> Unit = remember(navController) { { navController.popBackStack(); Unit } }

        val onClick: () -> Unit = remember(model, onboardingState, finishOnboarding, navController) {
            {
                // The trailing lambda picks the next step: when hasEvents is true, onboarding
                // finishes with GoToConfirmation; otherwise it navigates to MemberNextStep.
                model.uploadEmailIfChanged(originalMemberState = onboardingState.signedInUser) {
                    if (onboardingState.hasEvents)
                        finishOnboarding(FinishOnboardingEvent.GoToConfirmation)
                    else
                        navController.navigate(OnboardingScreenType.MemberNextStep)
                }
            }
        }

        FamilyMemberEmailScreen(
            emailScreenUIState = state.value,
            updateState = onEmailUpdate,
            goBack = onBack,
            completeSetup = onClick,
        )
    }
}

/**
 * The content of this step for the onboarding NavHost.
 */
internal fun memberEmailContent(
    state: OnboardingState,
    navController: NavHostController,
    finishOnboarding: (FinishOnboardingEvent) -> Unit
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit {
    val destination = FamilyMemberEmailRoute(state, navController, finishOnboarding)
    // The lambda forwards its AnimatedContentScope receiver as scope to the one route created per
    // call.
    return { entry -> destination(this, entry) }
}
