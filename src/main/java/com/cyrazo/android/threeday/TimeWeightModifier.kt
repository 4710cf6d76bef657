/*
 * Builds the time column's weight modifier inside the stored column scope. The weight comes only
 * from the stored first column weight.
 */
package com.cyrazo.android.threeday

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.ui.Modifier

private class TimeWeightModifier(
    private val columnScope: ColumnScope,
    private val firstColumnWeight: Float
) : (Float) -> Modifier {
    override operator fun invoke(value: Float) =
        columnScope.run {
            Modifier.weight(
                weight = firstColumnWeight
            )
        }
}
