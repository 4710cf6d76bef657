/*
 * Shows the screen for adding a recipe, with two tabs: one for typing a recipe from scratch and
 * one for adding it from a URL. The composable holds no state. It draws whatever the given state
 * objects and selected tab index say, and it reports every edit, tab switch and dismissal through
 * the caller's callbacks. A tab button sends its enum ordinal back through updateTabForNewRecipe.
 * The caller then passes that index in again as selectedTabIndex, which picks the body below the
 * tabs.
 */
package com.cyrazo.android.home.mealplanner.screen.add.view

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.TabRow
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.cyrazo.android.R
import com.cyrazo.android.compose.components.buttons.CoziButton
import com.cyrazo.android.compose.components.dialogs.CoziDialog
import com.cyrazo.android.compose.components.texts.CoziText
import com.cyrazo.android.home.mealplanner.screen.add.AddRecipeTab
import com.cyrazo.android.home.mealplanner.screen.add.state.AddRecipeFromScratchState
import com.cyrazo.android.home.mealplanner.screen.add.state.AddRecipeFromUrlState

/**
 * selectedTabIndex must be a valid index into AddRecipeTab.entries. Any other value makes the
 * entries lookup below throw IndexOutOfBoundsException.
 */
@Composable
fun AddScreen(
    scratchState: AddRecipeFromScratchState,
    urlState: AddRecipeFromUrlState,
    selectedTabIndex: Int,
    updateNameForNewRecipe: (recipeName: String) -> Unit,
    updateIngredientForNewRecipe: (newIngredient: String, index: Int) -> Unit,
    removeIngredientForNewRecipe: (index: Int) -> Unit,
    updatePreparationsForNewRecipe: (preparations: String) -> Unit,
    updateUrlForNewRecipe: (newUrl: String) -> Unit,
    updateTabForNewRecipe: (newTabIndex: Int) -> Unit,
    showTutorial: () -> Unit,
    dismissCancelDialog: () -> Unit,
    dismissErrorSnackBar: () -> Unit,
    navigateBack: () -> Unit
) {
    // Only vertical padding is applied, so the tabs and content reach the screen edges
    // horizontally.
    Column(
        modifier = Modifier.padding(horizontal = 0.dp, vertical = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The tab indicator follows selectedTabIndex, not the clicks themselves. A click only
        // highlights a tab once the caller updates its state and recomposes this screen with the
        // new index.
        TabRow(
            selectedTabIndex = selectedTabIndex,
            containerColor = Color.White,
            tabs = {
                CoziButton(
                    onClick = { updateTabForNewRecipe(AddRecipeTab.SCRATCH_TAB.ordinal) },
                    description = stringResource(id = R.string.meal_planner_add_from_scratch),
                    content = {
                        CoziText(
                            text = stringResource(id = R.string.meal_planner_add_from_scratch),
                            fontSizeRes = R.dimen.text_size_15,
                        )
                    })

                CoziButton(
                    onClick = { updateTabForNewRecipe(AddRecipeTab.URL_TAB.ordinal) },
                    description = stringResource(id = R.string.meal_planner_add_from_url),
                    content = {
                        CoziText(
                            text = stringResource(id = R.string.meal_planner_add_from_url),
                            fontSizeRes = R.dimen.text_size_15,
                        )
                    })
            })

        // The index is mapped back through entries, the same ordering that ordinal uses when the
        // buttons send it. This keeps the buttons and the content in step even if the enum is
        // reordered.
        when (AddRecipeTab.entries[selectedTabIndex]) {
            AddRecipeTab.SCRATCH_TAB -> {
                // Only the dialog of the selected tab is composed. While the scratch tab is shown,
                // urlState.showCancelWarning has no visible effect. Confirming calls navigateBack
                // and leaves the draft behind; cancelling only calls dismissCancelDialog.
                CoziDialog(
                    showDialog = scratchState.showCancelWarning,
                    description = stringResource(id = com.cyrazo.android.R.string.meal_planner_discard_description),
                    confirmText = stringResource(id = com.cyrazo.android.R.string.button_discard_confirmation),
                    cancelText = stringResource(id = com.cyrazo.android.R.string.button_cancel),
                    onCancel = dismissCancelDialog,
                    onConfirmation = navigateBack
                )
                AddRecipeFromScratchView(
                    scratchState,
                    updateNameForNewRecipe,
                    updateIngredientForNewRecipe,
                    removeIngredientForNewRecipe,
                    updatePreparationsForNewRecipe,
                    dismissErrorSnackBar
                )
            }
            AddRecipeTab.URL_TAB -> {
                // This mirrors the scratch-tab dialog but reads its visibility from urlState. Both
                // tabs share the same dismiss and navigate-back callbacks.
                CoziDialog(
                    showDialog = urlState.showCancelWarning,
                    description = stringResource(id = com.cyrazo.android.R.string.meal_planner_discard_description),
                    confirmText = stringResource(id = com.cyrazo.android.R.string.button_discard_confirmation),
                    cancelText = stringResource(id = com.cyrazo.android.R.string.button_cancel),
                    onCancel = dismissCancelDialog,
                    onConfirmation = navigateBack
                )
                // Kotlin allows the positional arguments after the named urlState because that
                // name matches its own position in the parameter list.
                AddRecipeFromUrlView(
                    urlState = urlState,
                    updateUrlForNewRecipe,
                    showTutorial,
                    dismissErrorSnackBar
                )
            }
        }
    }
}
