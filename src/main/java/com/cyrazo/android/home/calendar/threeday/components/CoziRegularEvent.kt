/*
 * Renders one timed event in the three-day calendar as an absolutely placed, tappable box whose
 * size and offset come in as dp values. The corner shape, border and fill all depend on the
 * DurationType, so a multi-day event looks continuous across day columns. Inside the box, the
 * title and the caller-supplied attendee row are stacked in a column. A tap passes the item id and
 * timestamp back through launchIntent.
 */
package com.cyrazo.android.home.calendar.threeday.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp

import com.cyrazo.android.R
import com.cyrazo.android.compose.components.layouts.CoziColumn
import com.cyrazo.android.compose.components.texts.CoziText
import com.cyrazo.android.compose.ui.theme.DarkTeal
import com.cyrazo.android.compose.ui.theme.ThreeDayEvent
import com.cyrazo.android.compose.ui.theme.ThreeDayEventPressed
import com.cyrazo.android.home.calendar.threeday.enums.DurationType
import com.cyrazo.android.home.calendar.threeday.utility.drawRegularEventBorder

@Composable
fun CoziRegularEvent(
    name: String,
    itemId: String,
    dateTimeInMs: Long,
    height: Double,
    yOffset: Double,
    xOffset: Double,
    width: Double,
    dateEvent: DurationType,
    singleLine: Boolean,
    launchIntent: (String, Long) -> Unit,
    attendeeRow: @Composable () -> Unit,
) {


    // Only the edge where the event begins or finishes on this date is rounded. StartsOnDate
    // rounds the top corners and EndsOnDate rounds the bottom ones. Default leaves all four
    // square, since the event runs through the whole day.
    val shape =
        when (dateEvent) {
            DurationType.EndsOnDate -> {
                RoundedCornerShape(
                    bottomStart = dimensionResource(R.dimen.three_day_event_radius),
                    bottomEnd = dimensionResource(R.dimen.three_day_event_radius),
                )
            }

            DurationType.StartsOnDate -> {
                RoundedCornerShape(
                    topStart = dimensionResource(R.dimen.three_day_event_radius),
                    topEnd = dimensionResource(R.dimen.three_day_event_radius),
                )
            }

            DurationType.Default -> {
                RoundedCornerShape(0.dp)
            }

            DurationType.StartsAndEndsOnDate -> {
                RoundedCornerShape(dimensionResource(R.dimen.three_day_event_radius))
            }
        }

    // The same remembered source feeds clickable and the pressed-state read below. Keeping it
    // across recompositions keeps press tracking intact.
    val interactionSource = remember { MutableInteractionSource() }

    val density = LocalDensity.current

    // roundToPx rounds to whole pixels before the float is taken. For example, 4dp at density 2.75
    // becomes 11px, so the stroke stays pixel-aligned.
    val strokeWidthPx =
        with(density) {
            dimensionResource(R.dimen.three_day_event_border_width).roundToPx().toFloat()
        }

    val radiusPx =
        with(density) {
            dimensionResource(R.dimen.three_day_event_radius).roundToPx().toFloat()
        }

    // The offset padding comes before width and height, so it sits outside the event box.
    // Clickable and background are applied after sizing, so they cover only the sized area and not
    // the offset gap.
    Modifier.padding(start = xOffset.dp, top = yOffset.dp)
        .width(width.dp)
        .height(height.dp)
        .clickable(interactionSource = interactionSource, indication = null) {
            launchIntent(itemId, dateTimeInMs)
        }
        .background(
            color =
                if (interactionSource.collectIsPressedAsState().value) {
                    // Reading collectIsPressedAsState here recomposes the box on each press
                    // change. Because indication is null, this colour swap is the only visible
                    // touch feedback.
                    ThreeDayEventPressed
                } else {
                    ThreeDayEvent
                },
            shape = shape,
        )
        .drawBehind {
            // Because drawBehind follows background in the chain, the border is drawn over the
            // fill. The DurationType is passed along so the border can match the rounded or square
            // edges.
            drawRegularEventBorder(
                cornerRadius = radiusPx,
                strokeWidth = strokeWidthPx,
                color = DarkTeal,
                type = dateEvent,
            )
        }
        .padding(
            horizontal = dimensionResource(R.dimen.three_day_event_right_padding),
            vertical = dimensionResource(R.dimen.three_day_event_top_padding),
        ).let {
            // The inner padding is the last modifier, so text is inset while the fill and border
            // still span the full box.
            CoziColumn(
                modifier =
                    it,
            ) {
                // weight(1f) gives the title whatever height is left after attendeeRow is
                // measured.
                CoziText(
                    text = name,
                    fontSize = R.dimen.three_day_event_title_font,
                    textColor = R.color.dark_black,
                    fontWeight = 500,
                    modifier = Modifier.weight(1f),
                    singleLine = singleLine,
                    maxFontSize = R.dimen.three_day_event_title_max_font,
                )
                attendeeRow()
            }
        }
}
