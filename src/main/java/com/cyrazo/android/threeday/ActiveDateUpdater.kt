/*
 * Handles each scroll index by setting the active date straight away. It then launches the
 * dropdown update on the given scope, so this suspend call returns without waiting for that
 * update.
 */
package com.cyrazo.android.threeday

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class ActiveDateUpdater(
    private val setActiveDateFromComposable: (Int) -> Unit,
    private val coroutineScope: CoroutineScope,
    private val updateDropdown: () -> Unit,
) : suspend (Int) -> Unit {
    override suspend fun invoke(activeIndex: Int) {
        setActiveDateFromComposable(activeIndex)
        coroutineScope.launch { updateDropdown() }
    }
}
