/*
 * Builds a landing screen made of a rounded card with two tappable rows, one for recipes and one
 * for meal planning, plus two title lambdas that draw text inside a Row. RecipesLandingScreen
 * stacks the rows and passes each navigation lambda to Item. Item draws a fixed-height white row
 * with the caller's content at the start and a chevron at the end. Taps call the caller's lambdas
 * directly, and the screen keeps no state of its own.
 */
package com.cyrazo.android.home.mealplanner.screen.landing

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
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
import com.cyrazo.android.compose.components.BetaTitle
import com.cyrazo.android.compose.components.texts.CoziText
import com.cyrazo.android.compose.extensions.clickWithoutRippleEffect

/**
 * Has a RowScope receiver, so it can only be invoked inside a Row. It resolves its text from a
 * string resource and draws it black at the 17 text size, with the shared start padding.
 */
internal val recipesTitle: @Composable RowScope.() -> Unit = {
    CoziText(
        modifier = Modifier.padding(start = dimensionResource(R.dimen.padding)),
        text = stringResource(R.string.meal_planner_recipes),
        fontSizeRes = R.dimen.text_size_17,
        color = Color.Black,
        weight = FontWeight.Normal,
        textAlign = TextAlign.Center,
    )
}

/**
 * Same padding and 17 size as recipesTitle, but it shows the intro title through BetaTitle. The string
 * is passed as a resource id, not resolved text.
 */
internal val mealPlannerIntroTitle: @Composable RowScope.() -> Unit = {
    BetaTitle(
        modifier = Modifier.padding(start = dimensionResource(R.dimen.padding)),
        titleId = R.string.meal_planner_intro_title,
        weight = FontWeight.Normal,
        titleSize = R.dimen.text_size_17,
    )
}

@Composable
fun RecipesLandingScreen(
    navigateToMealPlanning: () -> Unit,
    navigateToRecipes: () -> Unit
) {
    // Fills the screen with resource horizontal padding and 8dp vertical padding, stacking
    // children from the top and centering them horizontally.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(horizontal = dimensionResource(id = R.dimen.padding), vertical = 8.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The clip comes after the top padding, so the 15dp rounded corners cut the white row
        // backgrounds and divider inside the card. Moving the clip before the padding would round
        // the padded area instead, and the row corners would stay square.
        Column(
            modifier = Modifier
                .padding(top = dimensionResource(id = R.dimen.dimen_size_28dp))
                .clip(shape = RoundedCornerShape(15.dp, 15.dp, 15.dp, 15.dp)),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Taps on this row call navigateToRecipes. The label is a literal string, unlike the
            // titles above, which come from resources.
            Item(navigateToRecipes) {
                Text(
                    "Recipes",
                    color = colorResource(
                        id = R.color.blue_ocean
                    ),
                    modifier = Modifier
                        .fillMaxHeight()
                        .padding(start = dimensionResource(id = R.dimen.dimen_size_xl)),
                    textAlign = TextAlign.Start,
                    style = MaterialTheme.typography.titleLarge
                )
            }
            // A 1dp full-width divider drawn between the two rows, using the divider color
            // resource.
            HorizontalDivider(
                modifier = Modifier
                    .height(1.dp)
                    .fillMaxWidth(),

                color = colorResource(id = R.color.meal_planner_divider_color)
            )
            // Taps on this row call navigateToMealPlanning, and the row is styled the same as the
            // Recipes row.
            Item(navigateToMealPlanning) {
                Text(
                    "Meal Planner",
                    color = colorResource(
                        id = R.color.blue_ocean
                    ),
                    modifier = Modifier
                        .fillMaxHeight()
                        .padding(start = dimensionResource(id = R.dimen.dimen_size_xl)),
                    textAlign = TextAlign.Start,
                    style = MaterialTheme.typography.titleLarge
                )
            }
        }
    }
}

/**
 * Each tap anywhere in the row calls onClickAction with no ripple. SpaceBetween pushes the content
 * to the start and the chevron to the end.
 */
@Composable
fun Item(onClickAction: () -> Unit, content: @Composable RowScope.() -> Unit) {
    // Every row is 54dp high with a white background, and the fillMaxHeight on the content and
    // icon fills that 54dp.
    val modifier = Modifier.height(54.dp).background(color = Color.White).fillMaxWidth()
    Row(
        modifier = modifier.clickWithoutRippleEffect { onClickAction() },
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        content()
        // The chevron has an empty description. Color.Unspecified keeps the drawable's own colors
        // instead of tinting it.
        Icon(
            painter = painterResource(id = R.drawable.ic_chevron_right_blue),
            contentDescription = "",
            modifier = Modifier.fillMaxHeight().padding(end = dimensionResource(id = R.dimen.padding)),
            tint = Color.Unspecified
        )
    }
}

@Preview(showBackground = true, showSystemUi = true)
@Composable
fun RecipesLandingScreenPreview() {
    // Empty lambdas let the preview render without any navigation.
    RecipesLandingScreen({}, {})
}
