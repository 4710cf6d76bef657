/*
 * Wraps content in MaterialTheme with a light scheme using DarkTeal as primary and black on a
 * white background, plus this package's Shapes and Typography.
 */
package com.cyrazo.android.compose.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Composable
fun AppTheme(content: @Composable () -> Unit) {
    MaterialTheme(
        colorScheme = lightColorScheme(
            primary = DarkTeal,
            background = Color.White,
            onBackground = Color.Black
        ),
        shapes = Shapes,
        typography = Typography,
        content = content
    )
}
