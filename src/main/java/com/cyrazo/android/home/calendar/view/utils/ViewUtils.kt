/*
 * Chooses the drawable resource id for a today icon that shows the current day of the month.
 */
package com.cyrazo.android.home.calendar.view.utils

import com.cyrazo.android.R
import com.cyrazo.data.util.DateUtils

class ViewUtils {
    companion object {
        /**
         * Returns an R.drawable id, not a Drawable, so callers resolve it through resources
         * themselves. The date is read on every call, so the result follows the day the call is
         * made rather than a value stored earlier.
         */
        fun getTodayIcon(): Int {
            // The day of month picks the icon whose name carries the same two digits; for example,
            // the 14th returns today_14_24dp. Day 1 has no branch of its own; it and any value
            // outside 2 to 31 fall to the else branch and get the day-01 icon.
            return when (DateUtils.getDayOfMonth(DateUtils.getUncachedToday())) {
                2 -> R.drawable.today_02_24dp
                3 -> R.drawable.today_03_24dp
                4 -> R.drawable.today_04_24dp
                5 -> R.drawable.today_05_24dp
                6 -> R.drawable.today_06_24dp
                7 -> R.drawable.today_07_24dp
                8 -> R.drawable.today_08_24dp
                9 -> R.drawable.today_09_24dp
                10 -> R.drawable.today_10_24dp
                11 -> R.drawable.today_11_24dp
                12 -> R.drawable.today_12_24dp
                13 -> R.drawable.today_13_24dp
                14 -> R.drawable.today_14_24dp
                15 -> R.drawable.today_15_24dp
                16 -> R.drawable.today_16_24dp
                17 -> R.drawable.today_17_24dp
                18 -> R.drawable.today_18_24dp
                19 -> R.drawable.today_19_24dp
                20 -> R.drawable.today_20_24dp
                21 -> R.drawable.today_21_24dp
                22 -> R.drawable.today_22_24dp
                23 -> R.drawable.today_23_24dp
                24 -> R.drawable.today_24_24dp
                25 -> R.drawable.today_25_24dp
                26 -> R.drawable.today_26_24dp
                27 -> R.drawable.today_27_24dp
                28 -> R.drawable.today_28_24dp
                29 -> R.drawable.today_29_24dp
                30 -> R.drawable.today_30_24dp
                31 -> R.drawable.today_31_24dp
                else -> R.drawable.today_01_24dp
            }
        }
    }
}
