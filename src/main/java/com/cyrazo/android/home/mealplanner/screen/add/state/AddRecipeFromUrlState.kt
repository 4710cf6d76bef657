/*
 * Holds a URL and tutorial text alongside the same four flags as the scratch state, all defaulting
 * to empty or false.
 */
package com.cyrazo.android.home.mealplanner.screen.add.state

data class AddRecipeFromUrlState(
    val url: String = "",
    val tutorial: String = "",
    val showSaveWarning: Boolean = false,
    val showCancelWarning: Boolean = false,
    val showSaveError: Boolean = false,
    val isLoading: Boolean = false
)
