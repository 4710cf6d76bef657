/*
 * Renders the meal planner's recipe editing screen from state passed in by the caller, and sends
 * every user action back out through callbacks. The top section holds a search field and, when no
 * search is active, category pills and a heading. Below it, either an empty-state view or a recipe
 * list with a snackbar layered over it, followed by a save bar. The list's scroll state and the
 * search field's focus flag are created here and shared. The scroll state is driven by the list
 * and by an effect that scrolls when animateScrollState asks; the focus flag is set by the search
 * field and read by the list.
 */
package com.cyrazo.android.home.mealplanner.screen.edit

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.cyrazo.android.R
import com.cyrazo.android.compose.components.inputs.CoziAccessibleInput
import com.cyrazo.android.compose.components.layouts.CoziKeyboardAdaptiveLazyColumn
import com.cyrazo.android.compose.components.texts.CoziText
import com.cyrazo.android.compose.components.views.CoziAddRow
import com.cyrazo.android.compose.ui.theme.MealPlanningGray
import com.cyrazo.android.compose.ui.theme.MealPlanningLightGray
import com.cyrazo.android.home.mealplanner.screen.edit.state.AnimateScrollState
import com.cyrazo.android.home.mealplanner.screen.edit.state.EditionState
import com.cyrazo.android.home.mealplanner.screen.edit.state.ListOfPills
import com.cyrazo.android.home.mealplanner.screen.edit.state.ListOfRecipes
import com.cyrazo.android.home.mealplanner.screen.edit.state.SearchRecipeState
import com.cyrazo.android.home.mealplanner.screen.edit.view.AddRecipeView
import com.cyrazo.android.home.mealplanner.screen.edit.view.EmptyStateView
import com.cyrazo.android.home.mealplanner.screen.edit.view.RecipeCategoryPill
import com.cyrazo.android.home.mealplanner.screen.edit.view.SaveView
import com.cyrazo.android.home.mealplanner.screen.edit.view.SnackbarView
import com.cyrazo.android.home.mealplanner.screen.shared.MealDetailBottomSheet
import com.cyrazo.android.home.mealplanner.screen.shared.NetworkState
import com.cyrazo.data.model.recipes.RecipeEntity
import com.cyrazo.data.repository.recipes.state.RecipeState

/**
 * navigateToAdd and onSaveClick default to empty lambdas, so a caller that omits them gets an add
 * row, empty-state action and save button that do nothing when tapped.
 */
@Composable
fun EditScreen(
    listOfPillsState: ListOfPills,
    searchState: SearchRecipeState,
    listOfRecipesState: ListOfRecipes,
    entity: RecipeEntity?,
    clickedOnPill: (Int) -> Unit,
    onSearchChanged: (String) -> Unit,
    updateRecipeSelected: (RecipeState) -> Unit,
    navigateToAdd: () -> Unit = {},
    dismissSaveError: () -> Unit,
    onViewRecipe: (String) -> Unit,
    dismissRecipeDetails: () -> Unit,
    dismissAddNotification: () -> Unit,
    editionState: EditionState,
    animateScrollState: AnimateScrollState,
    updateBottomSpacerHeightPx: (Int) -> Unit,
    onSaveClick: () -> Unit = {},
    networkState: NetworkState,
    refreshState: () -> Unit,
) {

    // The key is the negated flag, so the effect restarts each time dataHasChanged flips, in
    // either direction, and also runs on first composition. It refreshes only when the flag is
    // true: a change from false to true calls refreshState, while a change from true to false
    // restarts the effect but does nothing.
    LaunchedEffect(key1 = networkState.dataHasChanged.not()) {
        if (networkState.dataHasChanged) {
            refreshState()
        }
    }

    // region - Layout
    val edgePadding = dimensionResource(R.dimen.padding)

    Column(
        modifier = Modifier.fillMaxSize(),
    ) {
        // Remembered above the empty-state/list branch, so the scroll position is kept when the
        // screen switches between the two branches. The same state is read by the list and by the
        // scroll effect further down.
        val recipeScrollState = rememberLazyListState()
        // rememberSaveable keeps the focus flag across configuration changes. The search field's
        // onFocusChanged writes it, and CoziKeyboardAdaptiveLazyColumn reads it to decide how to
        // handle the keyboard.
        val searchFocused = rememberSaveable { mutableStateOf(false) }

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = edgePadding,
                    top = 8.dp,
                    end = edgePadding,
                    bottom = 12.dp
                ),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(edgePadding)
        ) {
            // The hint shows only while the current search text is empty, so a restored query is
            // shown as typed text.
            CoziAccessibleInput(
                hint = stringResource(id = R.string.meal_planner_edit_search_recipes),
                input = searchState.input,
                backgroundColor = MealPlanningLightGray,
                textColor = MealPlanningGray,
                onInputChanged = {
                    onSearchChanged(it)
                },
                icon = { Icon(Icons.Filled.Search, "") },
                enabled = true,
                onFocusChanged = { focusState ->
                    searchFocused.value = focusState.isFocused
                }
            )
            // While a search is active, the pills row and the heading are removed, leaving more
            // height for the results.
            if (!searchState.searchEnabled) {
                LazyRow(
                    horizontalArrangement = Arrangement.spacedBy(8.dp)
                ) {
                    itemsIndexed(listOfPillsState.pills) { _, item ->
                        RecipeCategoryPill(item, clickedOnPill)
                    }
                }

                CoziText(
                    text = stringResource(id = R.string.meal_planner_edit_select_recipes),
                    fontSizeRes = R.dimen.text_size_17,
                    color = Color.Black,
                    weight = FontWeight(590)
                )

            }
        }
        // endregion

        if (editionState.showEmptyState && !searchState.searchEnabled) {
            // The empty state is used only outside search mode. During a search, the list branch
            // is always shown, even if the results are empty.
            EmptyStateView(
                navigateToAdd = navigateToAdd
            )
        } else {
            // Placed ahead of the list in the Column and given the current entity, so the recipe
            // details sheet stays within this branch alone.
            MealDetailBottomSheet(entity, dismissRecipeDetails)

            // weight(1f) gives this Box all the height left between the header and SaveView, which
            // keeps the save bar pinned at the bottom of the Column.
            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                // Read here so the bottom spacer can turn the pixel scroll amount into dp.
                val density = LocalDensity.current
                CoziKeyboardAdaptiveLazyColumn(
                    focused = searchFocused.value,
                    lazyListState = recipeScrollState,
                    modifier = Modifier
                        .animateContentSize()
                        .fillMaxWidth()
                        .background(Color.White)
                        .padding(horizontal = edgePadding),
                    showKeyboardAtTopIfFocused = true
                ) {
                    // The add-new-recipe row is left out while searching, so only matching recipes
                    // are listed.
                    if (!searchState.searchEnabled) {
                        item {
                            CoziAddRow(
                                stringResource(id = R.string.meal_planner_edit_add_new_recipe),
                                navigateToAdd
                            )
                        }
                    }

                    // Each recipe is followed by a 12dp spacer, including the last one, so the
                    // spacing stays even above the trailing spacer.
                    itemsIndexed(listOfRecipesState.recipes) { _, item ->
                        AddRecipeView(
                            recipe = item,
                            updateRecipeSelected = updateRecipeSelected,
                            onViewRecipe = onViewRecipe
                        )
                        Spacer(modifier = Modifier.height(12.dp))
                    }
                    // While the save view is shown, add a bottom spacer as tall as the scroll offset
                    if (editionState.showSave) {
                        // The extra height gives the scroll effect below room to move even when
                        // the list is already at its end. For example, an animateScrollBy of 300
                        // px at a density of 2.0 becomes a 150dp spacer.
                        item {
                            Spacer(modifier = Modifier.height(density.run { animateScrollState.animateScrollBy.toDp() }))
                        }
                    }
                }

                // Declared after the list inside the same Box, so the snackbar is drawn on top of
                // the recipes rather than taking space from them.
                SnackbarView(
                    saveType = editionState.saveType,
                    nameOfNewRecipe = editionState.nameOfNewRecipe,
                    showSaveError = editionState.showError,
                    dismissSaveError = dismissSaveError,
                    dismissAddNotification = dismissAddNotification
                )

                // Keyed on the whole animateScrollState value, so the effect reruns only when an
                // unequal state arrives. It is cancelled if the branch switches to the empty
                // state. It scrolls only when animateScroll is true, by animateScrollBy pixels
                // passed as a Float.
                LaunchedEffect(animateScrollState) {
                    if (animateScrollState.animateScroll) {
                        recipeScrollState.animateScrollBy(animateScrollState.animateScrollBy.toFloat())
                    }
                }
            }

            // SaveView sits outside the weighted Box, below the list. Its visibility follows
            // showSave, and it receives updateBottomSpacerHeightPx to report its height.
            SaveView(
                visible = editionState.showSave,
                saveType = editionState.saveType,
                addedRecipesQuantity = editionState.addedRecipesQuantity,
                onSaveClicked = onSaveClick,
                updateBottomSpacerHeightPx = updateBottomSpacerHeightPx
            )
        }
    }
}
