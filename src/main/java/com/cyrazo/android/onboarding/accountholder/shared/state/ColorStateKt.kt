/*
 * Turns configured attendee colors into ColorState values and looks colors up by list index. An
 * index outside the list falls back to DarkTeal for the color int and to an empty name.
 */
package com.cyrazo.android.onboarding.accountholder.shared.state

import android.graphics.Color
import androidx.annotation.ColorInt
import androidx.compose.ui.graphics.toArgb
import com.cyrazo.android.compose.ui.theme.DarkTeal
import com.cyrazo.data.model.config.ConfigAttendeeColorEntity
import com.cyrazo.data.util.LogUtils

fun ConfigAttendeeColorEntity.mapToUiState(): ColorState {
    // Logs the name and hex of every entity as it is mapped.
    LogUtils.d("cozi-test8", "mapping entity using $name and $color")
    return ColorState(name = name, hexValue = color)
}

@ColorInt
fun List<ColorState>.getColorIntOrDefault(colorIdx: Int): Int {
    // With three colors, index 3 or -1 fails this check and takes the default.
    return if (colorIdx in indices) {
        // Color.parseColor throws IllegalArgumentException when hexValue is not a color string it
        // recognizes.
        Color.parseColor(get(colorIdx).hexValue)
    } else {
        DarkTeal.toArgb()
    }
}

fun List<ColorState>.getColorNameOrDefault(colorIdx: Int): String {
    return if (colorIdx in indices) {
        get(colorIdx).name
    } else {
        ""
    }
}
