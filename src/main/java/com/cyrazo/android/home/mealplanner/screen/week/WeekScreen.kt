/*
 * Renders one week of the meal planner: a header with arrows around the week title, then either an
 * error view with a retry action or a list of day rows, plus a recipe detail sheet and a
 * save-confirmation snackbar. All data arrives in WeekUiState and every user action is passed to a
 * callback, so the screen keeps no state of its own. A LaunchedEffect keyed on the network loading
 * flag tells the parent when loading starts and ends, and calls refreshState once it ends. Two
 * previews render an empty week, once normally and once in the error state.
 */
package com.cyrazo.android.home.mealplanner.screen.week

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.cyrazo.android.R
import com.cyrazo.android.compose.components.dialogs.CoziSnackbar
import com.cyrazo.android.compose.components.error.ErrorView
import com.cyrazo.android.compose.components.texts.CoziText
import com.cyrazo.android.home.mealplanner.screen.edit.state.SaveType
import com.cyrazo.android.home.mealplanner.screen.shared.MealDetailBottomSheet
import com.cyrazo.android.home.mealplanner.screen.shared.NetworkState
import com.cyrazo.android.home.mealplanner.screen.week.state.WeekUiState
import com.cyrazo.android.home.mealplanner.screen.week.view.DayRecipesItemView
import com.cyrazo.data.model.recipes.RecipeEntity

/**
 * Stateless week view; the caller owns WeekUiState and NetworkState and must supply a new state
 * for any change to appear here.
 */
@Composable
fun WeekScreen(
    weekUiState: WeekUiState,
    navigateToEdit: (Int) -> Unit,
    onLeftArrowClicked: () -> Unit,
    onRightArrowClicked: () -> Unit,
    dismissToast: () -> Unit,
    retryOnError: () -> Unit,
    onViewRecipe: (RecipeEntity) -> Unit,
    dismissRecipeDetails: () -> Unit,
    notifyParentToLoad: (Boolean) -> Unit,
    networkState: NetworkState,
    refreshState: () -> Unit
) {

    // Keyed on the negated loading flag, so the effect runs on first composition and again only
    // when isLoading flips. For example, isLoading true sends notifyParentToLoad(true); when it
    // turns false, refreshState runs first and then notifyParentToLoad(false).
    LaunchedEffect(networkState.isLoading.not()) {
        if (networkState.isLoading.not()) {
            refreshState()
            notifyParentToLoad(false)
        } else {
            notifyParentToLoad(true)
        }
    }
    Box {

        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = dimensionResource(id = R.dimen.padding)),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {

            // IntrinsicSize.Min makes the row take its children's minimum intrinsic height rather
            // than stretching.
            Row(
                modifier = Modifier
                    .padding(top = 20.dp)
                    .fillMaxWidth()
                    .height(IntrinsicSize.Min),
                horizontalArrangement = Arrangement.SpaceBetween, // Arrange items with space between
                verticalAlignment = Alignment.CenterVertically
            ) {

                // The arrow buttons step a week back and forward; each shows its arrow in the
                // drawable's own colours.
                IconButton(onClick = {
                    onLeftArrowClicked()
                }) {
                    Icon(
                        painter = painterResource(R.drawable.ic_left_blue_arrow),
                        contentDescription = stringResource(id = R.string.meal_planner_previous_week),
                        tint = Color.Unspecified,
                    )
                }

                // weight(1f) gives the title all the width left between the two arrow buttons, so
                // a long title cannot push them off screen.
                CoziText(
                    modifier = Modifier.weight(1f),
                    text = weekUiState.title,
                    fontSizeRes = R.dimen.text_size_17,
                    color = Color.Black,
                    weight = FontWeight.Normal,
                    textAlign = TextAlign.Center
                )
                IconButton(onClick = {
                    onRightArrowClicked()
                }) {
                    Icon(
                        painter = painterResource(R.drawable.ic_right_blue_arrow),
                        contentDescription = stringResource(id = R.string.meal_planner_next_week),
                        tint = Color.Unspecified,
                    )
                }
            }

            // Column is inline, so this return leaves WeekScreen itself, and everything placed
            // after the Column in the Box is skipped as well.
            if (weekUiState.showError) {
                ErrorView(
                    modifier = Modifier.padding(top = dimensionResource(id = R.dimen.padding)),
                    errorMessage = stringResource(id = R.string.error_failed_to_load_content)
                ) { retryOnError() }
                // On error only the error view is shown, no list and no snackbar
                return
            }
            // The sheet gets whatever recipe the state currently holds, and dismissRecipeDetails
            // is passed as its close action.
            MealDetailBottomSheet(weekUiState.recipeForBottomSheet, dismissRecipeDetails)

            // All four corners use the same 15.dp radius, so the list is clipped as one rounded
            // card.
            LazyColumn(
                modifier = Modifier
                    .padding(top = dimensionResource(id = R.dimen.padding))
                    .clip(
                        RoundedCornerShape(
                            topStart = 15.dp,
                            topEnd = 15.dp,
                            bottomStart = 15.dp,
                            bottomEnd = 15.dp
                        )
                    )
            ) {
                // The index passed to navigateToEdit is the row's position in weekRecipes. The
                // subtitle picks the singular string for exactly one event and the plural for
                // more; for example, 3 events gives the plural string formatted with 3. Zero
                // events gives an empty subtitle.
                itemsIndexed(weekUiState.weekRecipes) { index, item ->
                    DayRecipesItemView(
                        text = item.title,
                        subText =
                        if (item.numberOfEvents != 0) {
                            stringResource(
                                if (item.numberOfEvents == 1) R.string.meal_planner_week_event_subtitle
                                else R.string.meal_planner_week_events_subtitle,
                                item.numberOfEvents
                            )
                        } else {
                            ""
                        },
                        list = item.mealEvents,
                        onClick = {
                            navigateToEdit(index)
                        },
                        onEventClick = onViewRecipe
                    )

                    // Dividers go only between rows. With 7 days, rows 0 to 5 get one and row 6
                    // does not, and an empty list draws none.
                    if (index < weekUiState.weekRecipes.size - 1) {
                        HorizontalDivider(
                            modifier = Modifier
                                .height(1.dp)
                                .fillMaxWidth(),
                            color = colorResource(id = R.color.meal_planner_divider_color)
                        )
                    }
                }
            }
        }

        // The when branches are checked in order, so SAVE_RECIPES always shows the "updated" text
        // whatever recipesSaved holds. Otherwise a count above 1 uses the plural "added" text; for
        // example, recipesSaved = 3 is formatted with 3 and the date. Any other count uses the
        // singular text. With no date, dateForToast is passed through unchanged.
        val messageToShow =
            if (weekUiState.dateForToast.isNotEmpty()) {
                when {
                    weekUiState.saveType == SaveType.SAVE_RECIPES -> {
                        stringResource(
                            R.string.meal_planner_week_recipes_updated,
                            weekUiState.dateForToast
                        )
                    }

                    weekUiState.recipesSaved > 1 -> {
                        stringResource(
                            R.string.meal_planner_week_recipes_added,
                            weekUiState.recipesSaved,
                            weekUiState.dateForToast
                        )
                    }

                    else -> {
                        stringResource(
                            R.string.meal_planner_week_recipe_added, weekUiState.dateForToast
                        )
                    }
                }
            } else {
                weekUiState.dateForToast
            }
        // Visibility comes only from showToast, not from whether a message was built, and
        // dismissToast is the snackbar's action.
        CoziSnackbar(
            visible = weekUiState.showToast,
            message = messageToShow,
            action = dismissToast
        )
    }

}

/**
 * Preview of the normal layout with an empty title and no days. The trailing lambda fills
 * refreshState.
 */
@Preview
@Composable
fun PreviewWeekScreen() {

    val weekUiState = WeekUiState("", arrayListOf())
    WeekScreen(
        weekUiState = weekUiState,
        navigateToEdit = {},
        onLeftArrowClicked = {},
        onRightArrowClicked = {},
        dismissToast = {},
        retryOnError = {},
        onViewRecipe = {},
        dismissRecipeDetails = {},
        notifyParentToLoad = {},
        networkState = NetworkState(),
    ) {
    }
}

/**
 * Preview of the error state, which shows only the header and the error view.
 */
@Preview
@Composable
fun PreviewWeekScreenError() {

    val weekUiState = WeekUiState("", arrayListOf(), showError = true)
    WeekScreen(
        weekUiState = weekUiState,
        navigateToEdit = {},
        onLeftArrowClicked = {},
        onRightArrowClicked = {},
        dismissToast = {},
        retryOnError = {},
        onViewRecipe = {},
        dismissRecipeDetails = {},
        notifyParentToLoad = {},
        networkState = NetworkState(),
    ) {
    }
}
