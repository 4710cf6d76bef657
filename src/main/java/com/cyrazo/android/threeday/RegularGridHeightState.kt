/*
 * Creates a new observable Int state, starting at zero, for the regular grid height.
 */
package com.cyrazo.android.threeday

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object RegularGridHeightState : () -> MutableState<Int> {
    override operator fun invoke() = mutableStateOf(0)
}
