/*
 * Creates a new observable Double state starting at 0.0, so each caller gets its own holder.
 */
package com.cyrazo.android.threeday

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf

private object EventTitleHeightState : () -> MutableState<Double> {
    override operator fun invoke() = mutableStateOf(0.0)
}
