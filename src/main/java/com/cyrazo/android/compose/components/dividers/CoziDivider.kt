/*
 * Wraps the Material 3 HorizontalDivider so it always fills the available width; the caller must
 * pass a colour, and the thickness defaults to R.dimen.three_day_divider_height.
 */
package com.cyrazo.android.compose.components.dividers

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.Dp
import com.cyrazo.android.R

@Composable
fun CoziDivider(
    modifier: Modifier = Modifier,
    color: Color,
    thickness: Dp = dimensionResource(id = R.dimen.three_day_divider_height)
) {
    HorizontalDivider(
        modifier = modifier.fillMaxWidth(),
        thickness = thickness,
        color = color
    )
}
