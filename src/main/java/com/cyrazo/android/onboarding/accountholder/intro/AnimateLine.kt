/*
 * Draws a dashed line growing out of the centre of the enclosing Box in the direction set by
 * LineType, with a tinted avatar fading in at the line's far end, then reports completion. A
 * single transition on `expanded` drives the avatar offset and the line's pixel width and height
 * together. The line box is measured to exactly those animated sizes, and a dashed diagonal is
 * drawn across it, oriented by the angle's quadrant. Once the transition has settled at expanded,
 * the code waits delayOnComplete and then calls onComplete.
 */
package com.cyrazo.android.onboarding.accountholder.intro

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateInt
import androidx.compose.animation.core.animateIntOffset
import androidx.compose.animation.core.updateTransition
import androidx.compose.animation.expandHorizontally
import androidx.compose.animation.fadeIn
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.cyrazo.android.R
import com.cyrazo.android.onboarding.accountholder.intro.enums.LineType
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin

private const val SHOW_TRANSITION = "Transition"
private const val ANIMATE_LINE_WIDTH = "AnimateLineWidth"
private const val ANIMATE_LINE_HEIGHT = "AnimateLineHeight"
private const val ANIMATE_AVATAR = "AnimateAvatar"

// line dash lengths
private const val LENGTH_OF_DASH = 7
/**
 * Both values are in dp and are converted to pixels below; WIDTH sets the stroke width and LENGTH
 * sets both the dash and the gap.
 */
private const val WIDTH_OF_DASH = 3

// degrees to radians
private const val DEGREES_PER_PI_RADIANS = 180.0

// line limits
private const val MAX_COERCED_DEGREE = 180.0
/**
 * Clamping to [-180, 180] means the quadrant checks in drawBehind cover every possible angle.
 */
private const val MIN_COERCED_DEGREE = -180.0
/**
 * Angles in [-90, 90] point toward positive x, so the line expands from Start; all other angles
 * expand from End.
 */
private const val MAX_POSITIVE_DEGREE_POSITIVE_X = 90.0
private const val MIN_NEGATIVE_DEGREE_POSITIVE_X = -90.0

@Composable
internal fun BoxScope.AnimateLine(
    expanded: Boolean,
    lineType: LineType,
    screenWidth: Int,
    delayOnComplete: Long = 0L,
    onComplete: (() -> Unit)? = null
) {

    // Every animated value below targets its full size while expanded is true and zero while it is
    // false.
    val transition = updateTransition(targetState = expanded, label = SHOW_TRANSITION)

    // Normalize line degree and convert to radians.
    val degrees = lineType.degreesCounterclockwiseRelativeToPositiveXAxis.coerceIn(
        minimumValue = MIN_COERCED_DEGREE,
        maximumValue = MAX_COERCED_DEGREE
    )
    // For example, 60 degrees gives PI / 3 radians.
    val radians = PI * degrees / DEGREES_PER_PI_RADIANS

    val density = LocalDensity.current
    val width = with(density) { WIDTH_OF_DASH.dp.roundToPx() }
    val length = with(density) { LENGTH_OF_DASH.dp.roundToPx() }

    // line length = x dimension ratio * screen width / cos(radians)
    // line x value = cos(radians) * length
    // line y value = sin(radians) * length * -1 (screen y grows downward)
    val lineLength =
        abs(lineType.unsignedRatioOfLineXDimensionToScreenWidth * screenWidth / cos(radians))
    // set y value
    val yValue = sin(radians) * lineLength * -1
    // set line offset
    val lineOffset = IntOffset(x = (lineLength * cos(radians)).toInt(), y = yValue.toInt())

    // get avatar offset
    val avatarOffset by transition.animateIntOffset(targetValueByState = {
        if (it) {
            // Worked example: ratio 0.25, screenWidth 1000 and 60 degrees give lineLength = 0.25 *
            // 1000 / 0.5 = 500 and lineOffset = (250, -433). The line box is 500 by 866 with its
            // centre at lineOffset, so the line ends at (500, -866), which is exactly this avatar
            // offset.
            IntOffset(x = lineOffset.x * 2, y = lineOffset.y * 2)
        } else {
            IntOffset.Zero
        }
    }, label = ANIMATE_AVATAR)

    // get line width in pixels
    val lineWidth by transition.animateInt(targetValueByState = {
        if (it) {
            (abs(lineLength * 2.0 * cos(radians))).roundToInt()
        } else {
            // When collapsed, width and height animate to 0, so the line shrinks to nothing.
            0
        }
    }, label = ANIMATE_LINE_WIDTH)

    // set line height in pixels
    val lineHeight by transition.animateInt(targetValueByState = {
        if (it) {
            (abs(lineLength * 2.0 * sin(radians))).roundToInt()
        } else {
            0
        }
    }, label = ANIMATE_LINE_HEIGHT)

    // get expand from
    val expandFrom =
        if (degrees in MIN_NEGATIVE_DEGREE_POSITIVE_X..MAX_POSITIVE_DEGREE_POSITIVE_X) Alignment.Start else Alignment.End

    // The box is centred in the parent and then shifted so its own centre sits at lineOffset. The
    // layout step forces the exact animated width and height whatever the incoming constraints, so
    // the drawn bounds grow with the transition.
    val modifier = Modifier
        .align(Alignment.Center)
        .offset { lineOffset }
        .layout { measurable, constraints ->
            val placeable = measurable.measure(
                constraints.copy(
                    minWidth = lineWidth,
                    maxWidth = lineWidth,
                    minHeight = lineHeight,
                    maxHeight = lineHeight
                )
            )
            layout(
                placeable.width,
                placeable.height
            ) {
                placeable.placeRelative(0, 0)
            }
        }
        // Dashed line across the measured bounds; its direction depends on the quadrant.
        .drawBehind {
            val pointA: Offset
            val pointB: Offset
            // In every case pointA is the corner nearest the Box centre and pointB is the far
            // corner. At 45 degrees the box lies up and to the right, so the line runs from the
            // bottom-left corner to the top-right corner. An angle of exactly 90 falls into the
            // up-left branch, and exactly -90 falls into the down-left branch.
            when {
                // positive degrees
                degrees >= 0 -> {
                    when {
                        // up-right quadrant one (/)
                        // starting point in bottom left
                        degrees < MAX_POSITIVE_DEGREE_POSITIVE_X -> {
                            pointA = Offset(0f, size.height)
                            pointB = Offset(size.width, 0f)
                        }
                        //up-left quadrant two (\)
                        //starting point in bottom right
                        else -> {
                            pointA = Offset(size.width, size.height)
                            pointB = Offset(0f, 0f)
                        }
                    }
                }
                //down-left quadrant three (/)
                degrees <= MIN_NEGATIVE_DEGREE_POSITIVE_X -> {
                    pointA = Offset(size.width, 0f)
                    pointB = Offset(0f, size.height)
                }
                //down-right quadrant four (\)
                else -> {
                    pointA = Offset(0f, 0f)
                    pointB = Offset(size.width, size.height)
                }
            }
            // The two-element interval array makes each dash and each gap `length` pixels long,
            // starting at phase 0.
            drawLine(
                lineType.color,
                pointA,
                pointB,
                width.toFloat(),
                pathEffect = PathEffect.dashPathEffect(
                    FloatArray(2) { length.toFloat()},
                    0f
                )
            )
        }
    // The content is empty because the line is drawn entirely by the modifier's drawBehind;
    // expandHorizontally reveals it from the side next to the centre.
    transition.AnimatedVisibility(
        visible = { it },
        modifier = modifier,
        enter = expandHorizontally(expandFrom = expandFrom),
    ) {}

    // The avatar follows the animated avatarOffset, so it travels outward along the line while
    // fading in from fully transparent.
    transition.AnimatedVisibility(
        visible = { it },
        modifier = Modifier
            .wrapContentSize()
            .align(Alignment.Center)
            .offset { avatarOffset },
        enter = fadeIn(initialAlpha = 0f),
    ) {
        // The tint uses the same color as the line, over a white, clipped background.
        AsyncImage(
            model = R.drawable.purple_avatar,
            contentDescription = null,
            modifier = Modifier
                .size(dimensionResource(R.dimen.user_avatar_size))
                .clip(RoundedCornerShape(dimensionResource(R.dimen.user_avatar_clip)))
                .background(Color.White),
            colorFilter = ColorFilter.tint(lineType.color)
        )
    }

    // The lambda is remembered per transition so snapshotFlow reads targetState and isRunning as
    // snapshot state; it is true only after the transition has finished at expanded.
    val isCompleted = remember(transition) {
        { transition.targetState && !transition.isRunning }
    }
    val flow = snapshotFlow(
        isCompleted
    )
    // Launched once for the lifetime of the composition. collectLatest cancels a pending delay if
    // a new value arrives, so onComplete is skipped when collapsing starts before the delay ends.
    LaunchedEffect(Unit) {
        flow.collectLatest { completed ->
            if (completed) {
                delay(delayOnComplete)
                onComplete?.invoke()
            }
        }
    }

}
