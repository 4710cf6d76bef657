package com.cyrazo.android.home.testendpoints

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.cyrazo.android.R
import com.cyrazo.android.compose.components.buttons.CoziButton

/**
 * Each callback defaults to a no-op, so callers can wire only the requests they need, and previews
 * can render the screen with no arguments. A button left unwired still shows but does nothing when
 * tapped.
 */
@Composable
fun TestEndpointsScreen(
    getUserRecipes: () -> Unit = {},
    getCuratedRecipes: () -> Unit = {},
    addToRecipeBox: () -> Unit = {},
    scrapeRecipe: () -> Unit = {},
    getCalendarData: () -> Unit = {},
    postCalendarData: () -> Unit = {}
) {
    // Each button is its own item in a lazy list.
    LazyColumn(modifier = Modifier.fillMaxSize()) {
        item {
            // The trailing empty lambda fills CoziButton's last parameter, so no extra content is
            // drawn beyond the text label.
            CoziButton(onClick = getUserRecipes, text = stringResource(R.string.get_user_recipes)) {}
        }
        item {
            CoziButton(
                onClick = getCuratedRecipes,
                text = stringResource(R.string.get_curated_recipes)
            ) {}
        }
        item {
            CoziButton(
                onClick = addToRecipeBox,
                text = stringResource(R.string.add_to_recipe_box)
            ) {}
        }
        item {
            CoziButton(onClick = scrapeRecipe, text = stringResource(R.string.scrape_for_recipe)) {}
        }
        item {
            CoziButton(
                onClick = getCalendarData,
                text = stringResource(R.string.get_calendar_data)
            ) {}
        }
        item {
            CoziButton(
                onClick = postCalendarData,
                text = stringResource(R.string.post_calendar_data)
            ) {}
        }
    }
}
