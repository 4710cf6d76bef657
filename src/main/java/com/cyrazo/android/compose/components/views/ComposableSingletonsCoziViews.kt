/*
 * Draws a horizontal time marker for a Row: a head shape followed by a thin tail line, both in the
 * same marker color, with every size read from dimension resources.
 */
package com.cyrazo.android.compose.components.views

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import com.cyrazo.android.R

/**
 * The head is placed first so the tail's fillMaxWidth takes only the row width left after it; the
 * RoundedCornerShape percentages round just the end-side corners, so the head bulges toward the
 * tail.
 */
val `lambda-1`: @Composable RowScope.() -> Unit = {
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(0, 100, 100, 0))
            .width(dimensionResource(R.dimen.three_day_time_marker_head_width))
            .height(dimensionResource(R.dimen.three_day_time_marker_head_height))
            .background(colorResource(R.color.three_day_time_marker))
    )
    Box(
        modifier = Modifier
            .height(dimensionResource(R.dimen.three_day_time_marker_tail_height))
            .fillMaxWidth()
            .background(colorResource(R.color.three_day_time_marker))
    )
}
