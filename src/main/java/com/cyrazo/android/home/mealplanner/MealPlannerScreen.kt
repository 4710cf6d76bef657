package com.cyrazo.android.home.mealplanner

import kotlinx.serialization.Serializable

/**
 * Each screen is a serializable object, so it can serve as a type-safe navigation route.
 */
sealed class MealPlannerScreen {
    @Serializable data object Landing : MealPlannerScreen()
    @Serializable data object Add : MealPlannerScreen()
    @Serializable data object Week : MealPlannerScreen()
    @Serializable data object Intro : MealPlannerScreen()
    @Serializable data object Edit : MealPlannerScreen()
}
