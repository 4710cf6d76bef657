/*
 * Builds the NavHost content for the family-member intro step. memberIntroContent wraps the shared
 * OnboardingState and NavHostController in one FamilyMemberIntroDestination and returns a lambda
 * that calls it for each back stack entry. The screen gets the state's account creator and, when
 * it asks for the first name, pushes the MemberName route.
 */
package com.cyrazo.android.onboarding

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.cyrazo.android.onboarding.familymember.intro.FamilyMemberIntroScreen

private class FamilyMemberIntroDestination(
    private val onboardingState: OnboardingState,
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        FamilyMemberIntroScreen(
            accountCreator = onboardingState.accountCreator,
            navigateToFirstName = { navController.navigate(route = OnboardingScreenType.MemberName) }
        )
    }
}

/**
 * The content of this step for the onboarding NavHost.
 */
internal fun memberIntroContent(
    state: OnboardingState,
    navController: NavHostController
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit {
    // Created once per call, so every composition of this step reuses the state and controller
    // captured here.
    val destination = FamilyMemberIntroDestination(state, navController)
    // The lambda's receiver is the AnimatedContentScope the NavHost supplies, passed on with the
    // entry.
    return { entry -> destination(this, entry) }
}
