/*
 * Saver callback that ignores the modifier and saves the stored first column weight as a plain
 * Float.
 */
package com.cyrazo.android.threeday

import androidx.compose.runtime.saveable.SaverScope
import androidx.compose.ui.Modifier

private class TimeWeightSaver(
    private val firstColumnWeight: Float
) : (SaverScope, Modifier) -> Float {
    override operator fun invoke(saverScope: SaverScope, it: Modifier) =
        firstColumnWeight
}
