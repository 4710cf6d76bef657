/*
 * Holds search input text and an enabled flag; starts empty and disabled.
 */
package com.cyrazo.android.home.mealplanner.screen.edit.state

data class SearchRecipeState(
    val input: String = "",
    val searchEnabled: Boolean = false
)
