/*
 * Animates the top list by a fixed pixel shift, then passes its settled first visible index on and
 * refreshes the dropdown.
 */
package com.cyrazo.android.home.calendar.threeday

import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope

internal class AnimatedScrollAndUpdate(
	private val topLazyListState: LazyListState,
	private val pixelShift: Float,
	private val updateDateOnScroll: (Int) -> Unit,
	private val updateDropdown: () -> Unit,) : suspend (CoroutineScope) -> Unit
{
	override suspend fun invoke(scope: CoroutineScope)
	{
		topLazyListState.animateScrollBy(pixelShift)
		// This runs only after animateScrollBy returns, so the index is the one after the scroll.
		updateDateOnScroll.invoke(topLazyListState.firstVisibleItemIndex)
		updateDropdown.invoke()
	}
}
