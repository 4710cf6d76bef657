/*
 * Immutable loading and error status for meal planner screens, with every flag false and the
 * Landing screen as the default destination.
 */
package com.cyrazo.android.home.mealplanner.screen.shared

import com.cyrazo.android.home.mealplanner.MealPlannerScreen

data class NetworkState(
    val isLoading: Boolean = false,
    val showLoading: Boolean = false,
    val hasErrors: Boolean = false,
    val dataHasChanged: Boolean = false,
    val destinationForLoading: MealPlannerScreen = MealPlannerScreen.Landing
)
