/*
 * Immutable pair of a scroll flag and amount; defaults mean no scroll, amount zero.
 */
package com.cyrazo.android.home.mealplanner.screen.edit.state

data class AnimateScrollState(
    val animateScroll: Boolean = false,
    val animateScrollBy: Int = 0
)
