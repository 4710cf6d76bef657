package com.cyrazo.android.home.mealplanner

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.navigation.NavHostController
import androidx.navigation.compose.rememberNavController

import com.cyrazo.android.R
import com.cyrazo.android.compose.components.CoziLoading
import com.cyrazo.android.compose.components.CoziTopAppBar
import com.cyrazo.android.compose.ui.theme.AppTheme
import com.cyrazo.android.compose.ui.theme.MealPlanningScreenBackground
import com.cyrazo.android.home.mealplanner.screen.shared.NetworkState
import com.cyrazo.android.home.mealplanner.screen.shared.TopBarState

/**
 * Keys for values handed between meal planner screens; declared here but not read in this file.
 */
private const val SAVE_TYPE_ON_EDIT_SCREEN = "SAVE_TYPE_ON_EDIT_SCREEN"
private const val BOX_ID_OF_NEW_RECIPE = "BOX_ID_OF_NEW_RECIPE"
private const val COUNT_OF_SAVED_RECIPES_ON_EDIT_SCREEN = "COUNT_OF_SAVED_RECIPES_ON_EDIT_SCREEN"

@Composable
fun MealPlannerMainScreen(
    networkState: NetworkState,
    topBarState: TopBarState,
    seenIntroScreen: () -> Boolean,
    onDestinationChanged: (screen: MealPlannerScreen, leftActionText: String?, titleText: String?, rightActionText: String?, leftAction: () -> Unit, rightAction: () -> Unit) -> Unit,
    leaveMealPlanner: () -> Unit,
    goToRecipes: () -> Unit,
    notifyParentToLoad: (isLoading: Boolean) -> Unit
) {
    AppTheme {
        // The navigation controller is remembered here so it survives recomposition and is shared
        // by every destination in the main content.
        val navController: NavHostController = rememberNavController()
        // Button labels are resolved once in composable scope and passed down as plain strings.
        val cancel = stringResource(R.string.button_cancel)
        val save = stringResource(R.string.button_save)
        val back = stringResource(R.string.back)
        val emptyStateButton = stringResource(R.string.meal_planner_edit_empty_state_button)
        Row(modifier = Modifier, horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            // The loading overlay shows only when a request is in flight and the state also asks
            // for it to be shown, so a background load can stay silent.
            CoziLoading(
                modifier = Modifier.background(color = MealPlanningScreenBackground),
                isLoading = networkState.isLoading && networkState.showLoading
            )
            // The Row keeps the loading overlay and the Scaffold side by side, starting from the
            // top-left corner.
            Scaffold(topBar = {
                if (topBarState.showTopBar) {
                    // The top bar is drawn entirely from TopBarState, so destinations change it
                    // through onDestinationChanged rather than by building their own bar.
                    CoziTopAppBar(
                        modifier = Modifier.background(color = MealPlanningScreenBackground),
                        leftAction = topBarState.leftAction,
                        rightAction = topBarState.rightAction,
                        rightActionText = topBarState.rightActionText,
                        leftActionText = topBarState.leftActionText,
                        titleText = topBarState.titleText,
                        content = {
                            if (topBarState.titleText == null) {
                                // Fallback title used only when the top bar state supplies no
                                // title text.
                                MealPlannerBetaTitle(
                                    fontWeight = FontWeight.Normal,
                                    textSize = R.dimen.text_size_17
                                )
                            }
                        }
                    )
                }
            }, content = mealPlannerMainContent(
                topBarState,
                navController,
                onDestinationChanged,
                seenIntroScreen,
                goToRecipes,
                back,
                leaveMealPlanner,
                notifyParentToLoad,
                networkState,
                cancel,
                emptyStateButton,
                save
            ))
        }
    }
}

@Preview
@Composable
fun PreviewMealPlannerMainScreen() {
    // Preview with default states and no-op callbacks; the intro counts as seen.
    MealPlannerMainScreen(
        networkState = NetworkState(),
        topBarState = TopBarState(),
        seenIntroScreen = remember { { true } },
        onDestinationChanged = remember { { _, _, _, _, _, _ -> } },
        leaveMealPlanner = remember { {} },
        goToRecipes = remember { {} },
        notifyParentToLoad = remember { { _ -> } },
    )
}
