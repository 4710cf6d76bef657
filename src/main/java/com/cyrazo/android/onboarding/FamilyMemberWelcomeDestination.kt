/*
 * Builds the NavHost content for the family-member welcome step. memberWelcomeContent wraps the
 * shared OnboardingState and NavHostController in one FamilyMemberWelcomeDestination and returns a
 * lambda that calls it for each back stack entry. The screen greets the user by the state's
 * signed-in name and then pushes the MemberIntro route.
 */
package com.cyrazo.android.onboarding

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.cyrazo.android.onboarding.familymember.welcome.FamilyMemberWelcomeScreen

private class FamilyMemberWelcomeDestination(
    private val onboardingState: OnboardingState,
    private val navController: NavHostController
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        // The signed-in user's name is passed as the new user's name, and continuing goes to the
        // step built by memberIntroContent.
        FamilyMemberWelcomeScreen(
            nameOfNewUser = onboardingState.nameOfSignedInUser,
            navigateToIntro = { navController.navigate(route = OnboardingScreenType.MemberIntro) }
        )
    }
}

/**
 * The content of this step for the onboarding NavHost.
 */
internal fun memberWelcomeContent(
    state: OnboardingState,
    navController: NavHostController
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit {
    val destination = FamilyMemberWelcomeDestination(state, navController)
    return { entry -> destination(this, entry) }
}
