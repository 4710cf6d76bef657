package com.cyrazo.android.home.mealplanner

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable

import com.cyrazo.android.compose.ui.theme.MealPlanningScreenBackground
import com.cyrazo.android.home.mealplanner.screen.shared.NetworkState
import com.cyrazo.android.home.mealplanner.screen.shared.TopBarState

/**
 * Each destination takes its own subset of these callbacks and labels, so they are all passed
 * through here instead of being grouped.
 */
@Suppress("LongParameterList")
@Composable
internal fun MealPlannerMainScreenContent(
    paddingValues: PaddingValues,
    topBarState: TopBarState,
    navController: NavHostController,
    onDestinationChanged: (MealPlannerScreen, String?, String?, String?, () -> Unit, () -> Unit) -> Unit,
    seenIntroScreen: () -> Boolean,
    goToRecipes: () -> Unit,
    backText: String,
    leaveMealPlanner: () -> Unit,
    notifyParentToLoad: (Boolean) -> Unit,
    networkState: NetworkState,
    cancelText: String,
    newRecipeText: String,
    saveText: String
) {
    // Only keep the scaffold's top inset when the top bar is visible
    val contentPadding = if (topBarState.showTopBar) {
        // Only the top inset is kept. Bottom and side insets from the scaffold are dropped even
        // when the bar is shown.
        PaddingValues(top = paddingValues.calculateTopPadding())
    } else {
        // With the top bar hidden, content starts at the very top edge.
        PaddingValues(0.dp)
    }
    val modifier = Modifier
        .padding(contentPadding)
        .background(MealPlanningScreenBackground)

    // The graph builder is remembered against every value it captures. If a new value is passed
    // in, the graph is rebuilt. If a captured value is left out of the key list, destinations keep
    // using the old one.
    NavHost(
        navController = navController,
        startDestination = MealPlannerScreen.Landing,
        modifier = modifier,
        builder = remember<NavGraphBuilder.() -> Unit>(
            onDestinationChanged,
            navController,
            seenIntroScreen,
            goToRecipes,
            backText,
            leaveMealPlanner,
            notifyParentToLoad,
            networkState,
            cancelText,
            newRecipeText,
            saveText
        ) {
            {
                // Landing is the start destination. It receives seenIntroScreen, which makes it
                // the place where the choice between Intro and the rest of the flow can be made.
                composable<MealPlannerScreen.Landing> {
                    MealPlannerLandingDestination(
                        onDestinationChanged,
                        navController,
                        seenIntroScreen,
                        goToRecipes
                    )
                }
                composable<MealPlannerScreen.Intro> {
                    MealPlannerIntroDestination(
                        onDestinationChanged,
                        navController
                    )
                }
                composable<MealPlannerScreen.Week> {
                    MealPlannerWeekDestination(
                        onDestinationChanged,
                        backText,
                        navController,
                        leaveMealPlanner,
                        notifyParentToLoad,
                        networkState
                    )
                }
                // Edit gets exactly the same inputs as Week. If one of them changes, check the
                // other.
                composable<MealPlannerScreen.Edit> {
                    MealPlannerEditDestination(
                        onDestinationChanged,
                        backText,
                        navController,
                        leaveMealPlanner,
                        notifyParentToLoad,
                        networkState
                    )
                }
                // Add is the only destination given the cancel, new-recipe and save labels.
                composable<MealPlannerScreen.Add> {
                    MealPlannerAddDestination(
                        onDestinationChanged,
                        cancelText,
                        newRecipeText,
                        saveText,
                        notifyParentToLoad,
                        navController,
                        leaveMealPlanner
                    )
                }
            }
        }
    )
}
