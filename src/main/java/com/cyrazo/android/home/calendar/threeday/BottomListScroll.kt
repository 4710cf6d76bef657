/*
 * Animates the bottom list by a fixed pixel shift when invoked; a negative shift scrolls back
 * toward the start.
 */
package com.cyrazo.android.home.calendar.threeday

import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.lazy.LazyListState
import kotlinx.coroutines.CoroutineScope

internal class BottomListScroll(
	private val bottomLazyListState: LazyListState,
	private val pixelShift: Float) : suspend (CoroutineScope) -> Unit
{
	override suspend fun invoke(scope: CoroutineScope)
	{
		bottomLazyListState.animateScrollBy(pixelShift)
	}
}
