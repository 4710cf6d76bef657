/*
 * Draws one timed event block in the three-day calendar view, placed at an explicit dp offset and
 * size inside its parent. The title sits above a caller-supplied attendee row. The event's
 * DurationType decides which corners of the fill and the border are rounded. The block darkens
 * while pressed and reports its itemId and id through launchIntent when tapped.
 */
package com.cyrazo.android.home.calendar.threeday.views

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.cyrazo.android.R
import com.cyrazo.android.compose.components.layouts.CoziColumn
import com.cyrazo.android.compose.components.texts.CoziText
import com.cyrazo.android.compose.ui.theme.DarkTeal
import com.cyrazo.android.compose.ui.theme.ThreeDayEvent
import com.cyrazo.android.compose.ui.theme.ThreeDayEventPressed
import com.cyrazo.android.home.calendar.threeday.enums.DurationType
import com.cyrazo.android.home.calendar.threeday.utility.drawRegularEventBorder

/**
 * height, topPadding, leftPadding and width are dp values that are turned into Dp with .dp, so the
 * caller does all position and size math.
 */
@Composable
fun CoziRegularEvent(name: String,
                     itemId: String,
                     id: Long,
                     height:Double,
                     topPadding:Double,
                     leftPadding:Double,
                     width:Double,
                     dateEvent: DurationType,
                     singleLine: Boolean,
                     launchIntent: (String, Long)->Unit,
                     attendeeRow: @Composable ()-> Unit) {


    // The same source feeds both the clickable and collectIsPressedAsState, so the pressed colour
    // follows real touches, and remember keeps it across recompositions.
    val interactionSource = remember { MutableInteractionSource() }

    // The density turns dimension resources into pixels, because drawBehind works in pixels rather
    // than Dp.
    val density = LocalDensity.current
    // roundToPx snaps the border width to whole pixels before the Float conversion.
    val strokeWidth = with(density) { dimensionResource(R.dimen.three_day_event_border_width).roundToPx() }.toFloat()
    val cornerRadius = with(density) { dimensionResource(R.dimen.three_day_event_radius).roundToPx() }.toFloat()


    // Only the ends of the event that fall on this day get rounded corners
    val shape = when(dateEvent) {
        // The event lies wholly on this day, so all four corners are rounded.
        DurationType.StartsAndEndsOnDate -> RoundedCornerShape(dimensionResource(R.dimen.three_day_event_radius))
        // The event starts here but not its end, so only the top corners are rounded and the
        // bottom edge stays square.
        DurationType.StartsOnDate -> RoundedCornerShape(topStart = dimensionResource(R.dimen.three_day_event_radius),
            topEnd = dimensionResource(R.dimen.three_day_event_radius),
            bottomEnd = 0.dp,
            bottomStart = 0.dp)
        // This is the reverse of StartsOnDate: the top stays square and the bottom corners are
        // rounded.
        DurationType.EndsOnDate -> RoundedCornerShape(topStart = 0.dp,
            topEnd = 0.dp,
            bottomStart = dimensionResource(R.dimen.three_day_event_radius),
            bottomEnd = dimensionResource(R.dimen.three_day_event_radius))
        // The event neither starts nor ends on this day, so it is drawn as a plain rectangle.
        DurationType.Default -> RoundedCornerShape(0.dp)
    }

    // Each press or release recomposes the block so the background can switch colour.
    val isPressed: Boolean by interactionSource.collectIsPressedAsState()
    // Modifier order matters. The outer padding offsets the block inside its parent, and width and
    // height then size what follows. The trailing padding insets the text from the fill and the
    // border.
    CoziColumn(modifier = Modifier
        .padding(start = leftPadding.dp, top = topPadding.dp)
        .width(width.dp)
        .height(height.dp)
        .clickable(
            interactionSource = interactionSource,
            indication = null
        ) {
            // With indication set to null no ripple is drawn, so the only feedback is the colour
            // change.
            launchIntent(itemId, id)
        }
        .background(
            color = if (isPressed) ThreeDayEventPressed else ThreeDayEvent,
            shape = shape
        )
        .drawBehind {
            // The border uses the pixel radius and width from above and the same dateEvent, so its
            // rounded corners match the fill shape.
            drawRegularEventBorder(this, cornerRadius, strokeWidth, DarkTeal, dateEvent)
        }.padding(dimensionResource(R.dimen.three_day_event_right_padding),
            dimensionResource(R.dimen.three_day_event_top_padding),
            dimensionResource(R.dimen.three_day_event_right_padding),
            dimensionResource(R.dimen.three_day_event_top_padding))
        ,
        content = {
            CoziText(modifier = Modifier.weight(1f),
                text = name,
                fontSizeRes = R.dimen.three_day_event_title_font,
                maxFontRes = R.dimen.three_day_event_title_max_font,
                color = Color.Black,
                weight = FontWeight(500),
                singleLine = singleLine)

            attendeeRow()
        })
}
