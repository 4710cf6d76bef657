/*
 * Serializable navigation destination for recipes, giving its route string plus drawable and
 * string resource IDs for its icon and label.
 */
package com.cyrazo.android.home.recipes

import com.cyrazo.android.R
import com.cyrazo.android.main.destinations.IconDestination
import kotlinx.serialization.Serializable

@Serializable
object Recipes : IconDestination {
    override val route: String = "Recipes"
    override val icon: Int = R.drawable.im_meals_white_24dp
    override val label: Int = R.string.recipes
}
