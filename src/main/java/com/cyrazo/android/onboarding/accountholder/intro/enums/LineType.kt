/*
 * Holds the fixed drawing data for four lines: each has a horizontal length given as a fraction of
 * screen width, an angle and a theme color.
 */
package com.cyrazo.android.onboarding.accountholder.intro.enums

import androidx.compose.ui.graphics.Color
import com.cyrazo.android.compose.ui.theme.Orange
import com.cyrazo.android.compose.ui.theme.Purple
import com.cyrazo.android.compose.ui.theme.Teal
import com.cyrazo.android.compose.ui.theme.Yellow

/**
 * Holds the details needed to accurately draw each line
 */
internal enum class LineType(
    val unsignedRatioOfLineXDimensionToScreenWidth: Double,
    val degreesCounterclockwiseRelativeToPositiveXAxis: Double,
    val color: Color) {
    /**
     * At 26.25° the line points up and to the right; on a 1000 px wide screen its ratio gives
     * about 199 px of horizontal extent.
     */
    PURPLE(
        unsignedRatioOfLineXDimensionToScreenWidth = 0.19878709285714283,
        degreesCounterclockwiseRelativeToPositiveXAxis = 26.25,
        color = Purple
    ),
    /**
     * The negative angle points this line down and to the right.
     */
    ORANGE(
        unsignedRatioOfLineXDimensionToScreenWidth = 0.14228634273819876,
        degreesCounterclockwiseRelativeToPositiveXAxis = -49.69,
        color = Orange
    ),
    /**
     * -141.61° lies below the negative x-axis, so this line points down and to the left.
     */
    YELLOW(
        unsignedRatioOfLineXDimensionToScreenWidth = 0.16180524648447206,
        degreesCounterclockwiseRelativeToPositiveXAxis = -141.61,
        color = Yellow
    ),
    /**
     * 135° points this line up and to the left.
     */
    TEAL(
        unsignedRatioOfLineXDimensionToScreenWidth = 0.17055767202453417,
        degreesCounterclockwiseRelativeToPositiveXAxis = 135.0,
        color = Teal
    )
}
