/*
 * Reports whether the given row is being scrolled, read fresh on every call.
 */
package com.cyrazo.android.threeday

import androidx.compose.foundation.gestures.ScrollableState

private class ScrollInProgress(
    private val rowState: ScrollableState
) : () -> Boolean {
    override operator fun invoke() = rowState.isScrollInProgress
}
