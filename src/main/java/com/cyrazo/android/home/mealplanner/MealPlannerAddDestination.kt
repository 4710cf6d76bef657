/*
 * Renders the meal planner's add-recipe screen inside navigation and wires its toolbar actions.
 * Each composition gets a Hilt view model and reports the Add screen, the texts, and the save and
 * cancel callbacks upward through onDestinationChanged. It then collects the view model's scratch,
 * URL and tab flows into the state passed to AddScreen. Edits go straight to view model update
 * methods. Saving, cancelling and leaving pop the back stack, and the meal planner is left only
 * when nothing can be popped.
 */
package com.cyrazo.android.home.mealplanner

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.cyrazo.android.data.RecipeProvider
import com.cyrazo.android.home.mealplanner.screen.add.MealPlannerAddViewModel
import com.cyrazo.android.home.mealplanner.screen.add.view.AddScreen

internal class MealPlannerAddDestination(
    private val onDestinationChanged: (
        currentScreen: MealPlannerScreen,
        cancelText: String,
        newRecipeText: String,
        saveText: String,
        onSaveClicked: () -> Unit,
        onCancelClicked: () -> Unit,
    ) -> Unit,
    private val cancelText: String,
    private val newRecipeText: String,
    private val saveText: String,
    private val notifyParentToLoad: (Boolean) -> Unit,
    private val navController: NavHostController,
    private val leaveMealPlanner: () -> Unit,
) {
    @Composable
    operator fun invoke(animatedContentScope: AnimatedContentScope, backStackEntry: NavBackStackEntry) {
        val vm: MealPlannerAddViewModel = hiltViewModel()
        val context = LocalContext.current
        // Remembered on its inputs so the same lambda reaches onDestinationChanged across
        // recompositions. vm.onSaveClicked gets notifyParentToLoad and a completion callback with
        // a box id; an empty id keeps the screen open.
        val onSave = remember(vm, notifyParentToLoad, context, navController) {
            {
                vm.onSaveClicked(notifyParentToLoad) { recipeBoxId ->
                    if (recipeBoxId.isNotEmpty()) {
                        // Order is refresh, store the id, then pop. With no previous entry the
                        // safe calls skip storing the id, but popBackStack still runs.
                        RecipeProvider.getInstance(context).refresh()

                        // Hand the box id of the new recipe back to the previous screen
                        navController.previousBackStackEntry?.savedStateHandle?.set("BOX_ID_OF_NEW_RECIPE", recipeBoxId)
                        navController.popBackStack()
                    }
                }
            }
        }
        val onCancel = remember(vm, navController, leaveMealPlanner) {
            {
                // When canCancel returns false this click does nothing here. popBackStack returns
                // false when there is no entry to return to, and only then is the whole meal
                // planner left.
                if (vm.canCancel()) {
                    if (!navController.popBackStack()) {
                        leaveMealPlanner()
                    }
                }
            }
        }
        // Runs on every recomposition, so the parent receives the callbacks again each time. The
        // remembered lambdas keep them the same instances.
        onDestinationChanged(
            MealPlannerScreen.Add,
            cancelText,
            newRecipeText,
            saveText,
            onSave,
            onCancel,
        )

        // These collect only while the lifecycle is at least STARTED, and reading value below
        // recomposes on each new emission.
        val scratchState = vm.scratchFlow.collectAsStateWithLifecycle()
        val urlState = vm.urlFlow.collectAsStateWithLifecycle()
        val tab = vm.tabFlow.collectAsStateWithLifecycle()

        // Each forwarder is remembered on vm, so AddScreen receives stable lambdas rather than new
        // ones per recomposition.
        val onNameChanged = remember(vm) { { name: String -> vm.updateNameForScratch(name) } }
        val onIngredientChanged = remember(vm) { { ingredient: String, position: Int -> vm.updateIngredientForScratch(ingredient, position) } }
        val onIngredientRemoved = remember(vm) { { position: Int -> vm.removeIngredientForScratch(position) } }
        val onPreparationChanged = remember(vm) { { preparationTime: String -> vm.updatePreparationsForScratch(preparationTime) } }
        val onUrlChanged = remember(vm) { { url: String -> vm.updateForUrl(url) } }
        val onTabChanged = remember(vm) { { index: Int -> vm.updateTab(index) } }
        val onShowTutorial = remember(vm) { { vm.showTutorial() } }
        val onDismissCancelWarning = remember(vm) { { vm.dismissCancelWarning() } }
        val onDismissSaveError = remember(vm) { { vm.dismissSaveError() } }
        // Same navigation as cancel but without the canCancel check.
        val onLeave = remember(navController, leaveMealPlanner) { { if (!navController.popBackStack()) leaveMealPlanner() } }
        AddScreen(
            scratchState = scratchState.value,
            urlState = urlState.value,
            selectedTabIndex = tab.value,
            updateNameForNewRecipe = onNameChanged,
            updateIngredientForNewRecipe = onIngredientChanged,
            removeIngredientForNewRecipe = onIngredientRemoved,
            updatePreparationsForNewRecipe = onPreparationChanged,
            updateUrlForNewRecipe = onUrlChanged,
            updateTabForNewRecipe = onTabChanged,
            showTutorial = onShowTutorial,
            dismissCancelDialog = onDismissCancelWarning,
            dismissErrorSnackBar = onDismissSaveError,
            navigateBack = onLeave,
        )
    }
}
