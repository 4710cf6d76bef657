package com.cyrazo.android.home.mealplanner.screen.week.state

import com.cyrazo.data.model.recipes.RecipeEntity

/**
 * @property title the day title.
 * @property numberOfEvents the number of recipe events of that day.
 * @property mealEvents the recipe events of that day.
 */
data class ItemList(
    val title: String,
    val numberOfEvents: Int,
    val mealEvents: List<RecipeEntity> = emptyList()
)
