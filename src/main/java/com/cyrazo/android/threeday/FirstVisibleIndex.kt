/*
 * Reads the top list's first visible item index at the moment of each call, so callers always see
 * the current scroll position.
 */
package com.cyrazo.android.threeday

import androidx.compose.foundation.lazy.LazyListState

private class FirstVisibleIndex(
    private val topLazyListState: LazyListState
) : () -> Int {
    override operator fun invoke() = topLazyListState.firstVisibleItemIndex
}
