/*
 * Supplies a new scroll state on every call, starting at offset zero.
 */
package com.cyrazo.android.threeday

import androidx.compose.foundation.ScrollState

private object DefaultScrollState : () -> ScrollState {
    override fun invoke(): ScrollState = ScrollState(0)
}
