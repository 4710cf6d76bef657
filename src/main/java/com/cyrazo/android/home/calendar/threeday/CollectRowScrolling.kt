/*
 * Snaps the row into place once scrolling stops. When the flow reports false, the offset from
 * magnetize is handed to two launched blocks. One block is built from the top list state and the
 * date and dropdown callbacks. The other is built from the bottom list state. Horizontal row
 * scrolling stays disabled while they run.
 */
package com.cyrazo.android.home.calendar.threeday

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

internal suspend fun collectRowScrolling(
    isScrollingFlow: Flow<Boolean>,
    magnetize: (LazyListState) -> Float,
    topLazyListState: LazyListState,
    rowHorizontallyScrollable: MutableState<Boolean>,
    coroutineScope: CoroutineScope,
    updateDateOnScroll: (Int) -> Unit,
    updateDropdown: () -> Unit,
    bottomLazyListState: LazyListState
) {
    isScrollingFlow.collectLatest { isScrolling ->
        if (!isScrolling) {
            val targetPixelsToScroll = magnetize(topLazyListState)
            // Any non-zero offset, positive or negative, starts the snap. Zero, and NaN since both
            // comparisons are false, skips it.
            if (targetPixelsToScroll > 0.0 || targetPixelsToScroll < 0.0) {
                // Cleared before either job starts, so the row cannot be dragged while the snap is
                // underway.
                rowHorizontallyScrollable.value = false
                coroutineScope.launch(
                    block = AnimatedScrollAndUpdate(
                        topLazyListState,
                        targetPixelsToScroll,
                        updateDateOnScroll,
                        updateDropdown
                    )
                ).invokeOnCompletion {
                    rowHorizontallyScrollable.value = true
                }

                coroutineScope.launch(
                    block = BottomListScroll(
                        bottomLazyListState,
                        targetPixelsToScroll
                    )
                ).invokeOnCompletion {
                    // Both completion handlers set the flag, so it turns true again as soon as
                    // either job ends, whether normally or by cancellation.
                    rowHorizontallyScrollable.value = true
                }
            }
        }
    }
}
