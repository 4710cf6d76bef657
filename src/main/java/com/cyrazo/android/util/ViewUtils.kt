/*
 * Compose navigation transitions that share a 220 ms duration. Forward entry slides in from half
 * the width while fading in, and forward exit slides out while fading out, both after a 90 ms
 * delay. Pop entry and pop exit slide toward the end edge with no delay.
 */
package com.cyrazo.android.util

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.navigation.NavBackStackEntry

private const val DURATION_MILLS = 220
private const val DELAY_MILLIS = 90

/**
 * An initialOffsetX of it / 2 starts the content half its width toward positive x. For example,
 * 400 px wide content starts at x = 200.
 */
fun slideOnEnterHorizontal(): EnterTransition = slideInHorizontally(
    animationSpec = tween(
        durationMillis = DURATION_MILLS,
        delayMillis = DELAY_MILLIS
    ),
    initialOffsetX = { it / 2 },
) + fadeIn(
    animationSpec = tween(
        durationMillis = DURATION_MILLS,
        delayMillis = DELAY_MILLIS
    )
)

/**
 * No target offset is passed, so the library's default offset applies.
 */
fun slideOnExitHorizontal(): ExitTransition = slideOutHorizontally(
    animationSpec = tween(
        durationMillis = DURATION_MILLS,
        delayMillis = DELAY_MILLIS,
    )
) + fadeOut(
    animationSpec = tween(
        durationMillis = DURATION_MILLS,
        delayMillis = DELAY_MILLIS
    )
)

/**
 * SlideDirection.End makes the returning screen move toward the end edge while the popped screen
 * slides out the same way.
 */
fun AnimatedContentTransitionScope<NavBackStackEntry>.popEnterTransitionHorizontal(): EnterTransition =
    slideIntoContainer(
        towards = AnimatedContentTransitionScope.SlideDirection.End,
        animationSpec = tween(
            durationMillis = DURATION_MILLS,
            delayMillis = 0
        ),
    )

fun AnimatedContentTransitionScope<NavBackStackEntry>.popExitTransitionHorizontal(): ExitTransition =
    slideOutOfContainer(
        towards = AnimatedContentTransitionScope.SlideDirection.End,
        animationSpec = tween(
            durationMillis = DURATION_MILLS,
            delayMillis = 0
        )
    )
