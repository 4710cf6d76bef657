/*
 * Lays out the all-day row of the three-day calendar inside a RowScope, with a fixed "All Day"
 * label column followed by an all-day grid. The class keeps no state of its own. Every list state,
 * flow, lookup and composable slot is taken at construction and passed on unchanged to
 * CoziAllDayGrid each time invoke runs. Because the LazyListState comes from outside, any other
 * code holding the same state object moves this grid.
 */
package com.cyrazo.android.home.calendar.threeday

import com.cyrazo.android.R
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import com.cyrazo.android.compose.components.layouts.CoziColumn
import com.cyrazo.android.compose.components.texts.CoziText
import com.cyrazo.android.home.calendar.threeday.interfaces.IAllDayGridEvent
import com.cyrazo.android.home.calendar.threeday.interfaces.IDay
import com.cyrazo.android.home.calendar.threeday.views.CoziAllDayGrid
import java.util.Date
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

internal class ThreeDayAllDayRow(
	private val timeModifier: Modifier,
	private val gridModifier: Modifier,
	private val topLazyListState: LazyListState,
	private val titleFlow: Flow<Double>,
	private val getDateFromScrollIdx: (Int) -> Date,
	private val today: State<Date>,
	private val getRefreshCounter: StateFlow<Int>,
	private val getTodayIdx: () -> Int,
	private val getTotalDayCount: () -> Int,
	private val getVisibleDayCount: () -> Int,
	private val getDay: (Date) -> State<IDay>,
	private val dayHeader: @Composable (idx: Int) -> Unit,
	private val birthday: @Composable (event: IAllDayGridEvent, day: Date, height: Double,) -> Unit,
	private val meal: @Composable (event: IAllDayGridEvent, day: Date, height: Double,) -> Unit,
	private val allDayEvent: @Composable (event: IAllDayGridEvent, day: Date, height: Double,) -> Unit,
	private val spacer: @Composable (height: Double) -> Unit,)
{
	/**
	 * This is a RowScope extension, so it has to be called inside a Row. The label column is
	 * emitted first, so it comes before the grid.
	 */
	@Composable
	operator fun RowScope.invoke()
	{
		CoziColumn(timeModifier)
		{
			// The label text is a literal rather than a string resource, and it shares the
			// time-column font dimension used elsewhere in the three-day view.
			CoziText(
				text = "All Day",
				fontSizeRes = R.dimen.three_day_time_font,
				textAlign = TextAlign.Center)
		}

		// getRefreshCounter is handed over as refreshFlow and getDay as getDayFromDate. The names
		// differ, but the values are forwarded exactly as received.
		CoziAllDayGrid(
			modifier = gridModifier,
			listState = topLazyListState,
			titleFlow = titleFlow,
			getDateFromScrollIdx = getDateFromScrollIdx,
			today = today,
			refreshFlow = getRefreshCounter,
			getTodayIdx = getTodayIdx,
			getTotalDayCount = getTotalDayCount,
			getVisibleDayCount = getVisibleDayCount,
			getDayFromDate = getDay,
			dayHeader = dayHeader,
			birthday = birthday,
			meal = meal,
			allDayEvent = allDayEvent,
			spacer = spacer)
	}
}
