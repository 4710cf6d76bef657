package com.cyrazo.android.home.calendar.threeday

import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.lazy.LazyListState

// Scrolls both lists against the drag delta so they move together.
internal suspend fun scrollRowBy(
    topLazyListState: LazyListState,
    delta: Float,
    bottomLazyListState: LazyListState
) {
    // Negated so a positive drag delta moves content with the finger, the bottom list following
    // the top.
    topLazyListState.scrollBy(-delta)
    bottomLazyListState.scrollBy(-delta)
}
