/*
 * Strokes the outline of a calendar event onto the current DrawScope canvas, with one function for
 * all-day events and one for regular grid events. Both read the canvas size when called and
 * precompute the points where straight edges meet quarter-circle corners. The DurationType then
 * picks which edges and corners to draw. The all-day variant leaves its left or right end open,
 * while the regular variant leaves its top or bottom open.
 */
package com.cyrazo.android.threeday.utility

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke

import com.cyrazo.android.threeday.enums.DurationType

/**
 * StartsAndEndsOnDate strokes a closed rounded rectangle. StartsOnDate rounds only the left end
 * and draws no right side, while EndsOnDate rounds only the right end and draws no left side.
 * Default draws just the full-width top and bottom lines. eventRadius and borderWidth are in the
 * draw scope's pixels.
 */
fun drawAllDayEventBorder(
    drawScope: DrawScope,
    eventRadius: Float,
    borderWidth: Float,
    borderColor: Color,
    dateEvent: DurationType
) {
    // The size is read on every call, so the outline follows any change in canvas size between
    // draws.
    val canvasHeight = drawScope.size.height
    val canvasWidth = drawScope.size.width
    // Each corner arc sits in a square of side 2 * eventRadius, so one quarter of that circle
    // fills the corner. For example, width 100, height 40 and radius 8 give a 16 by 16 box, and
    // the top-right box starts at (84, 0) with its circle centred at (92, 8).
    val eventBorderDiameter = eventRadius * 2

    // Top-right points with width 100 and r 8: arc box (84, 0), top edge meets the arc at (92, 0),
    // sharp corner (100, 0), arc meets the right edge at (100, 8).
    val topRightArcStartOffset = Offset(canvasWidth - eventBorderDiameter, 0f)
    val topRightEventRadiusEndOffset = Offset(canvasWidth - eventRadius, 0f)
    val topRightOffset = Offset(canvasWidth, 0f)
    val topRightEventRadiusStartOffset = Offset(canvasWidth, eventRadius)

    // Bottom-right with width 100, height 40 and r 8: arc box (84, 24), right edge ends at (100,
    // 32), sharp corner (100, 40), bottom edge starts at (92, 40).
    val bottomRightArcStartOffset = Offset(canvasWidth - eventBorderDiameter, canvasHeight - eventBorderDiameter)
    val bottomRightEndOffset = Offset(canvasWidth, canvasHeight - eventRadius)
    val bottomRightOffset = Offset(canvasWidth, canvasHeight)
    val bottomRightEventRadiusStartOffset = Offset(canvasWidth - eventRadius, canvasHeight)

    // Bottom-left in the same example: arc box (0, 24), bottom edge ends at (8, 40), sharp corner
    // (0, 40), left edge starts at (0, 32).
    val bottomLeftArcStartOffset = Offset(0f, canvasHeight - eventBorderDiameter)
    val bottomLeftEndOffset = Offset(eventRadius, canvasHeight)
    val bottomLeftOffset = Offset(0f, canvasHeight)
    val bottomLeftEventRadiusStartOffset = Offset(0f, canvasHeight - eventRadius)

    // The top-left arc box begins at the origin, so only the edge endpoints (0, r) and (r, 0) need
    // computing.
    val topLeftEndOffset = Offset(0f, eventRadius)
    val topLeftOffset = Offset(0f, 0f)
    val topLeftEventRadiusStartOffset = Offset(eventRadius, 0f)

    // Corners only join the edges if 2 * eventRadius is no larger than the canvas width and
    // height. With height 10 and radius 8, the right edge would run from y 8 up to y 2 and the
    // arcs would overlap. A radius of 0 makes the lines meet at the sharp corners.
    val arcSize = Size(eventBorderDiameter, eventBorderDiameter)

    // drawArc angles are degrees measured clockwise from the positive x axis, since y grows
    // downward: 270 is top-right, 0 bottom-right, 90 bottom-left and 180 top-left, each sweeping
    // 90. Lines lie on the canvas edges, and a stroke is centred on its path, so half of
    // borderWidth falls outside the canvas.
    when (dateEvent) {
        // Traced clockwise from the top, each line stops where the next arc begins; for width 100
        // and radius 8 the top line runs from (8, 0) to (92, 0). The last arc passes no topLeft,
        // so drawArc's default Offset.Zero places it in the top-left box.
        DurationType.StartsAndEndsOnDate -> {
            // Top border
            drawScope.drawLine(
                color = borderColor,
                start = topLeftEventRadiusStartOffset,
                end = topRightEventRadiusEndOffset,
                strokeWidth = borderWidth
            )

            // Top right corner
            drawScope.drawArc(
                color = borderColor,
                startAngle = 270f,
                sweepAngle = 90f,
                useCenter = false,
                topLeft = topRightArcStartOffset,
                size = arcSize,
                style = Stroke(width = borderWidth)
            )

            // Right vertical border
            drawScope.drawLine(
                color = borderColor,
                start = topRightEventRadiusStartOffset,
                end = bottomRightEndOffset,
                strokeWidth = borderWidth
            )

            // Bottom right corner
            drawScope.drawArc(
                color = borderColor,
                startAngle = 0f,
                sweepAngle = 90f,
                useCenter = false,
                topLeft = bottomRightArcStartOffset,
                size = arcSize,
                style = Stroke(width = borderWidth)
            )

            // Bottom horizontal border
            drawScope.drawLine(
                color = borderColor,
                start = bottomRightEventRadiusStartOffset,
                end = bottomLeftEndOffset,
                strokeWidth = borderWidth
            )

            // Bottom left corner
            drawScope.drawArc(
                color = borderColor,
                startAngle = 90f,
                sweepAngle = 90f,
                useCenter = false,
                topLeft = bottomLeftArcStartOffset,
                size = arcSize,
                style = Stroke(width = borderWidth)
            )

            // Left vertical border
            drawScope.drawLine(
                color = borderColor,
                start = bottomLeftEventRadiusStartOffset,
                end = topLeftEndOffset,
                strokeWidth = borderWidth
            )

            // Top left corner
            drawScope.drawArc(
                color = borderColor,
                startAngle = 180f,
                sweepAngle = 90f,
                useCenter = false,
                size = arcSize,
                style = Stroke(width = borderWidth)
            )
        }
        // The top and bottom lines run to the sharp right corners at x = width, and no right edge
        // or right arcs are drawn, leaving a shape open on the right.
        DurationType.StartsOnDate -> {
            // Top border
            drawScope.drawLine(
                color = borderColor,
                start = topLeftEventRadiusStartOffset,
                end = topRightOffset,
                strokeWidth = borderWidth
            )

            // Bottom horizontal border
            drawScope.drawLine(
                color = borderColor,
                start = bottomRightOffset,
                end = bottomLeftEndOffset,
                strokeWidth = borderWidth
            )

            // Bottom left corner
            drawScope.drawArc(
                color = borderColor,
                startAngle = 90f,
                sweepAngle = 90f,
                useCenter = false,
                topLeft = bottomLeftArcStartOffset,
                size = arcSize,
                style = Stroke(width = borderWidth)
            )

            // Left vertical border
            drawScope.drawLine(
                color = borderColor,
                start = bottomLeftEventRadiusStartOffset,
                end = topLeftEndOffset,
                strokeWidth = borderWidth
            )

            // Top left corner
            drawScope.drawArc(
                color = borderColor,
                startAngle = 180f,
                sweepAngle = 90f,
                useCenter = false,
                topLeft = topLeftOffset,
                size = arcSize,
                style = Stroke(width = borderWidth)
            )
        }
        // Mirror of StartsOnDate: the top and bottom lines reach x = 0, where no left edge or arc
        // is drawn, so the shape is open on the left.
        DurationType.EndsOnDate -> {
            // Top border
            drawScope.drawLine(
                color = borderColor,
                start = topLeftOffset,
                end = topRightEventRadiusEndOffset,
                strokeWidth = borderWidth
            )

            // Top right corner
            drawScope.drawArc(
                color = borderColor,
                startAngle = 270f,
                sweepAngle = 90f,
                useCenter = false,
                topLeft = topRightArcStartOffset,
                size = arcSize,
                style = Stroke(width = borderWidth)
            )

            // Right vertical border
            drawScope.drawLine(
                color = borderColor,
                start = topRightEventRadiusStartOffset,
                end = bottomRightEndOffset,
                strokeWidth = borderWidth
            )

            // Bottom right corner
            drawScope.drawArc(
                color = borderColor,
                startAngle = 0f,
                sweepAngle = 90f,
                useCenter = false,
                topLeft = bottomRightArcStartOffset,
                size = arcSize,
                style = Stroke(width = borderWidth)
            )

            // Bottom horizontal border
            drawScope.drawLine(
                color = borderColor,
                start = bottomRightEventRadiusStartOffset,
                end = bottomLeftOffset,
                strokeWidth = borderWidth
            )
        }
        // Only the two full-width lines, from x = 0 to x = width at y = 0 and y = height.
        DurationType.Default -> {
            // Top border
            drawScope.drawLine(
                color = borderColor,
                start = topLeftOffset,
                end = topRightOffset,
                strokeWidth = borderWidth
            )

            // Bottom horizontal border
            drawScope.drawLine(
                color = borderColor,
                start = bottomRightOffset,
                end = bottomLeftOffset,
                strokeWidth = borderWidth
            )
        }
    }
}

/**
 * Uses the same corner geometry as drawAllDayEventBorder, but the open sides are vertical.
 * StartsOnDate keeps the rounded top and draws no bottom, EndsOnDate keeps the rounded bottom and
 * draws no top, and Default draws nothing.
 */
fun drawRegularEventBorder(
    drawScope: DrawScope,
    eventRadius: Float,
    borderWidth: Float,
    borderColor: Color,
    dateEvent: DurationType
) {
    // For example, width 60, height 120 and radius 6 put the top-right arc box at (48, 0) and the
    // bottom-left box at (0, 108). In that case the right edge runs from (60, 6), or from the
    // sharp corner (60, 0), down to (60, 114).
    val canvasHeight = drawScope.size.height
    val canvasWidth = drawScope.size.width
    val eventBorderDiameter = eventRadius * 2

    // Offset for top right corner
    val topRightArcStartOffset = Offset(canvasWidth - eventBorderDiameter, 0f)
    val topRightEventRadiusEndOffset = Offset(canvasWidth - eventRadius, 0f)
    val topRightOffset = Offset(canvasWidth, 0f)
    val topRightEventRadiusStartOffset = Offset(canvasWidth, eventRadius)

    // Offset for bottom right corner
    val bottomRightArcStartOffset = Offset(canvasWidth - eventBorderDiameter,canvasHeight - eventBorderDiameter)
    val bottomRightEndOffset = Offset(canvasWidth, canvasHeight - eventRadius)
    val bottomRightOffset = Offset(canvasWidth, canvasHeight)
    val bottomRightEventRadiusStartOffset = Offset(canvasWidth - eventRadius, canvasHeight)

    // Offset for bottom left corner
    val bottomLeftArcStartOffset = Offset(0f, canvasHeight - eventBorderDiameter)
    val bottomLeftEndOffset = Offset(eventRadius, canvasHeight)
    val bottomLeftOffset = Offset(0f, canvasHeight)
    val bottomLeftEventRadiusStartOffset = Offset(0f, canvasHeight - eventRadius)

    // Offset for top left corner
    val topLeftEndOffset = Offset(0f, eventRadius)
    val topLeftOffset = Offset(0f, 0f)
    val topLeftEventRadiusStartOffset = Offset(eventRadius, 0f)

    // Define a default Size for 90 degree arc
    val arcSize = Size(eventBorderDiameter, eventBorderDiameter)

    // In StartsOnDate the side lines run down to the sharp bottom corners (60, 120) and (0, 120)
    // in the example, and no bottom line is drawn. EndsOnDate starts its sides at the sharp top
    // corners instead. Stacked one above the other at equal width, the two cases trace one rounded
    // outline.
    when (dateEvent) {
        // Render rectangle calendar event border
        DurationType.StartsAndEndsOnDate -> {
            // Top border
            drawScope.drawLine(
                color = borderColor,
                start = topLeftEventRadiusStartOffset,
                end = topRightEventRadiusEndOffset,
                strokeWidth = borderWidth
            )

            // Top right corner
            drawScope.drawArc(
                color = borderColor,
                startAngle = 270f,
                sweepAngle = 90f,
                useCenter = false,
                topLeft = topRightArcStartOffset,
                size = arcSize,
                style = Stroke(width = borderWidth)
            )

            // Right border
            drawScope.drawLine(
                color = borderColor,
                start = topRightEventRadiusStartOffset,
                end = bottomRightEndOffset,
                strokeWidth = borderWidth
            )

            // Bottom right corner
            drawScope.drawArc(
                color = borderColor,
                startAngle = 0f,
                sweepAngle = 90f,
                useCenter = false,
                topLeft = bottomRightArcStartOffset,
                size = arcSize,
                style = Stroke(width = borderWidth)
            )

            // Bottom border
            drawScope.drawLine(
                color = borderColor,
                start = bottomRightEventRadiusStartOffset,
                end = bottomLeftEndOffset,
                strokeWidth = borderWidth
            )

            // Bottom left corner
            drawScope.drawArc(
                color = borderColor,
                startAngle = 90f,
                sweepAngle = 90f,
                useCenter = false,
                topLeft = bottomLeftArcStartOffset,
                size = arcSize,
                style = Stroke(width = borderWidth)
            )

            // Left border
            drawScope.drawLine(
                color = borderColor,
                start = bottomLeftEventRadiusStartOffset,
                end = topLeftEndOffset,
                strokeWidth = borderWidth
            )

            // Top left corner
            drawScope.drawArc(
                color = borderColor,
                startAngle = 180f,
                sweepAngle = 90f,
                useCenter = false,
                topLeft = topLeftOffset,
                size = arcSize,
                style = Stroke(width = borderWidth)
            )
        }
        // Render rounded calendar event border top portion
        DurationType.StartsOnDate -> {
            // Top border
            drawScope.drawLine(
                color = borderColor,
                start = topLeftEventRadiusStartOffset,
                end = topRightEventRadiusEndOffset,
                strokeWidth = borderWidth
            )

            // Top right corner
            drawScope.drawArc(
                color = borderColor,
                startAngle = 270f,
                sweepAngle = 90f,
                useCenter = false,
                topLeft = topRightArcStartOffset,
                size = arcSize,
                style = Stroke(width = borderWidth)
            )

            // Right border
            drawScope.drawLine(
                color = borderColor,
                start = topRightEventRadiusStartOffset,
                end = bottomRightOffset,
                strokeWidth = borderWidth
            )

            // Left border
            drawScope.drawLine(
                color = borderColor,
                start = bottomLeftOffset,
                end = topLeftEndOffset,
                strokeWidth = borderWidth
            )

            // Top left corner
            drawScope.drawArc(
                color = borderColor,
                startAngle = 180f,
                sweepAngle = 90f,
                useCenter = false,
                topLeft = topLeftOffset,
                size = arcSize,
                style = Stroke(width = borderWidth)
            )
        }
        // Render rounded calendar event border bottom portion
        DurationType.EndsOnDate -> {
            // Right border
            drawScope.drawLine(
                color = borderColor,
                start = topRightOffset,
                end = bottomRightEndOffset,
                strokeWidth = borderWidth
            )

            // Bottom right corner
            drawScope.drawArc(
                color = borderColor,
                startAngle = 0f,
                sweepAngle = 90f,
                useCenter = false,
                topLeft = bottomRightArcStartOffset,
                size = arcSize,
                style = Stroke(width = borderWidth)
            )

            // Bottom border
            drawScope.drawLine(
                color = borderColor,
                start = bottomRightEventRadiusStartOffset,
                end = bottomLeftEndOffset,
                strokeWidth = borderWidth
            )

            // Bottom left corner
            drawScope.drawArc(
                color = borderColor,
                startAngle = 90f,
                sweepAngle = 90f,
                useCenter = false,
                topLeft = bottomLeftArcStartOffset,
                size = arcSize,
                style = Stroke(width = borderWidth)
            )

            // Left border
            drawScope.drawLine(
                color = borderColor,
                start = bottomLeftEventRadiusStartOffset,
                end = topLeftOffset,
                strokeWidth = borderWidth
            )
        }

        // Do not render border
        DurationType.Default -> { }
    }
}
