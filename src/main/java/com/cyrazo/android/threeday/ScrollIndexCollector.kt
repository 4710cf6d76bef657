/*
 * Passes each index from the flow to an ActiveDateUpdater. collectLatest cancels an unfinished
 * handler when a newer index arrives.
 */
package com.cyrazo.android.threeday

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest

internal suspend fun collectScrollIndex(
    scrollIdxFlow: Flow<Int>,
    setActiveDateFromComposable: (Int) -> Unit,
    coroutineScope: CoroutineScope,
    updateDropdown: () -> Unit
) {
    // Suspends until the flow completes or the calling coroutine is cancelled.
    scrollIdxFlow.collectLatest(
        ActiveDateUpdater(
            setActiveDateFromComposable,
            coroutineScope,
            updateDropdown
        )
    )
}
