/*
 * Sets up the meal planner's edit screen: it gets a Hilt view model, tells the parent about the
 * destination and its close handler, collects the view model's state flows and hands them to
 * EditScreen with remembered callbacks. Results move between back stack entries through saved
 * state handles. A new recipe's box id is removed from the current entry, so it is handled once
 * and not on the next recomposition. On save, the save type and count are written to the previous
 * entry before popping back to it.
 */
package com.cyrazo.android.home.mealplanner

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import com.cyrazo.android.data.RecipeProvider
import com.cyrazo.android.home.mealplanner.screen.edit.EditScreen
import com.cyrazo.android.home.mealplanner.screen.edit.MealPlannerEditViewModel
import com.cyrazo.android.home.mealplanner.screen.edit.state.AnimateScrollState
import com.cyrazo.android.home.mealplanner.screen.edit.state.EditionState
import com.cyrazo.android.home.mealplanner.screen.edit.state.ListOfPills
import com.cyrazo.android.home.mealplanner.screen.edit.state.ListOfRecipes
import com.cyrazo.android.home.mealplanner.screen.edit.state.SearchRecipeState
import com.cyrazo.android.home.mealplanner.screen.shared.NetworkState
import com.cyrazo.data.model.recipes.RecipeEntity
import com.cyrazo.data.repository.recipes.state.RecipeState
import com.newrelic.agent.android.instrumentation.androidx.navigation.NavigationController

/**
 * Because onDestinationChanged and the saved-state read run directly in composition, they repeat
 * on every recomposition of this function.
 */
@Composable
internal fun EditDestinationContent(
    onDestinationChanged: (
        MealPlannerScreen, String, String,
        String?,
        () -> Unit, () -> Unit
    ) -> Unit,
    backText: String,
    navController: NavHostController,
    leaveMealPlanner: () -> Unit,
    notifyParentToLoad: (Boolean) -> Unit,
    networkState: NetworkState,
) {

    val viewModel: MealPlannerEditViewModel = hiltViewModel()
    val context = LocalContext.current

    val editText = viewModel.getTitle()
    // With no keys, remember keeps one empty lambda for the composable's lifetime, so the parent
    // always receives the same instance.
    val onBackPressed: () -> Unit = remember {
        {
            // Do nothing
        }
    }
    val onClosePressed: () -> Unit =
        remember(navController, leaveMealPlanner) {
            {
                run {
                    // The boolean result decides the exit path: when the pop reports false,
                    // nothing was popped and the whole meal planner is left instead.
                    val hasBackStack = NavigationController.popBackStack(navController)
                    if (!hasBackStack) {
                        leaveMealPlanner()
                    }
                }
            }
        }

    // The subtitle argument is null here, and the two handlers are passed as back and close in
    // that order.
    onDestinationChanged(
        MealPlannerScreen.Edit, backText, editText, null, onBackPressed, onClosePressed
    )

    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so
    // updates pause while the screen is in the background.
    val listOfPillsState = viewModel.listOfPillsState.collectAsStateWithLifecycle()
    val searchRecipeState = viewModel.searchState.collectAsStateWithLifecycle()
    val listOfRecipesState = viewModel.listOfRecipesState.collectAsStateWithLifecycle()
    val editionState = viewModel.editionState.collectAsStateWithLifecycle()
    val scrollState = viewModel.animateScrollState.collectAsStateWithLifecycle()
    val recipeDetailsState = viewModel.detailsState.collectAsStateWithLifecycle()

    // Consume the box id of a recipe that was just created on the Add screen
    navController.currentBackStackEntry
        ?.savedStateHandle?.remove<String>("BOX_ID_OF_NEW_RECIPE")
        ?.let { newRecipeBoxId -> viewModel.onNewRecipeSaved(newRecipeBoxId) }

    // The `by` delegates read each State's value here in composition, so a new emission recomposes
    // this function with fresh values.
    val listOfPills: ListOfPills by listOfPillsState
    val searchRecipe: SearchRecipeState by searchRecipeState
    val listOfRecipes: ListOfRecipes by listOfRecipesState
    val recipeDetails: RecipeEntity? by recipeDetailsState

    // Keying on the view model rebuilds the lambda only when the instance changes, which keeps
    // EditScreen's callback parameters stable across recompositions.
    val onPillClick: (Int) -> Unit = remember(viewModel) {
        { index -> viewModel.navigateToPill(index) }
    }
    val onSearchValueUpdate: (String) -> Unit = remember(viewModel) {
        { newValue -> viewModel.onSearchChanged(newValue) }
    }
    val onRecipeClick: (RecipeState) -> Unit = remember(viewModel) {
        { recipeClicked -> viewModel.updateRecipeSelected(recipeClicked) }
    }
    val onAddRecipeClick: () -> Unit = remember(viewModel, navController) {
        {
            // The tracking call runs before navigation, so the start event is recorded even if
            // navigation moves the screen off.
            viewModel.trackMealPlannerNewRecipeAddStarted()
            navController.navigate(MealPlannerScreen.Add)
        }
    }
    val onMealAddErrorClose: () -> Unit = remember(viewModel) {
        { viewModel.dismissSaveError() }
    }
    val onViewRecipeClick: (String) -> Unit = remember(viewModel) {
        { reeBoxId -> viewModel.showRecipeDetails(reeBoxId) }
    }
    val onDismissRecipeDetails: () -> Unit = remember(viewModel) {
        { viewModel.dismissRecipeDetails() }
    }
    val onCloseAddedNotification: () -> Unit = remember(viewModel) {
        { viewModel.dismissAddNotification() }
    }

    val editionStateValue: EditionState by editionState
    val animateScrollStateValue: AnimateScrollState by scrollState

    val updateBottomSpacer: (Int) -> Unit = remember(viewModel) {
        { sizePx -> viewModel.updateBottomSpacer(sizePx) }
    }

    // context and navController are keys because the save callback captures them, and a stale
    // capture would refresh or navigate with old objects.
    val onSaveClick: () -> Unit = remember(viewModel, notifyParentToLoad, context, navController) {
        {
            // The view model calls back with a count and a save type. The provider is refreshed
            // first, then the type's ordinal and the count are stored as plain values on the
            // previous entry. The pop comes last, so that entry already holds them when it becomes
            // current. Without a previous entry, the safe calls skip both writes but the pop still
            // runs.
            viewModel.onSaveClicked(
                notifyParentToLoad = notifyParentToLoad,
                navigate = { count, saveType ->
                    RecipeProvider.getInstance(context).refresh()
                    // Hand the save result back to the previous screen
                    navController.previousBackStackEntry?.savedStateHandle?.set(
                        "SAVE_TYPE_ON_EDIT_SCREEN",
                        saveType.ordinal
                    )
                    navController.previousBackStackEntry?.savedStateHandle?.set(
                        "COUNT_OF_SAVED_RECIPES_ON_EDIT_SCREEN",
                        count
                    )
                    NavigationController.popBackStack(navController)
                }
            )
        }
    }

    val updateState: () -> Unit = remember(viewModel) {
        { viewModel.updateState() }
    }

    // Every value passed here is a plain snapshot or a remembered lambda, so EditScreen itself
    // does not observe the view model's flows.
    EditScreen(
        listOfPillsState = listOfPills,
        searchState = searchRecipe,
        listOfRecipesState = listOfRecipes,
        entity = recipeDetails,
        clickedOnPill = onPillClick,
        onSearchChanged = onSearchValueUpdate,
        updateRecipeSelected = onRecipeClick,
        navigateToAdd = onAddRecipeClick,
        dismissSaveError = onMealAddErrorClose,
        onViewRecipe = onViewRecipeClick,
        dismissRecipeDetails = onDismissRecipeDetails,
        dismissAddNotification = onCloseAddedNotification,
        editionState = editionStateValue,
        animateScrollState = animateScrollStateValue,
        updateBottomSpacerHeightPx = updateBottomSpacer,
        onSaveClick = onSaveClick,
        networkState = networkState,
        refreshState = updateState
    )
}
