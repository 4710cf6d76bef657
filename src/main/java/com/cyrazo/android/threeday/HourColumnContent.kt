/*
 * Draws a column of hour labels, one fixed-height row per label. Each label has its text size,
 * colour and right padding taken from dimension and colour resources.
 */
package com.cyrazo.android.threeday

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.font.FontWeight
import com.cyrazo.android.R
import com.cyrazo.android.compose.components.layouts.CoziRow
import com.cyrazo.android.compose.components.texts.CoziText

/**
 * Every row takes its height from the same dimension, so the column's total height is (hours.size
 * - 1) times that row height.
 */
class HourColumnContent(private val hours: List<String>) : @Composable ColumnScope.() -> Unit {
    /**
     * hours.size - 1 sets the number of repetitions: three labels draw indices 0 and 1 only. An
     * empty list gives -1, which repeat runs zero times, so nothing is drawn.
     */
    @Composable
    override fun invoke(columnScope: ColumnScope) {
        // One row per hour label, leaving out the last label
        repeat(hours.size - 1) { i ->
            CoziRow(
                modifier = Modifier.height(
                    height = dimensionResource(id = R.dimen.three_day_row_height),
                )
            ) {
                // Uses the same style as HourTextRowContent: normal weight, dark black, right-hand
                // padding, and a size capped by the maximum font dimension.
                CoziText(
                    text = hours[i],
                    textSizeId = R.dimen.three_day_time_font,
                    colorId = R.color.dark_black,
                    weight = FontWeight.Normal.weight,
                    modifier = Modifier.padding(
                        end = dimensionResource(id = R.dimen.three_day_time_padding_right)
                    ),
                    maxTextSizeId = R.dimen.three_day_time_max_font
                )
            }
        }
    }
}
