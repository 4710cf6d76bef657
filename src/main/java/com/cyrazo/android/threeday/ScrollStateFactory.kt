/*
 * Builds a new scroll state whose starting offset is the given Int.
 */
package com.cyrazo.android.threeday

import androidx.compose.foundation.ScrollState

private object ScrollStateFactory : (Int) -> ScrollState {
    override fun invoke(it: Int): ScrollState {
        return ScrollState(it)
    }
}
