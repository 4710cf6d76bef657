/*
 * Computes a height as the grid height minus the vertical scroll range, reading both states on
 * each call; for example, 2400 minus 1600 gives 800.
 */
package com.cyrazo.android.threeday

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.MutableState

private class ScreenHeightProvider(
    private val regularGridHeight: MutableState<Int>,
    private val verticalScrollState: ScrollState
) : () -> Int {
    override fun invoke(): Int {
        return (regularGridHeight.value - verticalScrollState.maxValue)
    }
}
