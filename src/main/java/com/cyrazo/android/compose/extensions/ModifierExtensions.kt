/*
 * Provides Modifier helpers for tappable elements: a 48 dp minimum touch size, a clickable that
 * applies that size first, and a clickable that shows no press indication.
 */
package com.cyrazo.android.compose.extensions

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

private val MIN_REQUIRED_SIZE: Dp = 48.dp

fun Modifier.accessibilityDefaults() = defaultMinSize(minWidth = MIN_REQUIRED_SIZE, minHeight = MIN_REQUIRED_SIZE)

fun Modifier.clickableDefaults(onClick: () -> Unit = {}) = this
        .accessibilityDefaults()
        .clickable(onClick = onClick)

@Composable
fun Modifier.clickWithoutRippleEffect(onClick: () -> Unit): Modifier {
    // The remembered source survives recomposition, and with indication = null below, presses draw
    // no ripple.
    val interactionSource = remember { MutableInteractionSource() }
    // The wrapper is rebuilt only when onClick changes, so clickable gets the same lambda across
    // recompositions.
    val stableOnClick: () -> Unit = remember(onClick) { { onClick() } }
    return clickable(
        interactionSource = interactionSource,
        indication = null,
        onClick = stableOnClick
    )
}
