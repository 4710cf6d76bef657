/*
 * Keeps two lazy rows in step. Each gesture delta launches one coroutine, which scrolls the top
 * row and then the bottom row by the negated delta.
 */
package com.cyrazo.android.threeday

import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private class RowScrollHandler(
    private val scope: CoroutineScope,
    private val topLazyListState: LazyListState,
    private val bottomLazyListState: LazyListState
) : (Float) -> Float {
    override operator fun invoke(delta: Float): Float {
        scope.launch {
            scrollRowsBy(topLazyListState, delta, bottomLazyListState)
        }
        // Reports the whole delta as consumed at once, before the launched scroll has run.
        return delta
    }
}

// Scrolls both rows together, opposite to the gesture delta.
private suspend fun scrollRowsBy(
    top: LazyListState,
    delta: Float,
    bottom: LazyListState
) {
    // For example, a delta of 30 scrolls each list by -30, top first, then bottom.
    top.scrollBy(-1 * delta)
    bottom.scrollBy(-1 * delta)
}
