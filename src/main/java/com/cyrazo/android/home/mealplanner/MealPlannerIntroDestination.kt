/*
 * Shows the meal planner intro as a navigation destination. On each composition it first reports
 * the Intro screen to the host through onDestinationChanged, with no titles and no-op start and
 * back actions. It then renders IntroScreen with a start action that opens Week.
 */
package com.cyrazo.android.home.mealplanner

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.NavOptions
import com.cyrazo.android.home.mealplanner.screen.intro.IntroScreen

class MealPlannerIntroDestination(
    private val onDestinationChanged: (
        screen: MealPlannerScreen,
        toolbarTitle: String?,
        toolbarTitleResource: String?,
        toolbarSubtitle: String?,
        onStart: () -> Unit,
        onBack: () -> Unit,
    ) -> Unit,
    private val navController: NavHostController,
) {

    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        it: NavBackStackEntry
    ) {
        onDestinationChanged(
            MealPlannerScreen.Intro,
            null,
            null,
            null,
            {},
            {},
        )
        IntroScreen(
            remember(navController) {
                {
                    // With inclusive set to false, entries above Landing are popped and Landing
                    // itself is kept before Week is pushed.
                    navController.navigate(
                        MealPlannerScreen.Week,
                        NavOptions.Builder()
                            .setPopUpTo(MealPlannerScreen.Landing, false)
                            .build()
                    )
                }
            }
        )
    }
}
