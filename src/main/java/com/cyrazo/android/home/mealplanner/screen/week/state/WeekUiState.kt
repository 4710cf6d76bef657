package com.cyrazo.android.home.mealplanner.screen.week.state

import com.cyrazo.android.home.mealplanner.screen.edit.state.SaveType
import com.cyrazo.data.model.recipes.RecipeEntity

/**
 * @property saveType the type of save action that was triggered by the user.
 * @property dateForToast the date the save is happening for.
 */
data class WeekUiState(
    val title: String = "",
    val weekRecipes: List<ItemList> = emptyList(),
    val showLoading: Boolean = false,
    val showToast: Boolean = false,
    val recipesSaved: Int = 0,
    val saveType: SaveType = SaveType.SAVE_RECIPES,
    val dateForToast: String = "",
    val showError: Boolean = false,
    val recipeForBottomSheet: RecipeEntity? = null
)
