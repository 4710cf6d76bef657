/*
 * Animates a vertical scroll state to the pixel offset for a point in the day, computed from
 * density, screen height and the full grid height.
 */
package com.cyrazo.android.threeday

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.State
import androidx.compose.ui.unit.Density

import com.cyrazo.android.threeday.utility.calculateVerticalScrollOffsetInPixels

suspend fun scrollToPercentOfDay(
    verticalScrollState: ScrollState,
    currentDensity: Density,
    screenHeight: State<Int>,
    percentOfDay: Double,
    hours: List<String>,
    hourHeight: Float
) {
    // Grid height is hour count times hour height, so 24 hours at 60f gives 1440f.
    val scrollPosition = calculateVerticalScrollOffsetInPixels(
        currentDensity = currentDensity,
        screenHeightInPx = screenHeight.value,
        percentOfDay = percentOfDay,
        totalGridHeight = (hours.count() * hourHeight),
    )
    verticalScrollState.animateScrollTo(scrollPosition)
}
