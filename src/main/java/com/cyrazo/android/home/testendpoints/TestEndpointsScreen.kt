/*
 * Shows a full-screen scrolling column of six buttons, each given a string resource label and one
 * lambda passed in by the caller; the screen keeps no state of its own.
 */
package com.cyrazo.android.home.testendpoints

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.cyrazo.android.R
import com.cyrazo.android.compose.components.buttons.CoziButton

/**
 * Each callback defaults to an empty lambda, so callers can supply only some actions.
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
    // Items appear top to bottom in the order written here.
    LazyColumn(modifier = Modifier.fillMaxSize()) {
        item {
            CoziButton(R.string.get_user_recipes, getUserRecipes)
        }
        item {
            CoziButton(R.string.get_curated_recipes, getCuratedRecipes)
        }
        item {
            CoziButton(R.string.add_to_recipe_box, addToRecipeBox)
        }
        item {
            CoziButton(R.string.scrape_for_recipe, scrapeRecipe)
        }
        item {
            CoziButton(R.string.get_calendar_data, getCalendarData)
        }
        item {
            CoziButton(R.string.post_calendar_data, postCalendarData)
        }
    }
}
