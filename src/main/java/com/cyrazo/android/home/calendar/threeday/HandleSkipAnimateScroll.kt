/*
 * When the flag is true, this snaps the top list and then the bottom list to the active date
 * index, and clears the flag once that coroutine ends. A false value does nothing.
 */
package com.cyrazo.android.home.calendar.threeday

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun handleSkipAnimateScroll(
    shouldSkip: Boolean,
    coroutineScope: CoroutineScope,
    topLazyListState: LazyListState,
    getActiveDateIdx: () -> Int,
    bottomLazyListState: LazyListState,
    resetSkipAnimate: () -> Unit
) {
    if (shouldSkip) {
        // Jump both lists to the active date without animating, then clear the skip flag.
        coroutineScope
            .launch {
                topLazyListState.scrollToItem(getActiveDateIdx())
                // This runs only after the top list's scrollToItem has finished.
                bottomLazyListState.scrollToItem(getActiveDateIdx())
            }.invokeOnCompletion {
                // This runs whether the job completes, fails or is cancelled, so the flag is
                // cleared in every case.
                resetSkipAnimate()
            }
    }
}
