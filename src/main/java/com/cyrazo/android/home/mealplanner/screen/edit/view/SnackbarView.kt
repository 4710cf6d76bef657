/*
 * Draws two independent snackbars inside the caller's Box. The first is a save error whose message
 * depends on saveType. The second is an add confirmation driven only by nameOfNewRecipe. The two
 * can be visible at the same time, and each one's action runs its own dismiss callback.
 */
package com.cyrazo.android.home.mealplanner.screen.edit.view

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.cyrazo.android.R
import com.cyrazo.android.compose.components.dialogs.CoziSnackbar
import com.cyrazo.android.home.mealplanner.screen.edit.state.SaveType

@Composable
fun BoxScope.SnackbarView(saveType: SaveType, nameOfNewRecipe: String, showSaveError: Boolean, dismissSaveError: () -> Unit, dismissAddNotification: () -> Unit ) {
    // SAVE_RECIPES selects the save-changes error; any other SaveType selects the add-recipes
    // error.
    val nullableText = if (saveType == SaveType.SAVE_RECIPES) {
        stringResource(id = R.string.meal_planner_error_save_changes)
    } else stringResource(id = R.string.meal_planner_error_add_recipes)

    // An empty name leaves addText empty, but that snackbar's visibility is also
    // nameOfNewRecipe.isNotEmpty(), so the empty message never shows.
    val addText = if (nameOfNewRecipe.isNotEmpty())
        stringResource(id = R.string.meal_planner_add_worked, nameOfNewRecipe)
    else nameOfNewRecipe


    CoziSnackbar(
        visible = showSaveError,
        message = nullableText,
        action = dismissSaveError
    )
    CoziSnackbar(
        visible = nameOfNewRecipe.isNotEmpty(),
        message = addText,
        action = dismissAddNotification
    )
}
