package com.cyrazo.android.threeday

import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * A suspending function for scroll synchronization and magnetization in 3-day grid.
 *
 * This function handles the magnetization behavior of the top header when
 * scrolling stops, animating both the top and bottom lists by the same offset.
 */
private suspend fun collectScrollingState(
    isScrollingFlow: Flow<Boolean>,
    magnetize: (LazyListState) -> Float,
    topLazyListState: LazyListState,
    rowHorizontallyScrollable: MutableState<Boolean>,
    coroutineScope: CoroutineScope,
    bottomLazyListState: LazyListState
) {
    // collectLatest cancels an unfinished check when a new scrolling value arrives, so only the
    // latest stop is handled.
    isScrollingFlow.collectLatest { isScrolling ->

        if (!isScrolling) {

            val magicNumber = magnetize(topLazyListState)

            // A zero offset means the header is already aligned, so nothing is animated and
            // scrolling stays enabled.
            if (magicNumber > 0.0 || magicNumber < 0.0) {

                // Row scrolling stays disabled until an animation completes. Either completion
                // turns it back on, even after cancellation.
                rowHorizontallyScrollable.value = false

                coroutineScope
                    .launch {
                        topLazyListState.animateScrollBy(magicNumber)
                    }
                    .invokeOnCompletion {
                        rowHorizontallyScrollable.value = true
                    }

                // The bottom list is moved by the same offset as the top list so the two stay
                // aligned.
                coroutineScope
                    .launch {
                        bottomLazyListState.animateScrollBy(magicNumber)
                    }
                    .invokeOnCompletion {
                        rowHorizontallyScrollable.value = true
                    }
            }
        }
    }
}
