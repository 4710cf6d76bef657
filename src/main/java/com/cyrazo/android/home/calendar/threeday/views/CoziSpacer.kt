/*
 * Reserves vertical space of a given dp height across the full available width. It has no content,
 * and its end and bottom padding reuse the event right-margin dimension.
 */
package com.cyrazo.android.home.calendar.threeday.views

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp

import com.cyrazo.android.R

/**
 * height is in dp and is converted with .dp.
 */
@Composable
fun CoziSpacer(height: Double) {
        // The padding is applied before the size, so the margin is added outside the given height.
        Box(
                modifier = Modifier
                    .padding(
                        end = dimensionResource(R.dimen.three_day_event_right_margin),
                        bottom = dimensionResource(R.dimen.three_day_event_right_margin)
                    )
                    .fillMaxWidth(1F).height(height.dp)
            ) {
        }
}
