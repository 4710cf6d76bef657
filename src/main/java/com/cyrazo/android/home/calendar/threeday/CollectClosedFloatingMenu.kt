/*
 * Watches a boolean flow and sets the given bottom padding state to zero each time it reports
 * true; false values leave the padding as it is.
 */
package com.cyrazo.android.home.calendar.threeday

import androidx.compose.runtime.MutableFloatState
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest

internal suspend fun collectClosedFloatingMenu(closedFloatingMenu: StateFlow<Boolean>, bottomPadding: MutableFloatState) {
    closedFloatingMenu
        .collectLatest { isClosed ->
            if (isClosed) {
                bottomPadding.floatValue = 0f
            }
        }
}
