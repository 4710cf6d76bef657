/*
 * Makes a Material 3 date picker accept only dates at or after a given UTC time in milliseconds.
 */
package com.cyrazo.android.home.lists.chore.list

import androidx.compose.material3.SelectableDates

class FutureDatesSelectable(private val currentUtcDate: Long) : SelectableDates {
    override fun isSelectableDate(utcTimeMillis: Long): Boolean {
        // The check is inclusive, so a value equal to currentUtcDate is still selectable.
        return utcTimeMillis >= currentUtcDate
    }
}
