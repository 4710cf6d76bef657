/*
 * Keeps the top and bottom day lists in step with a skip-animation flag. Each flag value is passed
 * to handleSkipAnimateScroll, and collecting never returns by itself, because a StateFlow does not
 * complete.
 */
package com.cyrazo.android.home.calendar.threeday

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest

internal suspend fun collectSkipAnimateScroll(
    skipAnimateScroll: StateFlow<Boolean>,
    coroutineScope: CoroutineScope,
    topLazyListState: LazyListState,
    getActiveDateIdx: () -> Int,
    bottomLazyListState: LazyListState,
    resetSkipAnimate: () -> Unit
) {
    // collectLatest cancels the handler for an older value when a newer one arrives. The handler
    // only launches a job and returns, so a jump that has already been launched keeps running.
    skipAnimateScroll.collectLatest { shouldSkip ->
        handleSkipAnimateScroll(
            shouldSkip,
            coroutineScope,
            topLazyListState,
            getActiveDateIdx,
            bottomLazyListState,
            resetSkipAnimate
        )
    }
}
