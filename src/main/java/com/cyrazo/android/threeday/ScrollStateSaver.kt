/*
 * Saver callback that stores a scroll state as its current offset, an Int that ScrollStateFactory
 * can turn back into a state.
 */
package com.cyrazo.android.threeday

import androidx.compose.foundation.ScrollState
import androidx.compose.runtime.saveable.SaverScope

private object ScrollStateSaver : (SaverScope, ScrollState) -> Int {
    override fun invoke(saverScope: SaverScope, it: ScrollState): Int {
        return it.value
    }
}
