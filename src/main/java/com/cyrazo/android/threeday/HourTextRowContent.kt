/*
 * Draws a single hour label, hours[i], inside a row, styled like the labels in the hour column.
 */
package com.cyrazo.android.threeday

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.font.FontWeight
import com.cyrazo.android.R
import com.cyrazo.android.compose.components.texts.CoziText

/**
 * i must be a valid index into hours; an out-of-range value throws IndexOutOfBoundsException when
 * the content is composed, not when the object is constructed.
 */
class HourTextRowContent(
    private val hours: List<String>,
    private val i: Int
) : @Composable RowScope.() -> Unit {

    @Composable
    override fun invoke(rowScope: RowScope) {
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
