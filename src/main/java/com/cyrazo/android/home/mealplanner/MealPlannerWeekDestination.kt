/*
 * Shows the weekly meal plan destination, wiring WeekScreen to a Hilt-provided WeekViewModel. On
 * each composition it reports Week to the host, with backText as the toolbar title and a back
 * action. It also takes one-shot results left in the saved state by the edit screen. It then
 * renders WeekScreen from weekUIState and routes screen events to the view model or to
 * notifyParentToLoad.
 */
package com.cyrazo.android.home.mealplanner

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.cyrazo.android.home.mealplanner.screen.shared.NetworkState
import com.cyrazo.android.home.mealplanner.screen.week.WeekScreen
import com.cyrazo.android.home.mealplanner.screen.week.WeekViewModel
import com.cyrazo.data.model.recipes.RecipeEntity

class MealPlannerWeekDestination(
    private val onDestinationChanged: (
        screen: MealPlannerScreen,
        toolbarTitle: String?,
        toolbarTitleResource: String?,
        toolbarSubtitle: String?,
        onStart: () -> Unit,
        onBack: () -> Unit,
    ) -> Unit,
    private val backText: String,
    private val navController: NavHostController,
    private val leaveMealPlanner: () -> Unit,
    private val notifyParentToLoad: (Boolean) -> Unit,
    private val networkState: NetworkState,
) {

    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        it: NavBackStackEntry
    ) {
        val onBack = remember(navController, leaveMealPlanner) {
            {
                // popBackStack returns false when nothing could be popped, and in that case the
                // whole meal planner is left instead.
                if (!navController.popBackStack()) {
                    leaveMealPlanner()
                }
            }
        }
        // Only the title and back action are set here; the subtitle and title resource stay null.
        onDestinationChanged(
            MealPlannerScreen.Week,
            backText,
            null,
            null,
            {},
            onBack,
        )

        // Uses the current ViewModelStoreOwner, which inside a NavHost is this destination's back
        // stack entry.
        val myViewModel = hiltViewModel<WeekViewModel>()
        // Collection only runs while the lifecycle is at least STARTED.
        val state by myViewModel.weekUIState.collectAsStateWithLifecycle()

        // Results handed back by the edit screen; removed so they are only applied once.
        val countOfSavedRecipeOnEditScreen: Int? =
            navController.currentBackStackEntry?.savedStateHandle?.remove<Int>("COUNT_OF_SAVED_RECIPES_ON_EDIT_SCREEN")
        val saveTypeOnEditScreen: Int? =
            navController.currentBackStackEntry?.savedStateHandle?.remove<Int>("SAVE_TYPE_ON_EDIT_SCREEN")

        // Both keys are removed above whatever happens here, so a result with only one of the two
        // values is dropped without reaching the view model.
        if (countOfSavedRecipeOnEditScreen != null && saveTypeOnEditScreen != null) {
            myViewModel.onSavedRecipes(countOfSavedRecipeOnEditScreen, saveTypeOnEditScreen)
        }

        WeekScreen(
            state,
            remember(myViewModel, navController) {
                { date: Int ->
                    myViewModel.setSelectedDate(date)
                    // The date is stored in the view model before Edit is pushed on top of Week.
                    navController.navigate(MealPlannerScreen.Edit)
                }
            },
            remember(myViewModel, notifyParentToLoad) {
                {
                    // The Boolean passed to onSwitchWeek is the only difference between this
                    // callback and the next one.
                    myViewModel.onSwitchWeek(false, notifyParentToLoad)
                }
            },
            remember(myViewModel, notifyParentToLoad) {
                {
                    myViewModel.onSwitchWeek(true, notifyParentToLoad)
                }
            },
            remember(myViewModel) {
                {
                    myViewModel.dismissToast()
                }
            },
            remember(myViewModel, notifyParentToLoad) {
                {
                    // notifyParentToLoad is passed through so the view model can switch the
                    // parent's loading indicator.
                    myViewModel.loadEventsOnDate(notifyParentToLoad)
                }
            },
            remember(myViewModel) {
                { recipeEntity: RecipeEntity ->
                    myViewModel.showRecipeDetails(recipeEntity)
                }
            },
            remember(myViewModel) {
                {
                    myViewModel.dismissRecipeDetails()
                }
            },
            remember(notifyParentToLoad) {
                { shouldLoad: Boolean ->
                    notifyParentToLoad(shouldLoad)
                }
            },
            networkState,
            refreshState = remember(myViewModel, networkState) {
                {
                    // networkState.hasErrors is read each time the callback runs, not when it is
                    // created.
                    myViewModel.onDataDownloaded(networkState.hasErrors)
                }
            }
        )
    }
}
