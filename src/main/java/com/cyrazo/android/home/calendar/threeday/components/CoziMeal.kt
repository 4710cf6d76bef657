/*
 * Draws one meal entry in the three-day calendar as a rounded, outlined row holding a meal icon
 * and the meal name. Tapping the row passes the event id and time to launchIntent. The tap and the
 * colour change share one interaction source, so the fill changes while the row is pressed. Every
 * time the row is placed, its measured pixel height is logged.
 */
package com.cyrazo.android.home.calendar.threeday.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onPlaced
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.cyrazo.android.R
import com.cyrazo.android.compose.components.layouts.CoziRow
import com.cyrazo.android.compose.components.texts.CoziText
import com.cyrazo.android.compose.components.views.CoziIcon
import com.cyrazo.android.util.LogUtils

private const val LOG_TAG = "CoziMeal"

/**
 * The height parameter is read as dp. For example, 60.0 gives a 60.dp row, and the bottom margin
 * is added outside that height.
 */
@Composable
fun CoziMeal(name: String,
             eventId: String,
             launchIntent: (String, Long) -> Unit,
             dateTimeInMs: Long,
             height: Double) {
    val mealBackground = colorResource(id = R.color.gray_fill)
    val mealBorder = colorResource(id = R.color.gray_border)
    val mealOutline = colorResource(id = R.color.three_day_dark_gray_border)
    val mealShape = RoundedCornerShape(
        size = dimensionResource(id = R.dimen.three_day_event_radius)
    )
    // The source is remembered so the same instance survives recomposition. The clickable modifier
    // writes press events to it, and collectIsPressedAsState reads them back.
    val interactionSource = remember {
        MutableInteractionSource()
    }
    // This is the number of pixels per dp, used below to size the icon in raw pixels.
    val density =  LocalDensity.current.density
    // The margins come before clickable and before the background, so the gap between entries is
    // neither tappable nor filled.
    val modifier = Modifier
        .padding(
            end = dimensionResource(id = R.dimen.three_day_event_right_margin),
            bottom = dimensionResource(id = R.dimen.three_day_event_right_margin)
        )
        .fillMaxWidth(1f)
        .height(Dp(height.toFloat()))
        .clickable(
            interactionSource = interactionSource,
            indication = null
        ) { launchIntent(eventId, dateTimeInMs) }
    // Because indication is null, this colour swap is the only visual sign of a press.
    val isPressed = interactionSource.collectIsPressedAsState()
    // Pressed meals use the border color as their fill
    val background = if (isPressed.value) {
        mealBorder
    } else {
        mealBackground
    }
    // Background and border are drawn inside the margins. The inner padding comes after them, so
    // the icon and text sit inset from the outline.
    CoziRow(
        modifier = modifier
            .background(
                background,
                shape = mealShape
            )
            .border(
                dimensionResource(id = R.dimen.three_day_event_border_width),
                mealOutline,
                shape = mealShape
            )
            .padding(
                start = dimensionResource(id = R.dimen.three_day_event_right_padding),
                top = dimensionResource(id = R.dimen.three_day_event_top_padding),
                end = dimensionResource(id = R.dimen.three_day_event_right_padding),
                bottom = dimensionResource(id = R.dimen.three_day_event_top_padding)
            ).onPlaced() {
                // The logged height is in pixels, not dp.
                LogUtils.d(LOG_TAG, "meal height is ${it.size.height}")
            },
        horizontalArrangement = Arrangement.spacedBy(
            dimensionResource(id = R.dimen.three_day_meal_spacing)
        )
    ) {
        // Dividing by density keeps the icon at 25 pixels. At density 2.0 it becomes 12.5.dp,
        // which is 25 px.
        CoziIcon(
            resId = R.drawable.meal,
            contentDescription = R.string.three_day_meal_logo,
            tintId = R.color.dark_black,
            modifier = Modifier.size((25 / density).dp)
        )
        // The text size comes from a resource, with a separate resource as its upper limit.
        CoziText(
            text = name,
            sizeId = R.dimen.three_day_event_title_font,
            colorId = R.color.dark_black,
            weight = 590,
            maxSizeId = R.dimen.three_day_event_title_max_font,
            focusable = true
        )
    }
}
