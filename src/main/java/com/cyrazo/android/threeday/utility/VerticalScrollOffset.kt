package com.cyrazo.android.threeday.utility

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp

import com.cyrazo.data.util.DateUtils

import java.util.Date

/* Compute the vertical scroll position so that
* the displayed grid vertically centers
* the given time of day. */
fun calculateVerticalScrollOffsetInPixels(density: Density, screenHeightInPixels: Int, timeOfDayToCenterAsPercentageOfDayCompleted: Double, regularGridHeightInDp: Double): Int {
    // The fraction of the day times the grid height gives the dp position. It is truncated to a
    // whole dp before conversion. For example, 0.5 of a 1440dp grid is 720dp, which is 1440px at
    // density 2.
    val positionOfCenterOfTimeToCenterInPixels = density.run {
        (timeOfDayToCenterAsPercentageOfDayCompleted * regularGridHeightInDp).toInt().dp.roundToPx()
    }
    // e.g. Display top of grid in middle of screen if scrolling to 12:00AM
    return positionOfCenterOfTimeToCenterInPixels - (screenHeightInPixels / 2)
}

/* Offset being calculated here in order to position
* the time marker (UI) to the correct spot */
fun calculateVerticalOffsetForTimeMarkerInDp(regularGridHeightInDp: Double, timeMarkerHeightInDp: Double): Int {
    // Uses the current device time, so the result changes on every call and is not stable across
    // recompositions.
    val curTimePercentDayDone = DateUtils.percentOfDateCompleted(Date())
    val curPosInDp = curTimePercentDayDone * regularGridHeightInDp
    // center marker vertically
    val markerOffset = curPosInDp - (timeMarkerHeightInDp / 2.0F)
    // Truncates toward zero. For example, 0.25 of a 1440dp grid is 360dp, and subtracting half of
    // a 10dp marker gives 355.
    return markerOffset.toInt()
}
