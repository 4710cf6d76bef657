/*
 * Renders one recipe as a card row holding an image, a clickable text column and a toggle button,
 * all driven by a RecipeState passed in by the caller. The view keeps no state of its own: tapping
 * the text column hands recipeId to onViewRecipe, and tapping the button hands the whole recipe to
 * updateRecipeSelected. The caller must then change recipeCurrentlyAdded and recompose for the
 * button's icon and description to switch. A preview builds a sample state with no-op callbacks.
 */
package com.cyrazo.android.home.mealplanner.screen.edit.view

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ElevatedCard
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.cyrazo.android.R
import com.cyrazo.android.compose.components.buttons.CoziButton
import com.cyrazo.android.compose.components.texts.CoziText
import com.cyrazo.android.compose.extensions.clickableDefaults
import com.cyrazo.android.compose.ui.theme.DarkTeal
import com.cyrazo.android.home.mealplanner.screen.shared.RecipeImage
import com.cyrazo.data.repository.recipes.state.RecipeState

/**
 * The view only reads recipe, so the button's label and icon reflect recipeCurrentlyAdded exactly
 * as the caller last supplied it.
 */
@Composable
fun AddRecipeView(
    recipe: RecipeState,
    updateRecipeSelected: (RecipeState) -> Unit,
    onViewRecipe: (String) -> Unit
) {
    ElevatedCard(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(6.dp),
        colors = CardDefaults.cardColors(
            containerColor = Color.White,
            contentColor = Color.White
        ),
        elevation = CardDefaults.cardElevation(
            defaultElevation = 2.dp
        )
    ) {
        // Min intrinsic height makes the row as tall as its children's minimum heights need, so
        // children that fill the height line up with the tallest one instead of stretching without
        // bound.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(IntrinsicSize.Min),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The recipe title doubles as the image's content description.
            RecipeImage(recipeUrl = recipe.recipePhoto, contentDescriptor = recipe.recipeTitle)
            // Weight 1f gives the text column whatever width the image and button leave, so long
            // titles are cut off with an ellipsis rather than pushing the button out of the row.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .clickableDefaults {
                        // Only the id is passed here, unlike the button, which passes the full
                        // state.
                        onViewRecipe(recipe.recipeId)
                    }
                    .padding(start = 8.dp, top = 4.dp, end = 0.dp, bottom = 4.dp)
            ) {
                CoziText(
                    modifier = Modifier.fillMaxWidth(),
                    text = recipe.recipeTitle,
                    fontSizeRes = R.dimen.text_size_15,
                    color = Color.Black,
                    singleLine = true,
                    overflow = TextOverflow.Ellipsis
                )
                CoziText(
                    modifier = Modifier.fillMaxWidth(),
                    text = recipe.recipeDescription,
                    fontSizeRes = R.dimen.text_size_12,
                    color = Color.DarkGray,
                    singleLine = true,
                    overflow = TextOverflow.Ellipsis
                )
                // Read before the next CoziText because a stringResource call cannot be made
                // inside the semantics lambda, which is not composable.
                val viewRecipeDetails = stringResource(
                    R.string.meal_planner_view_recipe_details,
                    recipe.recipeTitle
                )
                // Clearing the semantics replaces the bare "View" label, so accessibility services
                // announce the longer string that names the recipe.
                CoziText(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clearAndSetSemantics {
                            contentDescription = viewRecipeDetails
                        },
                    text = stringResource(R.string.view),
                    fontSizeRes = R.dimen.text_size_12,
                    color = DarkTeal,
                    weight = FontWeight(510),
                    singleLine = true
                )
            }
            // The description is chosen by the same flag as the icon below, so spoken and visible
            // state agree: remove when already added, add otherwise.
            CoziButton(
                onClick = { updateRecipeSelected(recipe) },
                description = if (recipe.recipeCurrentlyAdded)
                    stringResource(R.string.meal_planner_edit_remove_recipe_from_calendar, recipe.recipeTitle)
                else
                    stringResource(R.string.meal_planner_edit_add_recipe_to_calendar, recipe.recipeTitle)
            ) {
                // Null marks the icon as decorative, since the button's description already covers
                // it and a second label would be announced twice.
                Image(
                    painter = painterResource(
                        id = if (recipe.recipeCurrentlyAdded)
                            R.drawable.recipe_green_check
                        else
                            R.drawable.recipe_plus_in_circle
                    ),
                    contentDescription = null
                )
            }
        }
    }
}

@Preview
@Composable
fun PreviewAddRecipeView() {
    // recipeId and recipeCurrentlyAdded are not given here, so the preview shows the constructor's
    // defaults for both, including the not-added icon if that default is false.
    val recipe = RecipeState(
        recipeTitle = "Caramelized Shallot Pasta",
        recipePhoto =
        "https://media.example/account/sample-account" +
            "/food/sample-recipe_orig_640x640.jpeg",
        recipeDescription =
        "Heat olive oil in a large heavy-bottomed Dutch oven over medium high. Add shallots and " +
            "thinly sliced garlic, and season with salt and pepper. Cook, stirring occasionally," +
            " until the shallots have become totally softened and caramelized"
    )
    AddRecipeView(recipe = recipe, updateRecipeSelected = {}, onViewRecipe = {})
}
