/*
 * Draws the label for one day column of the three-day calendar header. The caller passes the text
 * and the title bar color as lambdas, and the row reads them only while composing. Today, marked
 * by daysFromToday being 0, is bold white text on a rounded pill in the title bar color. Every
 * other day is plain normal-weight text in the other-day color.
 */
package com.cyrazo.android.home.calendar.threeday.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource

import com.cyrazo.android.R
import com.cyrazo.android.compose.components.layouts.CoziRow
import com.cyrazo.android.compose.components.texts.CoziText

@Composable
fun DayHeader(
    daysFromToday: Int,
    getTitleBarColor: () -> Int,
    dayIntToString: () -> String,
) {
    // The minimum height keeps the row at least the header dimension tall, whichever branch draws
    // the text.
    CoziRow(
        modifier = Modifier.defaultMinSize(
            minHeight = dimensionResource(R.dimen.three_day_header_height)
        )
    ) {
        val dayString = dayIntToString.invoke()
        // Only an exact 0 picks the highlighted style, so negative and positive offsets both fall
        // to the plain branch.
        if (daysFromToday == 0) {
            // Background comes before padding in the modifier chain, so the pill covers the padded
            // area. Start and end padding share one dimension, and top and bottom share another.
            CoziText(
                text = dayString,
                sizeResId = R.dimen.three_day_header_date_font,
                colorResId = R.color.white,
                fontWeight = 700,
                modifier = Modifier
                    .background(
                        color = Color(getTitleBarColor.invoke()),
                        shape = RoundedCornerShape(dimensionResource(R.dimen.three_day_header_today_radius))
                    )
                    .padding(
                        start = dimensionResource(R.dimen.three_day_header_date_padding_right),
                        top = dimensionResource(R.dimen.three_day_header_date_padding_top),
                        end = dimensionResource(R.dimen.three_day_header_date_padding_right),
                        bottom = dimensionResource(R.dimen.three_day_header_date_padding_top)
                    ),
                maxTextSizeResId = R.dimen.three_day_header_date_max_font
            )

        } else {
            CoziText(
                text = dayString,
                sizeResId = R.dimen.three_day_header_date_font,
                colorResId = R.color.three_day_other_day,
                fontWeight = 400,
            )
        }
    }
}
