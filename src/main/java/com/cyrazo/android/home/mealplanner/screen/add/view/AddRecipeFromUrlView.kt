/*
 * Renders the screen for adding a recipe from a web address, driven entirely by an
 * AddRecipeFromUrlState and three callbacks that hand user actions back to the caller. A scrolling
 * column holds a label, the address input and a tip button, followed by a tutorial page, and an
 * error snackbar is layered over them. The only state kept locally is whether the input has focus,
 * which the column uses to adapt to the on-screen keyboard.
 */
package com.cyrazo.android.home.mealplanner.screen.add.view

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.cyrazo.android.R
import com.cyrazo.android.compose.components.dialogs.CoziSnackbar
import com.cyrazo.android.compose.components.layouts.CoziKeyboardAdaptiveLazyColumn
import com.cyrazo.android.compose.components.buttons.CoziButton
import com.cyrazo.android.compose.components.inputs.CoziAccessibleInputWithWarning
import com.cyrazo.android.compose.components.texts.CoziColorAnnotatedText
import com.cyrazo.android.compose.components.texts.CoziText
import com.cyrazo.android.compose.components.views.CoziWebView
import com.cyrazo.android.compose.ui.theme.DarkTeal
import com.cyrazo.android.home.mealplanner.screen.add.state.AddRecipeFromUrlState

/*
 * View that shows UI for entering url of a recipe.
 */
@Composable
fun AddRecipeFromUrlView(
        urlState: AddRecipeFromUrlState,
        updateUrlForNewRecipe: (String) -> Unit,
        showTutorial: () -> Unit,
        dismissErrorSnackBar: () -> Unit){
    Box(contentAlignment = Alignment.TopStart) {
        // One dimension resource sets the outer horizontal and vertical padding and the gap
        // between column items.
        val padding = dimensionResource(id = R.dimen.padding)
        // Saved with rememberSaveable, so the keyboard-adaptive layout keeps its focused mode
        // across configuration changes; it is updated only by the input's focus callback.
        var isKeyboardOpen by rememberSaveable {mutableStateOf(false)}

        CoziKeyboardAdaptiveLazyColumn(
                focused = isKeyboardOpen,
                modifier = Modifier
                        .fillMaxHeight()
                        .padding(horizontal = padding, vertical = padding),
                verticalArrangement = Arrangement.spacedBy(padding)
        ) {
            // Label, input and tip button share a single lazy item, so they are laid out and
            // scrolled as one block.
            item { CoziText(
                    text = stringResource(id = R.string.meal_planner_add_from_url),
                    modifier = Modifier.padding(start = 8.dp, bottom = 2.dp),
                    fontSizeRes = R.dimen.text_size_13, color = Color.DarkGray)

                // A null errorRes means no warning is shown; the warning text appears only while
                // showSaveWarning is true.
                CoziAccessibleInputWithWarning(
                        errorRes = if (urlState.showSaveWarning) R.string.meal_planner_add_url_error else null,
                        enabled = urlState.url.isEmpty(),
                        hint = stringResource(id = R.string.meal_planner_add_url_hint),
                        input = urlState.url,
                        backgroundColor = Color.White,
                        textColor = Color.Gray,
                        onInputChanged = { updateUrlForNewRecipe(it) } ,
                        onFocusChanged = { isKeyboardOpen = it.isFocused }
                )
                val tipText = stringResource(id = R.string.label_recipe_box_url_tip)
                val heresHowText = stringResource(id = R.string.label_recipe_box_url_tip_heres_how)
                // The accessibility description joins both strings so screen readers hear one
                // sentence, while the visible text colours the two parts differently.
                CoziButton(
                        description = tipText + " " + heresHowText,
                        onClick = showTutorial,
                        content = {
                            CoziColorAnnotatedText(
                                    textAndColors = listOf(
                                            Pair(tipText, Color.DarkGray),
                                            Pair(heresHowText, DarkTeal)),
                                    fontSizeRes = R.dimen.text_size_13
                            )
                        }
                )
            }
            item {
                // The tutorial string serves both as the page address and as the visibility
                // switch, so an empty string keeps the web view hidden.
                AnimatedVisibility(visible = urlState.tutorial.isNotEmpty()) {
                    CoziWebView(url = urlState.tutorial)
                }
            }
        }

        // Declared after the column inside the Box, so it is drawn on top of the list; it shows
        // whenever showSaveError is true, and its action only calls back to the caller.
        CoziSnackbar(
                visible = urlState.showSaveError,
                message = stringResource(id = R.string.meal_planner_add_failed),
                action = dismissErrorSnackBar)
    }
}
