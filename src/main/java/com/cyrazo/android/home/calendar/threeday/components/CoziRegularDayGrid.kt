/*
 * Draws a calendar grid as a horizontal lazy row of day columns, one item per day up to
 * getTotalDayCount(). Each column stacks, in order, an hour-by-hour background, a CoziPollDay that
 * requests calendar data, the day's regular events and, only on today's column, a time marker.
 * Values from refreshFlow are mirrored into local state and built into every item key, so a new
 * refresh value rebuilds all columns.
 */
package com.cyrazo.android.home.calendar.threeday.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource

import com.cyrazo.android.R
import com.cyrazo.android.compose.components.layouts.CoziColumn
import com.cyrazo.android.compose.components.layouts.CoziRow
import com.cyrazo.android.compose.components.views.CoziHourBox
import com.cyrazo.android.compose.components.views.TimeMarker
import com.cyrazo.android.home.calendar.threeday.interfaces.IDay
import com.cyrazo.android.home.calendar.threeday.interfaces.IRegularGridEvent
import com.cyrazo.android.home.calendar.threeday.utility.calculateVerticalOffsetForTimeMarkerInDp

import java.util.Date

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest

/**
 * pollCalendarData is passed unchanged to each column's CoziPollDay, and regularEvent is called
 * once per event together with that column's date.
 */
@Composable
fun CoziRegularGrid(
    modifier: Modifier,
    listState: LazyListState,
    titleFlow: Flow<Double>,
    attendeeFlow: Flow<Double>,
    isScrollingFlow: Flow<Boolean>,
    refreshFlow: StateFlow<Int>,
    getDateFromScrollIdx: (idx: Int) -> Date,
    today: State<Date>,
    getTodayIdx: () -> Int,
    getTotalDayCount: () -> Int,
    getVisibleDayCount: () -> Int,
    getDayFromDate: (date: Date) -> State<IDay>,
    numberOfDisplayedHours: Int,
    pollCalendarData: (
        dayIdx: Long,
        titleOffset: Double,
        attendeeInfoOffset: Double,
        eventHeight: Double,
        offsetToday: Double,
        verticalOffset: Double
    ) -> Unit,
    regularEvent: @Composable (iRegularGridEvent: IRegularGridEvent, date: Date) -> Unit
) {
    // This is held in Compose state so that a new value triggers recomposition and changes every
    // item key.
    val resumeRefreshCtr = remember {
        mutableStateOf(0)
    }

    // The constant key starts one collector for as long as the grid is composed; without it the
    // keys would not react to refreshFlow.
    LaunchedEffect(true) {
        refreshFlow.collectLatest {
            resumeRefreshCtr.value = it
        }
    }

    // The marker offset is worked out once from the full grid height (hours times row height) and
    // the marker head height, then shared by all columns.
    val timeMarkerVerticalOffset = calculateVerticalOffsetForTimeMarkerInDp(
        numberOfDisplayedHours *
            dimensionResource(id = R.dimen.three_day_row_height),
        dimensionResource(id = R.dimen.three_day_time_marker_head_height)
    )

    // User scrolling is turned off, so the row moves only through calls on listState.
    LazyRow(
        modifier = modifier,
        state = listState,
        verticalAlignment = Alignment.Top,
        userScrollEnabled = false
    ) {
        // Keys change with today's date and the refresh counter so all day columns are rebuilt on refresh
        items(count = getTotalDayCount(), key = { "${today.value.time}-${resumeRefreshCtr.value}-$it" }) { idx ->
            val dayColumnWidth = (1.0 / getVisibleDayCount().toDouble()).toFloat()
            // The width fraction is 1/visible count, e.g. 3 visible days give 0.333 each, so three
            // columns fill the row.
            Box(
                modifier = Modifier.fillParentMaxWidth(dayColumnWidth),
            ) {
                val hourHeight = dimensionResource(id = R.dimen.three_day_row_height)

                CoziColumn(modifier = Modifier.fillMaxWidth()) {
                    repeat(numberOfDisplayedHours) {
                        CoziRow(modifier = Modifier.height(hourHeight)) {
                            // Only the column whose index equals today's index gets the
                            // highlighted background.
                            CoziHourBox(shouldShowBackground = idx == getTodayIdx())
                        }
                    }
                }

                val date = getDateFromScrollIdx(idx)
                // Reading day.value below means a change to this day's State recomposes the
                // column's events.
                val day = getDayFromDate(date)

                CoziPollDay(
                    titleFlow = titleFlow,
                    attendeeFlow = attendeeFlow,
                    dateTimeInMs = date.time,
                    isScrollingFlow = isScrollingFlow,
                    refreshFlow = refreshFlow,
                    lazyListState = listState,
                    getVisibleDayCount = getVisibleDayCount,
                    poll = pollCalendarData
                )

                // A Box draws later children on top, so the events cover the hour grid.
                day.value.regularEvents.forEach { regularGridEvent ->
                    regularEvent(regularGridEvent, date)
                }

                // The marker comes last so it is drawn above today's events.
                if (idx == getTodayIdx()) {
                    TimeMarker(verticalOffset = timeMarkerVerticalOffset)
                }
            }
        }
    }
}
