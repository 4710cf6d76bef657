/*
 * Draws a 100 dp clickable box holding two concentric circles whose sizes pulse together. All dp
 * sizes are first turned into whole pixels, and one infinite transition drives both radii so they
 * move in step. The outer circle dims while the box is pressed, and this is the only press
 * feedback because the ripple is turned off.
 */
package com.cyrazo.android.compose.components.buttons

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp

import com.cyrazo.android.compose.ui.theme.DarkTeal

@Composable
fun PulsingButton(onClick: () -> Unit = {}) {
    val density = LocalDensity.current
    val buttonSize = 100.dp
    // The animated values are pixel diameters, so the outer circle's largest size equals the box
    // width.
    val buttonPx = with(density) { buttonSize.roundToPx().toFloat() }


    val outerMaxPx = buttonPx
    // The outer circle swings between 75 dp and 100 dp, and the inner one swings between 50 dp and
    // 75 dp, so the inner circle at its largest is as big as the outer circle at its smallest.
    val outerMinPx = with(density) { 75.dp.roundToPx().toFloat() }

    val innerMinPx = with(density) { 50.dp.roundToPx().toFloat() }
    val innerMaxPx = with(density) { 75.dp.roundToPx().toFloat() }

    // Both animations share this transition's clock and have the same tween length and repeat
    // mode, so the two circles grow and shrink in phase.
    val infiniteTransition = rememberInfiniteTransition(label = "InfinitePulse")

    // With tween(1000) and Reverse, each cycle grows for one second and then shrinks for one
    // second.
    val outerRadius by infiniteTransition.animateFloat(
        initialValue = outerMinPx,
        targetValue = outerMaxPx,
        animationSpec = infiniteRepeatable(
            animation = tween(1000),
            repeatMode = RepeatMode.Reverse
        ),
        label = "outerPulse"
    )

    val innerRadius by infiniteTransition.animateFloat(
        initialValue = innerMinPx,
        targetValue = innerMaxPx,
        animationSpec = infiniteRepeatable(
            animation = tween(1000),
            repeatMode = RepeatMode.Reverse
        ),
        label = "innerPulse"
    )

    // It is remembered so the same source survives recomposition, and clickable reports its
    // presses into it.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()

    Box(
        modifier = Modifier
            .size(buttonSize)
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = onClick
            )
            .drawBehind {

                val outerRingColor = if (isPressed) DarkTeal.copy(alpha = 0.38f) else DarkTeal
                drawCircle(
                    color = outerRingColor,
                    radius = outerRadius / 2
                )


                // The white circle is drawn second, so it covers the centre of the teal circle.
                drawCircle(
                    color = Color.White,
                    radius = innerRadius / 2
                )
            }
    )
}
