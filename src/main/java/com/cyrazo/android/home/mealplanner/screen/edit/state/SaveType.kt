/*
 * Two save modes; EditionState defaults its saveType to SAVE_RECIPES.
 */
package com.cyrazo.android.home.mealplanner.screen.edit.state

enum class SaveType {
    ADD_RECIPES,
    SAVE_RECIPES
}
