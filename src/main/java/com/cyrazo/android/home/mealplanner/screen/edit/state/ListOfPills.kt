/*
 * Wraps a list of PillState values; the default holds no pills.
 */
package com.cyrazo.android.home.mealplanner.screen.edit.state

data class ListOfPills(
    val pills: List<PillState> = emptyList()
)
