/*
 * Draws one birthday entry in the three-day calendar view as a full-width, fixed-height card. The
 * card holds a cake icon in a filled circle followed by the person's name, and all its colours
 * come from a single ARGB int. A shared interaction source lets the click handler and the
 * pressed-state reader see the same touches, so a press darkens the card's background. Tapping the
 * card passes the event id and event time back to the caller through launchIntent.
 */
package com.cyrazo.android.home.calendar.threeday.views

import androidx.annotation.ColorInt
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onPlaced
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.cyrazo.android.R
import com.cyrazo.android.compose.components.layouts.CoziRow
import com.cyrazo.android.compose.components.texts.CoziText
import com.cyrazo.android.compose.components.views.CoziIcon
import com.cyrazo.data.util.LogUtils

/**
 * Tag for the debug line that reports the card's measured height each time it is placed.
 */
private const val LOG_TAG = "CoziBirthday"

/**
 * The height argument is read as a dp value, so 40.0 gives a 40dp card.
 */
@Composable
fun CoziBirthday(
    name: String,
    eventId: String,
    @ColorInt birthdayColor: Int,
    launchIntent: (eventId: String, time: Long) -> Unit,
    eventTime: Long,
    height: Double
) {
    // Remembered so clickable and collectIsPressedAsState keep sharing one instance across
    // recompositions, which keeps isPressed in step with real touches.
    val interactionSource = remember { MutableInteractionSource() }
    val birthdayColorShape = RoundedCornerShape(
        dimensionResource(R.dimen.three_day_event_radius)
    )
    // Keyed on birthdayColor, so the tint is rebuilt only when the colour changes; it keeps the
    // same RGB at 8% opacity.
    val birthdayBackgroundColor by remember(birthdayColor) {
        derivedStateOf { Color(birthdayColor).copy(0.08F) }
    }
    // The pressed state uses a 30% alpha, so the card visibly darkens while it is held.
    val birthdayPressedColor by remember(birthdayColor) {
        derivedStateOf { Color(birthdayColor).copy(0.3F) }
    }
    // Kept at full opacity and reused both as the border colour and as the fill of the icon
    // circle.
    val birthdayBorderColor by remember(birthdayColor) {
        derivedStateOf { Color(birthdayColor) }
    }

    val density = LocalDensity.current
    val isPressed by interactionSource.collectIsPressedAsState()
    // Remembered on all three inputs, so clickable gets a new lambda only when one of them
    // changes.
    val onClick = remember(eventId, launchIntent, eventTime) {
        { launchIntent(eventId, eventTime) }
    }

    // Modifier order matters here: the first padding is a margin outside the drawn card, and the
    // last padding insets the content inside the border. With indication set to null, the
    // background swap is the only press feedback.
    val modifier = Modifier
        .padding(
            end = dimensionResource(id = R.dimen.three_day_event_right_margin),
            bottom = dimensionResource(id = R.dimen.three_day_event_right_margin)
        )
        .fillMaxWidth(1.0F)
        .height(height.dp)
        .clickable(
            interactionSource = interactionSource,
            indication = null,
            onClick = onClick
        )
        .background(
            if (isPressed) birthdayPressedColor else birthdayBackgroundColor,
            birthdayColorShape
        )
        .border(
            dimensionResource(R.dimen.three_day_event_border_width),
            birthdayBorderColor,
            birthdayColorShape
        )
        .padding(
            start = dimensionResource(id = R.dimen.three_day_event_right_padding),
            top = dimensionResource(id = R.dimen.three_day_event_top_padding),
            end = dimensionResource(id = R.dimen.three_day_event_right_padding),
            bottom = dimensionResource(id = R.dimen.three_day_event_top_padding)
        ).onPlaced {
            LogUtils.d(LOG_TAG, "birthday height is ${it.size.height}")
        }

    CoziRow(
        modifier = modifier,
        horizontal = Arrangement
            .spacedBy(dimensionResource(R.dimen.three_day_meal_spacing))
    ) {
        // For the icon size, at fontScale 1.0 and density 2.0 the formula gives 12.5dp, which is
        // 25 pixels.
        Box(
            modifier = Modifier
                .background(birthdayBorderColor, CircleShape)
                .padding((dimensionResource(R.dimen.three_day_cake_padding)))
        ) {
            // Icon size follows the font scale rather than the display density
            CoziIcon(
                R.drawable.cake,
                R.string.birthday,
                color = Color.White,
                modifier = Modifier.size((25 * density.fontScale / density.density).dp),
                alpha = 0.8F
            )
        }

        // The name is always drawn in black on a single line, whatever birthdayColor is.
        CoziText(
            text = name,
            fontSizeRes = R.dimen.three_day_event_title_font,
            color = Color.Black,
            weight = FontWeight.W500,
            singleLine = true,
            maxFontRes = R.dimen.three_day_event_title_max_font
        )
    }
}
