/*
 * Turns each emitted fraction of the day into an animated vertical scroll. The position math is
 * handed to animateToPercentOfDay, which gets the screen height, density, hour labels and hour
 * height.
 */
package com.cyrazo.android.threeday

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.State
import androidx.compose.ui.unit.Density
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

@OptIn(ExperimentalCoroutinesApi::class)
@Suppress("LongParameterList")
internal suspend fun collectPercentOfDayScroll(
    percentOfDayToVerticallyScroll: StateFlow<Double>,
    coroutineScope: CoroutineScope,
    verticalScrollState: ScrollState,
    currentDensity: Density,
    screenHeight: State<Int?>,
    hours: List<String>,
    hourHeight: Float
) {
    percentOfDayToVerticallyScroll.collectLatest { percentDay ->
        coroutineScope.launch {
            animateToPercentOfDay(
                verticalScrollState,
                currentDensity,
                screenHeight,
                percentDay,
                hours,
                hourHeight,
            )
        }
    }
}
