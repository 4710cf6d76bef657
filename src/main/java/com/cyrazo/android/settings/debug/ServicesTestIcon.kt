/*
 * Draws the filled play arrow in green, with a spoken description so accessibility services
 * announce what the button does.
 */
package com.cyrazo.android.settings.debug

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * The run button's icon of the services test screen.
 */
@Composable
fun ServicesTestIcon() {
    Icon(
        imageVector = Icons.Filled.PlayArrow,
        contentDescription = "Run the selected service",
        tint = Color.Green
    )
}
