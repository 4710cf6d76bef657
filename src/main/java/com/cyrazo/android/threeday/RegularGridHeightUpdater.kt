/*
 * Writes the measured pixel height of a laid-out element into a shared MutableState each time it
 * is called.
 */
package com.cyrazo.android.threeday

import androidx.compose.runtime.MutableState
import androidx.compose.ui.layout.LayoutCoordinates

class RegularGridHeightUpdater(
    private val regularGridHeight: MutableState<Int>
) : (LayoutCoordinates) -> Unit {

    override fun invoke(coordinates: LayoutCoordinates) {
        regularGridHeight.value = coordinates.size.height
    }
}
