/*
 * Shows or hides the content column with a fade or horizontal slide, then calls onComplete after
 * the animation settles. The visibility state survives recreation, and each recomposition pushes
 * the new show value into it as the target. Inside the animated content, a snapshot flow watches
 * for the idle, on-target state and triggers the callback after delayOnComplete.
 */
package com.cyrazo.android.compose.components.animations

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.cyrazo.android.compose.components.layouts.CoziColumn
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest

@Composable
fun CoziAnimation(
    show: Boolean,
    modifier: Modifier = Modifier,
    type: AnimateType = AnimateType.FADE_IN,
    horizontalAlignment: Alignment.Horizontal = Alignment.Start,
    delayOnComplete: Long = 0,
    onComplete: () -> Unit = {},
    content: @Composable ColumnScope.() -> Unit
) {
    // Only the settled currentState is saved, so a restored state starts at rest with no replayed
    // transition.
    val saver = Saver<MutableTransitionState<Boolean>, Boolean>(
        save = { it.currentState },
        restore = { MutableTransitionState(it) }
    )

    val transitionState = rememberSaveable(saver = saver) { MutableTransitionState(show) }
    // Setting the target on every recomposition is what starts an animation whenever show changes.
    transitionState.targetState = show

    val enter = when (type) {
        AnimateType.FADE_IN -> fadeIn()
        // The content enters from 1.5 widths to the right, e.g. 300 px for a 200 px width.
        AnimateType.SLIDE_LEFT -> slideInHorizontally(initialOffsetX = { it * 3 /2 })
        // The content enters from half a width to the left; integer division gives -100 for widths
        // of 200 or 201.
        AnimateType.SLIDE_RIGHT -> slideInHorizontally(initialOffsetX = { -it /2 })
    }

    val exit = when (type) {
        AnimateType.FADE_IN -> fadeOut()
        AnimateType.SLIDE_LEFT -> slideOutHorizontally(targetOffsetX = { it * 3 /2 })
        AnimateType.SLIDE_RIGHT -> slideOutHorizontally(targetOffsetX = { -it /2 })
    }

    AnimatedVisibility(
        visibleState = transitionState,
        modifier = modifier,
        enter = enter,
        exit = exit
    ) {
        // Emits true once the animation has settled on the requested visibility
        val settledFlow = snapshotFlow {
            // This is true only when no transition is running and the target equals the requested
            // show value.
            transitionState.isIdle && transitionState.targetState == show
        }

        CoziColumn(
            horizontal = horizontalAlignment,
            vertical = Arrangement.spacedBy(2.dp),
            content = content
        )

        LaunchedEffect(key1 = Unit) {
            // collectLatest cancels a pending delay if the value changes first, so onComplete
            // fires only when the settled state lasts through delayOnComplete.
            settledFlow.collectLatest {
                if (it) {
                    delay(delayOnComplete)
                    onComplete()
                }
            }
        }
    }
}
