/*
 * Shows the meal planner's landing screen as a navigation destination. On each composition it
 * reports the Landing screen to the host with no texts and empty actions, then shows
 * RecipesLandingScreen with a navigate callback and goToRecipes.
 */
package com.cyrazo.android.home.mealplanner

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.cyrazo.android.home.mealplanner.screen.landing.RecipesLandingScreen

internal class LandingDestination(
    private val onDestinationChanged: (screen: MealPlannerScreen, leftActionText: String?, titleText: String?, rightActionText: String?, leftAction: () -> Unit, rightAction: () -> Unit) -> Unit,
    private val navController: NavHostController,
    private val seenIntroScreen: () -> Boolean,
    private val goToRecipes: () -> Unit
) {
    @Composable
    operator fun invoke(scope: AnimatedContentScope, entry: NavBackStackEntry) {
        // The empty actions are remembered, so every recomposition passes the same lambda
        // instances.
        onDestinationChanged(
            MealPlannerScreen.Landing,
            null,
            null,
            null,
            remember { {} },
            remember { {} })
        // Skip the intro once the user has already seen it
        val gotIt = remember(navController, seenIntroScreen) {
            {
                // seenIntroScreen is called when the callback runs, not when it is built, so the
                // latest answer picks Week or Intro.
                navController.navigate(if (seenIntroScreen()) MealPlannerScreen.Week else MealPlannerScreen.Intro)
            }
        }
        RecipesLandingScreen(gotIt, goToRecipes)
    }
}
