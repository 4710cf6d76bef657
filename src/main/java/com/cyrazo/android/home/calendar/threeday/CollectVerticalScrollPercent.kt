/*
 * Scrolls the day view vertically whenever the requested fraction of the day changes. Each value
 * becomes a pixel offset computed from density, screen height and total content height. The scroll
 * state then animates to it in a new coroutine.
 */
package com.cyrazo.android.home.calendar.threeday

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.State
import androidx.compose.ui.unit.Density
import com.cyrazo.android.home.calendar.threeday.utility.calculateVerticalScrollOffsetInPixels
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

internal suspend fun collectVerticalScrollPercent(
    percentOfDayToVerticallyScroll: StateFlow<Double>,
    coroutineScope: CoroutineScope,
    verticalScrollState: ScrollState,
    currentDensity: Density,
    screenHeight: State<Int>,
    hours: List<String>,
    hourHeight: Float
) {
    // Work is launched in coroutineScope, so a newer value does not cancel it through
    // collectLatest. The newer animateScrollTo on the same scroll state takes over the running one
    // instead.
    percentOfDayToVerticallyScroll.collectLatest { percentOfDay ->
        coroutineScope.launch {

            val scrollOffset = calculateVerticalScrollOffsetInPixels(
                currentDensity,
                screenHeight.value,
                percentOfDay,
                (hours.size * hourHeight).toDouble()
            )
            verticalScrollState.animateScrollTo(
                scrollOffset
            )
        }
    }
}
