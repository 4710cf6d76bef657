/*
 * Builds a white day card for a weekly meal plan: a header row with the day label and a chevron, a
 * one-line subtitle, then one recipe card per entry in the list. Taps are split between two
 * callbacks. The header row reports taps through onClick. Each recipe card passes its own
 * RecipeEntity to onEventClick. A preview function renders the card with sample data.
 */
package com.cyrazo.android.home.mealplanner.screen.week.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.cyrazo.android.R
import com.cyrazo.android.compose.components.texts.CoziText
import com.cyrazo.android.compose.extensions.clickWithoutRippleEffect
import com.cyrazo.data.model.recipes.PhotoEntity
import com.cyrazo.data.model.recipes.RecipeEntity
import com.cyrazo.data.model.recipes.RecipeEntity.Companion.getRecipePhoto

/**
 * With the default empty list, the card shows only the header and subtitle. onClick defaults to a
 * no-op, but onEventClick must always be supplied.
 */
@Composable
fun DayRecipesItemView(
    modifier: Modifier = Modifier,
    text: String,
    subText: String,
    list: List<RecipeEntity> = emptyList(),
    onClick: () -> Unit = {},
    onEventClick: (RecipeEntity) -> Unit,
) {
    Column(
        modifier = modifier
            .background(Color.White)
            .padding(
                horizontal = dimensionResource(R.dimen.padding),
                vertical = 16.dp,
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Only this row carries the tap handler, so taps on the subtitle or on recipe cards never
        // reach onClick.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickWithoutRippleEffect {
                    onClick.invoke()
                },
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            CoziText(
                text = text,
                fontSizeRes = R.dimen.text_size_17,
                color = Color.Black,
                weight = FontWeight.Normal,
            )
            // Unspecified tint keeps the drawable's own colours. The null contentDescription marks
            // the chevron as decorative.
            Icon(
                painter = painterResource(R.drawable.ic_chevron_right_blue),
                contentDescription = null,
                tint = Color.Unspecified,
            )
        }
        CoziText(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    top = 2.dp,
                ),
            text = subText,
            fontSizeRes = R.dimen.text_size_13,
            color = Color.DarkGray,
            weight = FontWeight.Normal,
            singleLine = true,
        )
        // This is a plain Column, not a lazy list, so every recipe card is composed at once. Each
        // card's click lambda captures its own `it`.
        Column {
            list.forEach {
                RecipeCardView(
                    onClick = {
                        onEventClick(it)
                    },
                    title = it.name,
                    subTitle = it.instructions,
                    recipeUrl = it.getRecipePhoto(),
                )
            }
        }
    }
}

@Preview(showBackground = true)
@Composable
fun DayRecipesItemViewPreview() {
    // The preview reuses one recipe four times to show how the cards stack.
    val recipe = RecipeEntity(
        name = "My Recipe",
        instructions = "Some description",
        photos = listOf(PhotoEntity(originalUrl = "https://picsum.photos/50/50")),
    )
    DayRecipesItemView(
        text = "Sunday, Aug 4",
        subText = "View Calendar (5 events)",
        list = listOf(recipe, recipe, recipe, recipe),
        onEventClick = {

        },
    )
}
