/*
 * Reserves empty vertical space in a column. The box fills the parent's width minus an end margin
 * and has a fixed dp height.
 */
package com.cyrazo.android.home.calendar.threeday.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp

import com.cyrazo.android.R

@Composable
fun CoziSpacer(height: Double) {
    // Padding is applied before fillMaxWidth and height. The total footprint is therefore height
    // plus the bottom margin: with height 20.0 and a 4dp margin, it takes 24dp.
    Box(
        modifier =
            Modifier
                .padding(
                    end = dimensionResource(R.dimen.three_day_event_right_margin),
                    bottom = dimensionResource(R.dimen.three_day_event_right_margin),
                ).fillMaxWidth(fraction = 1f)
                .height(height.dp),
    ) {
    }
}
