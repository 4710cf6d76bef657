/*
 * Draws a full-width dashed line in the background of an otherwise empty Box, with the Box height
 * and the stroke thickness both taken from one dimension resource.
 */
package com.cyrazo.android.compose.components.dividers

import androidx.annotation.DimenRes
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.res.dimensionResource
import com.cyrazo.android.R

@Composable
fun CoziHorizontalDashedDivider(color: Color, @DimenRes heightRes: Int = R.dimen.dimen_size_2dp) {
    // Resolved during composition, so the Box height and the stroke width (size.height) always
    // match; the default is R.dimen.dimen_size_2dp.
    val dividerHeight = dimensionResource(heightRes)
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(dividerHeight)
            .drawBehind {
                val dashWidth = 2f
                val gapWidth = 4f
                // The intervals evaluate to [2f, 4f] (it=0 gives 2, it=1 gives 4), so dashes are 2
                // px and gaps 4 px in raw pixels, not dp; the phase of 4 shifts where the pattern
                // starts.
                drawLine(
                    color = color,
                    start = Offset.Zero,
                    end = Offset(size.width, size.height),
                    strokeWidth = size.height,
                    pathEffect = PathEffect.dashPathEffect(
                        intervals = FloatArray(2) { dashWidth * it + 2f },
                        phase = gapWidth
                    )
                )
            }
    )
}
