/*
 * Watches a boolean flow and resets the shared bottom padding to zero whenever it emits true; a
 * false emission leaves the padding unchanged.
 */
package com.cyrazo.android.threeday

import androidx.compose.runtime.MutableState
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest

@OptIn(ExperimentalCoroutinesApi::class)
internal suspend fun collectClosedFloatingMenu(
    closedFloatingMenu: StateFlow<Boolean>,
    bottomPadding: MutableState<Float>
) {
    closedFloatingMenu.collectLatest { closed ->
        if (closed) {
            bottomPadding.value = 0f
        }
    }
}
