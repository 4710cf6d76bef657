/*
 * Draws one tappable birthday entry for a three-day calendar view. It shows a row with a rounded,
 * bordered background tinted from birthdayColor, a circular cake badge and the person's name.
 * Tapping calls launchIntent with eventId and dateTimeInMs. A single interaction source feeds both
 * the click handling and the pressed-state tint, and there is no ripple.
 */
package com.cyrazo.android.home.calendar.threeday.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onPlaced
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp

import com.cyrazo.android.R
import com.cyrazo.android.compose.components.layouts.CoziRow
import com.cyrazo.android.compose.components.texts.CoziText
import com.cyrazo.android.compose.components.views.CoziIcon
import com.cyrazo.android.util.LogUtils

/**
 * Tag for the debug log that records the row's measured pixel height each time it is placed.
 */
private const val LOG_TAG = "CoziBirthday"

/**
 * birthdayColor is an ARGB int passed to Color(Int). height is a caller-supplied Double that is
 * used directly as a dp value.
 */
@Composable
fun CoziBirthday(
    name: String,
    eventId: String,
    birthdayColor: Int,
    launchIntent: (id: String, dateTimeInMs: Long) -> Unit,
    dateTimeInMs: Long,
    height: Double
) {
    // The same remembered source goes to clickable and collectIsPressedAsState, so the pressed
    // tint tracks exactly the touches that trigger the click.
    val interactionSource = remember { MutableInteractionSource() }
    val rounded8dp = RoundedCornerShape(dimensionResource(R.dimen.three_day_event_radius))
    // Keyed on birthdayColor so the tint is rebuilt only when the color changes. For example,
    // 0xFFFF0000 becomes red at 8% alpha.
    val defaultBackgroundColor by remember(birthdayColor) {
        derivedStateOf { Color(birthdayColor).copy(alpha = 0.08f) }
    }

    // A stronger 30% alpha tint is used only while the row is pressed.
    val pressedBackgroundColor by remember(birthdayColor) {
        derivedStateOf { Color(birthdayColor).copy(alpha = 0.30f) }
    }

    // Keeps the color's own alpha and is reused as the circle fill behind the cake icon.
    val defaultBorderColor by remember(birthdayColor) {
        derivedStateOf { Color(birthdayColor) }
    }
    val density = LocalDensity.current
    // Modifier order matters here. The outer padding sits outside the click, background and
    // border, so those margins stay untinted and untappable. The last padding insets the content
    // inside the border.
    CoziRow(
        modifier = Modifier
            .padding(
                end = dimensionResource(R.dimen.three_day_event_right_margin),
                bottom = dimensionResource(R.dimen.three_day_event_right_margin)
            )
            .fillMaxWidth(1f)
            .height(height.dp)
            .clickable(interactionSource = interactionSource,
                indication = null,
                onClick = {
                launchIntent(eventId, dateTimeInMs)
            })
            .background(if (interactionSource.collectIsPressedAsState().value) {
                pressedBackgroundColor
            } else {
                defaultBackgroundColor
            }, rounded8dp)
            .border(
                dimensionResource(R.dimen.three_day_event_border_width),
                defaultBorderColor,
                rounded8dp,
            )
            .padding(
                start = dimensionResource(R.dimen.three_day_event_right_padding),
                top = dimensionResource(R.dimen.three_day_event_top_padding),
                end = dimensionResource(R.dimen.three_day_event_right_padding),
                bottom = dimensionResource(R.dimen.three_day_event_top_padding)
            )
            .onPlaced {
                // Log Height
                (LogUtils.d(LOG_TAG, "birthday height is ${it.size.height}"))
            },
        horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.three_day_meal_spacing)),
    ) {
        Box(
            Modifier
                .background(defaultBorderColor, CircleShape)
                .padding(dimensionResource(id = R.dimen.three_day_cake_padding)),
            Alignment.TopStart
        ) {
            // The icon size scales with fontScale and shrinks as density grows. For example,
            // fontScale 1.0 and density 2.0 give 25 × 1.0 / 2.0 = 12.5dp.
            CoziIcon(resId = R.drawable.cake,
                R.string.birthday,
                R.color.white,
                modifier = Modifier.size((25 * density.fontScale / density.density).dp),
                size = .8f)
        }
        // The name shrinks to fit, starting no larger than the max font dimension.
        CoziText(
            text = name,
            textSizeRes = R.dimen.three_day_event_title_font,
            textColor = R.color.dark_black,
            fontWeight = 500,
            hasAutoSizeText = true,
            maxFontSizeTextRes = R.dimen.three_day_event_title_max_font,
        )
    }
}
