/*
 * Draws one meal entry in the three-day calendar as a tappable rounded row with a meal icon and
 * the meal name. A tap passes the event id and start time to launchIntent. One remembered
 * interaction source both takes the click and picks the pressed fill color. The caller's height
 * becomes the row height in dp, and the placed pixel height is logged.
 */
package com.cyrazo.android.home.calendar.threeday.views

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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onPlaced
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.cyrazo.android.R
import com.cyrazo.android.compose.components.layouts.CoziRow
import com.cyrazo.android.compose.components.texts.CoziText
import com.cyrazo.android.compose.components.views.CoziIcon
import com.cyrazo.data.util.LogUtils

/**
 * Tag for the LogUtils.d placement log below.
 */
private const val LOG_TAG = "CoziMeal"


/**
 * height is a Double used directly as dp, so 40.0 gives a 40.dp row; launchIntent runs only from
 * the click handler, never during composition.
 */
@Composable
fun CoziMeal(name: String, eventId: String,
             launchIntent: (String, Long) -> Unit,
             startTime: Long,
             height: Double) {
  val fillColor = colorResource(R.color.gray_fill)
  val highlightColor = colorResource(R.color.gray_border)
  val borderColor = colorResource(R.color.three_day_dark_gray_border)
  val shape = RoundedCornerShape(dimensionResource(R.dimen.three_day_event_radius))
  // Kept across recompositions because clickable sends press events into it and
  // collectIsPressedAsState reads them back; with indication null, the fill swap is the only press
  // feedback.
  val interactionSource = remember { MutableInteractionSource() }
  // The icon size divides 25 by this density, so at density 2.0 the icon is 12.5.dp, which is 25
  // physical pixels on any screen.
  val scale = LocalDensity.current.density
  // Modifier order matters: the first padding lies outside the click area, background and border
  // as a margin, while the second padding insets the content inside the border.
  CoziRow(
    modifier = Modifier
      .padding(end = dimensionResource(R.dimen.three_day_event_right_margin),
        bottom = dimensionResource(R.dimen.three_day_event_right_margin))
      .fillMaxWidth()
      .height(height.dp)
      .clickable(interactionSource = interactionSource, indication = null,
        onClick = {
          launchIntent(eventId, startTime)
        }
      )
      // Pressed meals use the border gray as their fill
      .background(color = if(interactionSource.collectIsPressedAsState().value) highlightColor else fillColor, shape = shape)
      .border(dimensionResource(R.dimen.three_day_event_border_width), borderColor, shape)
      .padding(start = dimensionResource(R.dimen.three_day_event_right_padding),
        top = dimensionResource(R.dimen.three_day_event_top_padding),
        end = dimensionResource(R.dimen.three_day_event_right_padding),
        bottom = dimensionResource(R.dimen.three_day_event_top_padding))
      .onPlaced {
        // Placed after the inner padding, so this logs the pixel height inside that padding, not
        // the full row height.
        LogUtils.d(LOG_TAG, "meal height is ${it.size.height}")
      }
    ,
    Arrangement.spacedBy(dimensionResource(R.dimen.three_day_meal_spacing)),
    content = {
      CoziIcon(
        drawableId = R.drawable.meal,
        stringId = R.string.three_day_meal_logo,
        color = Color.Black,
        modifier = Modifier
          .size((25/scale).dp)
      )
      CoziText(
        text = name,
        fontSizeRes = R.dimen.three_day_event_title_font,
        color = Color.Black,
        weight = FontWeight(590),
        maxFontRes = R.dimen.three_day_event_title_max_font
      )
    }
  )
}
