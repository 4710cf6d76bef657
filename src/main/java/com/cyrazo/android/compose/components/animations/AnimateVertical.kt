package com.cyrazo.android.compose.components.animations

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Because visible starts hidden, targets shown once, and nothing here ever hides it, the exit animation never runs
 * and the enter animation plays once, on first composition.
 */
@Composable
fun AnimateVertical(offsetY: Dp = -40.dp, content: @Composable () -> Unit) {
    // The slide, expand and fade-in animations play together on enter;
    // the slide, shrink and fade-out animations play together on exit.
    val visible = remember {
        MutableTransitionState(false).apply { targetState = true }
    }
    // The slide offset is a Dp, but initialOffsetY needs pixels, so the density is captured here
    // for the conversion.
    val density = LocalDensity.current
    // Only the slide waits 2000 ms; the expand and fade-in use their default specs and start at
    // once.
    AnimatedVisibility(
        visibleState = visible,
        enter = slideInVertically(animationSpec = tween(delayMillis = 2000), initialOffsetY = {
            // Start offsetY away from the final position.
            with(density) { offsetY.roundToPx() }
        }) + expandVertically(
            // Expand from the top.
            expandFrom = Alignment.Top
        ) + fadeIn(initialAlpha = .3f),
        exit = slideOutVertically() + shrinkVertically() + fadeOut()
    ) {
        content()
    }
}
