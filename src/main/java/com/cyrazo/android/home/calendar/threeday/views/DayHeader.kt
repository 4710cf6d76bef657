/*
 * Draws a header row, at least the header-height dimension tall, holding the string from
 * dayIntToString. When daysFromToday is zero, the label is bold white text on a rounded background
 * filled with the color from getTitleBarColor. Otherwise it is regular-weight text in the
 * other-day color, with no background. Both lambdas are invoked again each time the row content is
 * composed.
 */
package com.cyrazo.android.home.calendar.threeday.views

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.font.FontWeight

import com.cyrazo.android.R
import com.cyrazo.android.compose.components.layouts.CoziRow
import com.cyrazo.android.compose.components.texts.CoziText

/**
 * daysFromToday is only compared against zero, so any other value, positive or negative, gets the
 * plain style. The Int from getTitleBarColor goes to Color(Int), which reads it as a packed ARGB
 * value, so it must include its alpha byte.
 */
@Composable
fun DayHeader(
    daysFromToday: Int,
    getTitleBarColor: () -> Int,
    dayIntToString: () -> String
) {
    CoziRow(
        modifier = Modifier.defaultMinSize(
            minHeight = dimensionResource(
                id = R.dimen.three_day_header_height
            )
        ),
        content = {
            val dayNumberIdentifier = dayIntToString.invoke()
            if (daysFromToday == 0) {
                // background comes before padding in the chain, so the rounded fill also covers
                // the padded area around the text. The right-padding dimension is used for both
                // horizontal sides and the top dimension for both vertical sides, which keeps the
                // shape symmetric.
                CoziText(
                    modifier = Modifier.background(
                        Color(getTitleBarColor.invoke()),
                        RoundedCornerShape(
                            dimensionResource(id = R.dimen.three_day_header_today_radius)
                        )
                    ).padding(
                        dimensionResource(id = R.dimen.three_day_header_date_padding_right),
                        dimensionResource(id = R.dimen.three_day_header_date_padding_top),
                        dimensionResource(id = R.dimen.three_day_header_date_padding_right),
                        dimensionResource(id = R.dimen.three_day_header_date_padding_top)
                    ),
                    text = dayNumberIdentifier,
                    fontSizeRes = R.dimen.three_day_header_date_font,
                    color = Color.White,
                    weight = FontWeight(700),
                    maxFontRes = R.dimen.three_day_header_date_max_font
                )
            } else {
                // Unlike the highlighted branch, this text passes no maxFontRes.
                CoziText(
                    text = dayNumberIdentifier,
                    fontSizeRes = R.dimen.three_day_header_date_font,
                    color = colorResource(
                        id = R.color.three_day_other_day
                    ),
                    weight = FontWeight(400)
                )
            }
        }
    )
}
