/*
 * Shows caller content in a vertically scrolling column that takes the remaining height of its
 * parent column, and animates to the bottom when the caller reports more visible items than
 * before. The highest count reached is kept in saveable state, so it persists across configuration
 * changes and does not trigger a repeat scroll afterwards. Children are spaced by the intro item
 * padding dimension.
 */
package com.cyrazo.android.compose.components.layouts

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import com.cyrazo.android.R

@Composable
fun ColumnScope.CoziAutoScrollableColumn(
    itemsShown: Int,
    modifier: Modifier = Modifier,
    content: @Composable ColumnScope.() -> Unit,
) {
    val spacedPadding = dimensionResource(id = R.dimen.intro_item_padding)
    val scrollState = rememberScrollState()
    // Highest itemsShown already scrolled for. Starting at 0 means any first positive count
    // scrolls: counts 3, 2, 4 scroll at 3, not at 2, and again at 4.
    val rememberedItemsShown = rememberSaveable { mutableIntStateOf(0) }

    // Scroll to the bottom only when more items are shown than before
    LaunchedEffect(key1 = itemsShown) {
        if (itemsShown > rememberedItemsShown.intValue) {
            rememberedItemsShown.intValue = itemsShown
            scrollState.animateScrollTo(scrollState.maxValue)
        }
    }

    // weight(1f) is only available in ColumnScope, which is why this is an extension on
    // ColumnScope.
    Column(
        modifier = modifier
            .weight(1f)
            .verticalScroll(scrollState),
        verticalArrangement = Arrangement.spacedBy(spacedPadding),
        horizontalAlignment = Alignment.Start,
    ) {
        content.invoke(this)
    }
}
