/*
 * Produces the weight modifier for the other columns. Modifier.weight is reachable only through a
 * ColumnScope receiver, so each call enters the stored scope with run.
 */
package com.cyrazo.android.threeday

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.ui.Modifier

private class GridWeightProvider(
    private val columnScope: ColumnScope,
    private val otherColumnsWeight: Float
) : () -> Modifier {
    override fun invoke() =
        columnScope.run {
            Modifier.weight(
                weight = otherColumnsWeight
            )
        }
}
