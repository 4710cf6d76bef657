/*
 * Lays out the timed part of the three-day calendar inside a RowScope, with a right-aligned column
 * of hour labels and a grid of regular events beside it. The constructor captures list state,
 * flows, lookups and composable slots, and invoke forwards them to CoziRegularGrid without change.
 * The hours list feeds both halves: its entries label the rows, and its size goes to the grid as
 * the number of displayed hours.
 */
package com.cyrazo.android.home.calendar.threeday

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.font.FontWeight
import com.cyrazo.android.R
import com.cyrazo.android.compose.components.layouts.CoziColumn
import com.cyrazo.android.compose.components.layouts.CoziRow
import com.cyrazo.android.compose.components.texts.CoziText
import com.cyrazo.android.home.calendar.threeday.interfaces.IDay
import com.cyrazo.android.home.calendar.threeday.interfaces.IRegularGridEvent
import com.cyrazo.android.home.calendar.threeday.views.CoziRegularGrid
import java.util.Date
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

internal class ThreeDayRegularContent(
	private val timeModifier: Modifier,
	private val gridModifier: Modifier,
	private val bottomLazyListState: LazyListState,
	private val titleFlow: Flow<Double>,
	private val attendeeFlow: Flow<Double>,
	private val isScrollingFlow: Flow<Boolean>,
	private val getRefreshCounter: StateFlow<Int>,
	private val getDateFromScrollIdx: (Int) -> Date,
	private val today: State<Date>,
	private val getTodayIdx: () -> Int,
	private val getTotalDayCount: () -> Int,
	private val getVisibleDayCount: () -> Int,
	private val getDay: (Date) -> State<IDay>,
	private val hours: List<String>,
	private val pollTwice: (Long, Double, Double, Double, Double, Double) -> Unit,
	private val regularEvent: @Composable (event: IRegularGridEvent, day: Date) -> Unit
)
{
	@Composable
	operator fun RowScope.invoke()
	{
		CoziColumn(
			modifier = timeModifier,
			horizontal = Alignment.End)
		{
			// The range stops at size - 2, so the last entry gets no row. With 25 entries, 24 rows
			// are drawn for indices 0 to 23. With fewer than two entries the range is empty and no
			// labels appear.
			for(iter in 0..hours.size - 2)
			{
				// Every label row takes the same three_day_row_height dimension, so label spacing
				// stays fixed whatever the text size.
				CoziRow(modifier = Modifier.height(dimensionResource(id = R.dimen.three_day_row_height)))
				{
					CoziText(
						modifier = Modifier.padding(end = dimensionResource(id = R.dimen.three_day_time_padding_right)),
						text = hours[iter],
						fontSizeRes = R.dimen.three_day_time_font,
						maxFontRes = R.dimen.three_day_time_max_font,
						color = Color.Black,
						weight = FontWeight(400)
					)
				}
			}
		}

		// numberOfDisplayedHours gets the full hours.size, which is one more than the number of
		// label rows drawn above. pollTwice is passed in as pollCalendarData.
		CoziRegularGrid(
			modifier = gridModifier,
			listState = bottomLazyListState,
			titleFlow = titleFlow,
			attendeeFlow = attendeeFlow,
			isScrollingFlow = isScrollingFlow,
			refreshFlow = getRefreshCounter,
			getDateFromScrollIdx = getDateFromScrollIdx,
			today = today,
			getTodayIdx = getTodayIdx,
			getTotalDayCount = getTotalDayCount,
			getVisibleDayCount = getVisibleDayCount,
			getDayFromDate = getDay,
			numberOfDisplayedHours = hours.size,
			pollCalendarData = pollTwice,
			regularEvent = regularEvent)
	}
}
