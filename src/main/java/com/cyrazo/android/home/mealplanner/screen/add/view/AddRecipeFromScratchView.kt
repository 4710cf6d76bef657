/*
 * Renders a form for entering a new recipe by hand, with a name field, one input per ingredient
 * and a multi-line preparation field, plus an error snackbar over the form. The view keeps no
 * recipe data of its own. Every displayed value is read from AddRecipeFromScratchState, and every
 * edit goes out through a callback, so typed text appears only after the caller writes it back
 * into that state. A single saveable focus flag is shared by all the inputs and passed to the
 * keyboard-adaptive column.
 */
package com.cyrazo.android.home.mealplanner.screen.add.view

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.cyrazo.android.R
import com.cyrazo.android.compose.components.dialogs.CoziSnackbar
import com.cyrazo.android.compose.components.inputs.CoziAccessibleInput
import com.cyrazo.android.compose.components.inputs.CoziAccessibleInputWithWarning
import com.cyrazo.android.compose.components.layouts.CoziKeyboardAdaptiveLazyColumn
import com.cyrazo.android.compose.components.texts.CoziText
import com.cyrazo.android.home.mealplanner.screen.add.state.AddRecipeFromScratchState

/**
 * Ingredient callbacks identify a row by its position in scratchState.ingredients, so the caller's
 * list order must match the order drawn here.
 */
@Suppress("LongParameterList")
@Composable
fun AddRecipeFromScratchView(
    scratchState: AddRecipeFromScratchState,
    updateNameForNewRecipe: (String) -> Unit,
    updateIngredientForNewRecipe: (String, Int) -> Unit,
    removeIngredientForNewRecipe: (Int) -> Unit,
    updatePreparationsForNewRecipe: (String) -> Unit,
    dismissErrorSnackBar: () -> Unit
) {
    // One dimension serves as both the outer padding and the gap between the three items, so
    // changing it moves both together.
    val padding = dimensionResource(R.dimen.padding)
    // The Box stacks its children, and the snackbar is declared after the column, so it is drawn
    // over the form instead of taking space in the list.
    Box {
        // Stays true once any input field has gained focus
        var focused by rememberSaveable { mutableStateOf(false) }
        // The lazy column has three items in a fixed order, name then ingredients then
        // preparation, and each item is a header label followed by its input area.
        CoziKeyboardAdaptiveLazyColumn(
            focused,
            modifier = Modifier
                .fillMaxHeight()
                .padding(horizontal = padding, vertical = padding),
            verticalArrangement = Arrangement.spacedBy(padding),
        ) {
            item {
                CoziText(
                    modifier = Modifier.padding(start = 8.dp, bottom = 2.dp),
                    text = stringResource(id = R.string.header_name),
                    fontSizeRes = R.dimen.text_size_13,
                    color = Color.DarkGray,
                )

                // Passing null as errorRes shows no warning. The name error resource is supplied
                // only while showSaveWarning is true. OR-ing into focused means losing focus later
                // never resets the flag.
                CoziAccessibleInputWithWarning(
                    errorRes = if (scratchState.showSaveWarning) R.string.meal_planner_add_name_error else null,
                    enabled = true,
                    hint = stringResource(id = R.string.meal_planner_add_name_hint),
                    input = scratchState.name,
                    backgroundColor = Color.White,
                    textColor = Color.Gray,
                    onInputChanged = { updateNameForNewRecipe(it) },
                    onFocusChanged = { focused = focused || it.isFocused }
                )
            }

            item {
                CoziText(
                    modifier = Modifier.padding(start = 8.dp, bottom = 2.dp),
                    text = stringResource(id = R.string.meal_planner_add_ingredient_header),
                    fontSizeRes = R.dimen.text_size_13,
                    color = Color.DarkGray,
                )

                Column(
                    modifier = Modifier
                        .animateContentSize()
                        .background(Color.White, RoundedCornerShape(10.dp))
                ) {
                    // The index from mapIndexed is what the ingredient callbacks receive, so it
                    // must stay the row's position in the list.
                    scratchState.ingredients.mapIndexed { index, ingredient ->
                        Column {
                            CoziAccessibleInput(
                                enabled = true,
                                hint = stringResource(R.string.meal_planner_add_ingredient_hint),
                                input = ingredient.name,
                                backgroundColor = Color.White,
                                textColor = Color.Gray,
                                onInputChanged = {
                                    if (it.isEmpty()) {
                                        // Clearing an ingredient's text deletes the row instead of
                                        // storing an empty name. For example, clearing the second
                                        // row calls removeIngredientForNewRecipe(1), and on the
                                        // next composition every later row is drawn one index
                                        // lower.
                                        removeIngredientForNewRecipe(index)
                                    } else {
                                        updateIngredientForNewRecipe(it, index)
                                    }
                                },
                                keepKeyboardOpen = true,
                                onFocusChanged = { focused = focused || it.isFocused },
                                capitalizeFirstLetter = true
                            )
                            // Dividers go only between rows. With three ingredients, rows 0 and 1
                            // get one and row 2 does not. With one ingredient there is no divider,
                            // and an empty list draws no rows at all.
                            if (index < scratchState.ingredients.size - 1) {
                                HorizontalDivider(
                                    modifier = Modifier.padding(start = 8.dp),
                                    thickness = 1.dp,
                                    color = Color.LightGray
                                )
                            }
                        }
                    }
                }
            }

            item {
                CoziText(
                    modifier = Modifier.padding(start = 8.dp, bottom = 2.dp),
                    text = stringResource(id = R.string.meal_planner_add_preparations_header),
                    fontSizeRes = R.dimen.text_size_13,
                    color = Color.DarkGray,
                )
                // The minimum height keeps the preparation area a fixed-size white card even while
                // its text is empty or short.
                Column(
                    modifier = Modifier
                        .heightIn(min = 200.dp)
                        .background(Color.White, RoundedCornerShape(10.dp))
                ) {
                    // Setting singleLine to false with an unspecified IME action lets the
                    // preparation text span several lines, unlike the single-line name and
                    // ingredient fields above.
                    CoziAccessibleInput(
                        enabled = true,
                        hint = stringResource(R.string.meal_planner_add_preparations_hint),
                        input = scratchState.preparation,
                        backgroundColor = Color.White,
                        textColor = Color.Gray,
                        singleLine = false,
                        imeAction = ImeAction.Unspecified,
                        onInputChanged = { updatePreparationsForNewRecipe(it) },
                        onFocusChanged = { focused = focused || it.isFocused }
                    )
                }
            }
        }

        // The snackbar shows while showSaveError is true, and its action only calls
        // dismissErrorSnackBar, so the caller has to clear that flag to hide it.
        CoziSnackbar(
            scratchState.showSaveError,
            message = stringResource(R.string.meal_planner_add_failed),
            action = dismissErrorSnackBar
        )
    }
}
