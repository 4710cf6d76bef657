package com.cyrazo.android.util

import android.content.res.ColorStateList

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
    }
}
