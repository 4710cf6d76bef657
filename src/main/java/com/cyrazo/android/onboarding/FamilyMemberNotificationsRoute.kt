/*
 * Builds an onboarding step for a family member. memberNextStepContent wraps a
 * FamilyMemberNotificationsRoute in a NavHost content lambda. On each composition the route gets a
 * Hilt view model, collects its notifications state with lifecycle awareness, and passes it to
 * FamilyMemberNextScreen along with the signed-in user.
 */
package com.cyrazo.android.onboarding

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavBackStackEntry
import com.cyrazo.android.onboarding.familymember.next.FamilyMemberNextScreen
import com.cyrazo.android.onboarding.familymember.sheet.FamilyMemberNotificationsViewModel
import com.cyrazo.android.onboarding.shared.FinishOnboardingEvent

internal class FamilyMemberNotificationsRoute(
    private val onboardingState: OnboardingState,
    private val finishOnboarding: (FinishOnboardingEvent) -> Unit,
) {
    @Composable
    @Suppress("UNUSED_PARAMETER")
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {

        val model = hiltViewModel<FamilyMemberNotificationsViewModel>()

        val state = model.notificationsFlow.collectAsStateWithLifecycle()

        val member = onboardingState.signedInUser
        // Method references are remembered per view model, so the screen gets the same callback
        // instances across recompositions.
        val onUpdate = remember(model) { model::updateState }
        val onRefresh = remember(model) { model::refresh }

        // finishOnboarding goes to the screen unchanged as updateNextState, so the screen chooses
        // which FinishOnboardingEvent to send; showNotificationsSheet calls the view model's
        // refresh.
        FamilyMemberNextScreen(
            signedInUser = member,
            updateNextState = finishOnboarding,
            notificationsSheetUIState = state.value,
            updateNotificationsState = onUpdate,
            showNotificationsSheet = onRefresh
        )
    }
}

/**
 * The content of this step for the onboarding NavHost.
 */
internal fun memberNextStepContent(
    state: OnboardingState,
    finishOnboarding: (FinishOnboardingEvent) -> Unit
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit {
    val destination = FamilyMemberNotificationsRoute(state, finishOnboarding)
    return { entry -> destination(this, entry) }
}
