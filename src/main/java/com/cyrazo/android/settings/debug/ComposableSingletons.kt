/*
 * Holds a composable lambda in an object, so it is created once and reused instead of being
 * rebuilt.
 */
package com.cyrazo.android.settings.debug

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource

internal object ComposableSingletons {
    /**
     * Draws the platform play drawable tinted green; a null contentDescription marks it as
     * decorative for accessibility.
     */
    internal val playIcon = @Composable {
        Icon(
            painter = painterResource(id = android.R.drawable.ic_media_play),
            contentDescription = null,
            tint = Color.Green
        )
    }
}
