/*
 * Two constants with no data or behaviour, distinguishing scratch entry from URL entry.
 */
package com.cyrazo.android.home.mealplanner.screen.add

enum class AddRecipeTab {
    SCRATCH_TAB,
    URL_TAB
}
