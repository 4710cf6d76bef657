package com.cyrazo.android.util

import android.content.res.ColorStateList

<<<<<<< HEAD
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
=======
class ColorUtils {
    companion object {
        /**
         * Colours for a checkable item (bottom bar): selectedColor when checked, defaultColor
         * otherwise.
         */
        fun makeSelector(selectedColor: Int, defaultColor: Int): ColorStateList =
            ColorStateList(
                arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf()),
                intArrayOf(selectedColor, defaultColor),
            )
>>>>>>> start
    }
}
