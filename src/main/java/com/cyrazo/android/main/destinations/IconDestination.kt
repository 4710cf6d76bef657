/*
 * Adds drawable and string resource IDs to the route-only Destination contract.
 */
package com.cyrazo.android.main.destinations

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

interface IconDestination : Destination {
    @get:DrawableRes val icon: Int
    @get:StringRes val label: Int
}
