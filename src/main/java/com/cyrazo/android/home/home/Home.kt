/*
 * Serializable singleton destination for the home tab, giving its route string plus icon and label
 * resource ids.
 */
package com.cyrazo.android.home.home

import com.cyrazo.android.R
import com.cyrazo.android.main.destinations.IconDestination
import kotlinx.serialization.Serializable

@Serializable
object Home : IconDestination {
    override val route: String
        get() = "Home"

    override val icon: Int
        get() = R.drawable.home_white_24dp

    override val label: Int
        get() = R.string.home
}
