package com.cyrazo.android.home.calendar.threeday.utility

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp
import com.cyrazo.data.util.DateUtils
import java.util.Calendar

/**
 * Vertical scroll offset that is optimal for three day view, based on the time of day we want to center.
 */
internal fun calculateVerticalScrollOffsetInPixels(
    density: Density,
    screenHeightInPixels: Int,
    timeOfDayToCenterAsPercentageOfDayCompleted: Double,
    regularGridHeightInDp: Double
): Int {

    // The fraction of the day times the grid height gives the dp position of that time, e.g. 0.5 *
    // 1440 = 720.
    val percentageOfTotalDay = timeOfDayToCenterAsPercentageOfDayCompleted * regularGridHeightInDp
    // The dp value is truncated to an Int before it is converted, so fractional dp are dropped.
    val percentageInPx = with(density) { percentageOfTotalDay.toInt().dp.roundToPx() }
    // Subtracting half the screen height puts the target time in the vertical middle; the result
    // can be negative for early times.
    val offset = percentageInPx - screenHeightInPixels / 2

    return offset
}

/**
 * Vertical time marker offset to be used based on current time of day
 */
internal fun calculateVerticalOffsetForTimeMarkerInDp(
    calendar: Calendar,
    regularGridHeightInDp: Double,
    timeMarkerHeightInDp: Double
): Int {
    // Fraction of the day already passed at the calendar's time, from 0 up to 1.
    val percentOfDateCompleted: Double = DateUtils.percentOfDateCompleted(calendar.time)
    // if this is midnight or 1 AM then we want the time marker at the top
    return if (((calendar.get(Calendar.HOUR_OF_DAY) == 0) || (calendar.get(Calendar.HOUR_OF_DAY) == 1)))
        (percentOfDateCompleted * regularGridHeightInDp).toInt() else
        (percentOfDateCompleted * regularGridHeightInDp - timeMarkerHeightInDp / 2).toInt()
}
