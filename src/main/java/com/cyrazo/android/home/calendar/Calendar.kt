/*
 * Declares the calendar navigation destination as a serializable singleton whose route is its
 * class's simple name, with icon and label resources.
 */
package com.cyrazo.android.home.calendar

import com.cyrazo.android.R
import com.cyrazo.android.main.destinations.IconDestination
import kotlinx.serialization.Serializable

@Serializable
@SuppressWarnings("MagicNumber")
object Calendar : IconDestination {
    override val route = Calendar::class.simpleName!!
    override val icon = R.drawable.im_calendar_white_24dp
    override val label = R.string.calendar_cap
}
