/*
 * Draws the outline of an event box on a Compose DrawScope, sized to the scope's current size.
 * Each function computes the same set of corner points and arc bounding boxes from width, height
 * and eventRadius, then picks which straight segments and quarter arcs to stroke from the
 * DurationType. All-day boxes leave their left or right side open, or both sides for Default.
 * Regular boxes leave their top or bottom open, and draw nothing for Default. Every segment is a
 * separate drawLine or drawArc call in the same color and width.
 */
package com.cyrazo.android.home.calendar.threeday.utility

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import com.cyrazo.android.home.calendar.threeday.enums.DurationType

/**
 * Strokes a horizontal all-day box outline. For StartsOnDate the right side is square and has no
 * edge line, and for EndsOnDate the left side is. This assumes 2 * eventRadius is no more than the
 * width and the height. Otherwise the arc boxes overlap and line endpoints pass each other. An
 * eventRadius of 0 gives zero-size arcs and a plain square outline.
 */
fun drawAllDayEventBorder(
    drawScope: DrawScope,
    eventRadius: Float,
    borderWidth: Float,
    borderColor: Color,
    dateEvent: DurationType
) {
    // Size comes from the scope, so the border follows whatever area the caller draws into;
    // strokes are centred on these edges, so half of borderWidth falls outside the size.
    val height = drawScope.size.height
    val width = drawScope.size.width
    // Each rounded corner is a quarter of a circle inscribed in a diameter-by-diameter square, so
    // every arc shares this size and only its top-left differs.
    val diameter = 2 * eventRadius
    val arcSize = Size(diameter, diameter)
    // Worked example with width 100, height 40 and radius 8: topStart (8,0), topEndPoint (92,0),
    // top-right arc box at (84,0), rightTopCornerBottom (100,8), rightBottomStart (100,32),
    // bottomEnd (92,40), bottomStart (8,40), leftTopEnd (0,8).
    val topStart = Offset(eventRadius, 0f)
    val topRightCornerTopLeft = Offset(width - diameter, 0f)
    val topEndPoint = topStart.copy(x = width - eventRadius)
    val topRightCorner = Offset(width, 0f)
    val rightTopCornerBottom = topRightCorner.copy(y = eventRadius)
    // The y value height - 2r places the bottom arcs' square flush with the bottom edge, for
    // example 40 - 16 = 24; it goes negative if the height is less than the diameter.
    val bottomRightArcTopLeft = topRightCornerTopLeft.copy(y = height - 2 * eventRadius)
    val rightBottomStart = topRightCorner.copy(y = height - eventRadius)
    val bottomRightCorner = rightBottomStart.copy(y = height)
    val bottomEnd = topStart.copy(y = height, x = width - eventRadius)
    val bottomStart = topStart.copy(y = height)
    val bottomLeftArcTopLeft = Offset(0f, height - 2 * eventRadius)
    val bottomLeftCorner = topStart.copy(x = 0f, y = height)
    val leftBottomStart = topStart.copy(x = 0f, y = height - eventRadius)
    val leftTopEnd = topStart.copy(x = 0f, y = eventRadius)
    val topLeftCorner = topStart.copy(x = 0f, y = 0f)
    when (dateEvent) {
        // This is the full rounded rectangle, drawn clockwise from the top-left. Each straight
        // line stops radius short of a corner so that the neighbouring arc fills the gap.
        DurationType.StartsAndEndsOnDate -> {
            drawScope.drawLine(
                color = borderColor,
                start = topStart,
                end = topEndPoint,
                strokeWidth = borderWidth
            )
            // Compose measures angles clockwise from three o'clock, so 270 to 360 degrees runs
            // from the top of the circle to its right side, giving the top-right corner.
            drawScope.drawArc(
                color = borderColor,
                startAngle = 270f,
                sweepAngle = 90f,
                useCenter = false,
                topLeft = topRightCornerTopLeft,
                size = arcSize,
                style = Stroke(borderWidth)
            )
            drawScope.drawLine(
                color = borderColor,
                start = rightTopCornerBottom,
                end = rightBottomStart,
                strokeWidth = borderWidth
            )
            // The sweep from 0 to 90 degrees runs from three to six o'clock, giving the
            // bottom-right corner in the square that sits flush with the right and bottom edges.
            drawScope.drawArc(
                color = borderColor,
                startAngle = 0f,
                sweepAngle = 90f,
                useCenter = false,
                topLeft = bottomRightArcTopLeft,
                size = arcSize,
                style = Stroke(borderWidth)
            )
            drawScope.drawLine(
                color = borderColor,
                start = bottomEnd,
                end = bottomStart,
                strokeWidth = borderWidth
            )
            // The sweep from 90 to 180 degrees gives the bottom-left corner, in the square at (0,
            // height - 2r).
            drawScope.drawArc(
                color = borderColor,
                startAngle = 90f,
                sweepAngle = 90f,
                useCenter = false,
                topLeft = bottomLeftArcTopLeft,
                size = arcSize,
                style = Stroke(borderWidth)
            )
            drawScope.drawLine(
                color = borderColor,
                start = leftBottomStart,
                end = leftTopEnd,
                strokeWidth = borderWidth
            )
            // The sweep from 180 to 270 degrees gives the top-left corner; its square starts at
            // the origin.
            drawScope.drawArc(
                color = borderColor,
                startAngle = 180f,
                sweepAngle = 90f,
                useCenter = false,
                topLeft = Offset.Zero,
                size = arcSize,
                style = Stroke(borderWidth)
            )
        }

        // Rounded left end and open right end: the top line runs to the true corner (width, 0),
        // and no vertical line is drawn at x = width.
        DurationType.StartsOnDate -> {
            drawScope.drawLine(
                color = borderColor,
                start = topStart,
                end = topRightCorner,
                strokeWidth = borderWidth
            )
            // The bottom line starts at the square corner (width, height) and stops at radius,
            // where the bottom-left arc takes over.
            drawScope.drawLine(
                color = borderColor,
                start = bottomRightCorner,
                end = bottomStart,
                strokeWidth = borderWidth
            )
            drawScope.drawArc(
                color = borderColor,
                startAngle = 90f,
                sweepAngle = 90f,
                useCenter = false,
                topLeft = bottomLeftArcTopLeft,
                size = arcSize,
                style = Stroke(borderWidth)
            )
            drawScope.drawLine(
                color = borderColor,
                start = leftBottomStart,
                end = leftTopEnd,
                strokeWidth = borderWidth
            )

            // topLeftCorner is (0,0) here, which is the same box origin the full outline uses.
            drawScope.drawArc(
                color = borderColor,
                startAngle = 180f,
                sweepAngle = 90f,
                useCenter = false,
                topLeft = topLeftCorner,
                size = arcSize,
                style = Stroke(borderWidth)
            )
        }

        // Mirror of StartsOnDate. The left end is square and open, with the top and bottom lines
        // reaching x = 0, and both right corners are rounded.
        DurationType.EndsOnDate -> {
            drawScope.drawLine(
                color = borderColor,
                start = topLeftCorner,
                end = topEndPoint,
                strokeWidth = borderWidth
            )
            drawScope.drawArc(
                color = borderColor,
                startAngle = 270f,
                sweepAngle = 90f,
                useCenter = false,
                topLeft = topRightCornerTopLeft,
                size = arcSize,
                style = Stroke(borderWidth)
            )
            drawScope.drawLine(
                color = borderColor,
                start = rightTopCornerBottom,
                end = rightBottomStart,
                strokeWidth = borderWidth
            )
            drawScope.drawArc(
                color = borderColor,
                startAngle = 0f,
                sweepAngle = 90f,
                useCenter = false,
                topLeft = bottomRightArcTopLeft,
                size = arcSize,
                style = Stroke(borderWidth)
            )
            // The line ends at bottomLeftCorner and no vertical line is drawn at x = 0, which
            // keeps the left side open.
            drawScope.drawLine(
                color = borderColor,
                start = bottomEnd,
                end = bottomLeftCorner,
                strokeWidth = borderWidth
            )
        }

        // Only full-width top and bottom lines are drawn, so both sides are open and the box reads
        // as a middle section.
        DurationType.Default -> {
            drawScope.drawLine(
                color = borderColor,
                start = topLeftCorner,
                end = topRightCorner,
                strokeWidth = borderWidth
            )
            drawScope.drawLine(
                color = borderColor,
                start = bottomRightCorner,
                end = bottomLeftCorner,
                strokeWidth = borderWidth
            )
        }
    }
}

/**
 * Strokes a vertical regular-event outline from the same point set as the all-day version. Here
 * the open side is the bottom for StartsOnDate and the top for EndsOnDate, and Default draws
 * nothing. The same precondition applies: 2 * eventRadius must not exceed the width or the height.
 */
fun drawRegularEventBorder(
    drawScope: DrawScope,
    eventRadius: Float,
    borderWidth: Float,
    borderColor: Color,
    dateEvent: DurationType
) {
    // These points are recomputed here rather than shared, so a change to the geometry must be
    // made in both functions.
    val height = drawScope.size.height
    val width = drawScope.size.width
    val diameter = 2 * eventRadius
    val arcSize = Size(diameter, diameter)

    val topStart = Offset(eventRadius, 0f)
    val topRightCornerTopLeft = Offset(width - diameter, 0f)
    val topEndPoint = topStart.copy(x = width - eventRadius)
    val topRightCorner = Offset(width, 0f)
    val rightTopCornerBottom = topRightCorner.copy(y = eventRadius)
    val bottomRightArcTopLeft = topRightCornerTopLeft.copy(y = height - 2 * eventRadius)
    val rightBottomStart = topRightCorner.copy(y = height - eventRadius)
    val bottomRightCorner = rightBottomStart.copy(y = height)
    val bottomEnd = topStart.copy(y = height, x = width - eventRadius)
    val bottomStart = topStart.copy(y = height)
    val bottomLeftArcTopLeft = Offset(0f, height - 2 * eventRadius)
    val bottomLeftCorner = topStart.copy(x = 0f, y = height)
    val leftBottomStart = topStart.copy(x = 0f, y = height - eventRadius)
    val leftTopEnd = topStart.copy(x = 0f, y = eventRadius)
    val topLeftCorner = topStart.copy(x = 0f, y = 0f)

    when (dateEvent) {
        // This branch is the same full rounded rectangle as in the all-day function: four lines
        // that stop radius short of each corner, joined by four quarter arcs.
        DurationType.StartsAndEndsOnDate -> {
            drawScope.drawLine(
                color = borderColor,
                start = topStart,
                end = topEndPoint,
                strokeWidth = borderWidth
            )
            drawScope.drawArc(
                color = borderColor,
                startAngle = 270f,
                sweepAngle = 90f,
                useCenter = false,
                topLeft = topRightCornerTopLeft,
                size = arcSize,
                style = Stroke(borderWidth)
            )
            drawScope.drawLine(
                color = borderColor,
                start = rightTopCornerBottom,
                end = rightBottomStart,
                strokeWidth = borderWidth
            )
            drawScope.drawArc(
                color = borderColor,
                startAngle = 0f,
                sweepAngle = 90f,
                useCenter = false,
                topLeft = bottomRightArcTopLeft,
                size = arcSize,
                style = Stroke(borderWidth)
            )
            drawScope.drawLine(
                color = borderColor,
                start = bottomEnd,
                end = bottomStart,
                strokeWidth = borderWidth
            )
            drawScope.drawArc(
                color = borderColor,
                startAngle = 90f,
                sweepAngle = 90f,
                useCenter = false,
                topLeft = bottomLeftArcTopLeft,
                size = arcSize,
                style = Stroke(borderWidth)
            )
            drawScope.drawLine(
                color = borderColor,
                start = leftBottomStart,
                end = leftTopEnd,
                strokeWidth = borderWidth
            )
            drawScope.drawArc(
                color = borderColor,
                startAngle = 180f,
                sweepAngle = 90f,
                useCenter = false,
                topLeft = Offset.Zero,
                size = arcSize,
                style = Stroke(borderWidth)
            )
        }

        // The top corners are rounded and the bottom stays open. The side lines run down to y =
        // height, and no bottom line is drawn.
        DurationType.StartsOnDate -> {
            drawScope.drawLine(
                color = borderColor,
                start = topStart,
                end = topEndPoint,
                strokeWidth = borderWidth
            )
            drawScope.drawArc(
                color = borderColor,
                startAngle = 270f,
                sweepAngle = 90f,
                useCenter = false,
                topLeft = topRightCornerTopLeft,
                size = arcSize,
                style = Stroke(borderWidth)
            )

            // The right edge goes straight to the square bottom corner, since the bottom-right arc
            // is omitted.
            drawScope.drawLine(
                color = borderColor,
                start = rightTopCornerBottom,
                end = bottomRightCorner,
                strokeWidth = borderWidth
            )
            // The left edge starts at (0, height) and rises to y = radius, where the top-left arc
            // begins.
            drawScope.drawLine(
                color = borderColor,
                start = bottomLeftCorner,
                end = leftTopEnd,
                strokeWidth = borderWidth
            )
            drawScope.drawArc(
                color = borderColor,
                startAngle = 180f,
                sweepAngle = 90f,
                useCenter = false,
                topLeft = Offset.Zero,
                size = arcSize,
                style = Stroke(borderWidth)
            )
        }

        // The top stays open and the bottom corners are rounded. No top line is drawn, and the
        // side lines reach y = 0.
        DurationType.EndsOnDate -> {
            drawScope.drawLine(
                color = borderColor,
                start = topRightCorner,
                end = rightBottomStart,
                strokeWidth = borderWidth
            )
            drawScope.drawArc(
                color = borderColor,
                startAngle = 0f,
                sweepAngle = 90f,
                useCenter = false,
                topLeft = bottomRightArcTopLeft,
                size = arcSize,
                style = Stroke(borderWidth)
            )
            drawScope.drawLine(
                color = borderColor,
                start = bottomEnd,
                end = bottomStart,
                strokeWidth = borderWidth
            )
            drawScope.drawArc(
                color = borderColor,
                startAngle = 90f,
                sweepAngle = 90f,
                useCenter = false,
                topLeft = bottomLeftArcTopLeft,
                size = arcSize,
                style = Stroke(borderWidth)
            )
            // The left edge runs from the start of the bottom-left arc to (0,0), leaving the
            // top-left corner square.
            drawScope.drawLine(
                color = borderColor,
                start = leftBottomStart,
                end = topLeftCorner,
                strokeWidth = borderWidth
            )
        }

        // Unlike the all-day Default case, which still draws top and bottom lines, a regular event
        // of this type gets no outline at all.
        DurationType.Default -> {
            // No border is drawn
        }
    }
}
