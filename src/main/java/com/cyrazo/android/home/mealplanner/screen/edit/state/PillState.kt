/*
 * Immutable pill with index, name and selection flag; starts unselected at index zero.
 */
package com.cyrazo.android.home.mealplanner.screen.edit.state

data class PillState(
    val idx: Int = 0,
    val name: String = "",
    val selected: Boolean = false
)
