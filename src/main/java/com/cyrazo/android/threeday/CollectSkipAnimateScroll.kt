/*
 * When the flag flow emits true, both the top and bottom lazy lists jump to the active date index
 * without animation. Once that job ends, resetSkipAnimate is called.
 */
package com.cyrazo.android.threeday

import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

@OptIn(ExperimentalCoroutinesApi::class)
@Suppress("LongParameterList")
internal suspend fun collectSkipAnimateScroll(
    skipAnimateScroll: StateFlow<Boolean>,
    coroutineScope: CoroutineScope,
    topLazyListState: LazyListState,
    getActiveDateIdx: () -> Int,
    bottomLazyListState: LazyListState,
    resetSkipAnimate: () -> Unit
) {
    skipAnimateScroll.collectLatest { preventAnimation ->
        // don't use animated scroll here
        if (preventAnimation) {
            coroutineScope.launch {
                // getActiveDateIdx is called separately for each list, so each scroll uses the
                // index as it stands at that moment.
                topLazyListState.scrollToItem(getActiveDateIdx(), 0)
                bottomLazyListState.scrollToItem(getActiveDateIdx(), 0)
            }.invokeOnCompletion {
                resetSkipAnimate()
            }
        }
    }
}
