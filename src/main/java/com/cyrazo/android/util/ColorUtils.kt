/*
 * Builds a two-state tint: the checked state is matched first, and the empty state set after it
 * matches every other state, so the order of the two entries matters.
 */
package com.cyrazo.android.util

import android.content.res.ColorStateList

/**
 * Colour helpers for views that tint by state.
 */
class ColorUtils {
    companion object {
        /**
         * A tint that shows selectedColor for the checked (selected) item and defaultColor
         * otherwise.
         */
        fun makeSelector(selectedColor: Int, defaultColor: Int): ColorStateList = ColorStateList(
            arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf()),
            intArrayOf(selectedColor, defaultColor)
        )
    }
}
