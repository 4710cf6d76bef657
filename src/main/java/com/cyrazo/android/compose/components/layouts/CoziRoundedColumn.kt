/*
 * Draws a list of items inside a rounded, filled column, with a divider between neighbouring rows
 * and optional size animation and vertical scrolling. Before the visible column is built, each
 * item is also composed into an invisible zero-size layout that only measures it. The height
 * measured for the last index is stored in dp as shared state. Every visible row then uses that
 * stored value as its minimum height, so rows grow once measurement has run and the state change
 * recomposes them. As a result, the content lambda is called twice for each index: once for
 * measuring and once for display.
 */
package com.cyrazo.android.compose.components.layouts

import androidx.annotation.DimenRes
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp

import com.cyrazo.android.R
import com.cyrazo.data.util.LogUtils

@Composable
fun CoziRoundedColumn(
    itemCount: Int,
    backgroundColor: Color = Color.White,
    @DimenRes cornerRadiusRes: Int = R.dimen.dimen_size_12dp,
    scrollable: Boolean = false,
    disableAnimation: Boolean = false,
    content: @Composable (Int) -> Unit,
) {
    val currentDensity = LocalDensity.current
    // Holds a dp amount as a bare float and starts at 0f, which leaves rows without a minimum
    // height until a measuring pass stores a value.
    val maxChildHeight = rememberSaveable {
        mutableFloatStateOf(0f)
    }

    // Zero-size measuring pass over the items; the last one stores its measured height
    // so the visible rows below can use it as their minimum height.
    repeat(itemCount) { idx ->
        val measurePolicy = remember(itemCount, idx, maxChildHeight, currentDensity,) {
            MeasurePolicy { measurables, constraints ->
                var maxChildHeightTemp = 0
                measurables.forEachIndexed { counter, measurable ->
                    val placeable = measurable.measure(
                        constraints
                    )
                    val callCount = counter
                    val newMax = placeable.height
                    if (newMax > maxChildHeightTemp) {
                        LogUtils.d("cozi-test8", "setting maxHeight from $maxChildHeightTemp to $newMax for counter $callCount")
                        maxChildHeightTemp = newMax
                    }
                }
                // With itemCount 3, only the pass for idx 2 writes; the passes for idx 0 and 1
                // measure their items but drop the result.
                if (idx == itemCount - 1) {
                    // Converts pixels to dp and keeps only the number, so the value fits the float
                    // state; for example, 96 px at density 2 gives 48f, which is read back below
                    // as 48.dp.
                    maxChildHeight.floatValue = with(currentDensity) { maxChildHeightTemp.toDp() }.value
                }
                // Reports zero size and places nothing, so the measured copies never show and take
                // no space.
                layout(0, 0) { }
            }
        }
        Layout(content = { content(idx) }, measurePolicy = measurePolicy)
    }
    Column(modifier = Modifier
        .fillMaxWidth()
        .then(
            if (!disableAnimation) {
                Modifier.animateContentSize()
            } else {
                Modifier
            },
        )
        .background(
            color = backgroundColor,
            shape = RoundedCornerShape(dimensionResource(id = cornerRadiusRes)),
        )
        .then(
            if (scrollable) {
                Modifier.verticalScroll(rememberScrollState())
            } else {
                Modifier
            },
        ),
    ) {
        repeat(itemCount) { idx ->
            Row(
                modifier = Modifier.heightIn(min = maxChildHeight.floatValue.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                content(idx)
            }
            // Dividers go only between rows, so three items give two dividers.
            if (idx != itemCount - 1) {
                HorizontalDivider(
                    modifier = Modifier.padding(start = 8.dp),
                    thickness = 1.dp,
                    color = Color.LightGray,
                )
            }
        }
    }
}
