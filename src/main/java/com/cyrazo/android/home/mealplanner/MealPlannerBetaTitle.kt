/*
 * Shows the meal planner intro title string inside the shared beta-badged title, with SemiBold
 * weight and 20-size text unless overridden.
 */
package com.cyrazo.android.home.mealplanner

import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import com.cyrazo.android.R
import com.cyrazo.android.compose.components.BetaTitle

@Composable
fun MealPlannerBetaTitle(
    weight: FontWeight = FontWeight.SemiBold,
    textSize: Int = R.dimen.text_size_20,
) {
    BetaTitle(titleId = R.string.meal_planner_intro_title, weight = weight, titleSize = textSize)
}
