/*
 * CoziTheme holds one CoziColors built with its defaults, so header is DarkTeal on every screen.
 */
package com.cyrazo.android.compose.theme

import androidx.compose.ui.graphics.Color
import com.cyrazo.android.compose.ui.theme.DarkTeal

/**
 * Named colours of the app's screens, read as CoziTheme.colors.X.
 */
object CoziTheme {
    val colors = CoziColors()
}

class CoziColors(
    val header: Color = DarkTeal,
)
