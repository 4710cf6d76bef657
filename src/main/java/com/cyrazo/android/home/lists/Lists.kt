/*
 * Declares the lists destination, supplying its route string and its icon and label resources for
 * navigation.
 */
package com.cyrazo.android.home.lists

import com.cyrazo.android.R
import com.cyrazo.android.main.destinations.IconDestination
import kotlinx.serialization.Serializable

@Serializable
object Lists : IconDestination {
    override val route = "Lists"
    override val icon: Int = R.drawable.im_lists_white_24dp
    override val label: Int = R.string.lists
}
