package com.cyrazo.android.util

import androidx.compose.ui.geometry.Size

fun Size.scaleIntoSize(size: Size): Size {
    // Picks the target's side with the smaller ratio to this size's matching side, e.g. 100x400 into 300x200
    // gives 200/400 = 0.5, so 50x200.
    val (lowerSide, biggerSide) = if (size.height / height < size.width / width) {
        size.height to height
    } else {
        size.width to width
    }
    return this * (lowerSide / biggerSide)
}
