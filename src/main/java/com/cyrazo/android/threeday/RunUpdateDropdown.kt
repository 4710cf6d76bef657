/*
 * A suspending wrapper that calls updateDropdown once, in the caller's coroutine.
 */
package com.cyrazo.android.threeday

internal suspend fun runUpdateDropdown(
    updateDropdown: () -> Unit,
) {
    updateDropdown()
}
