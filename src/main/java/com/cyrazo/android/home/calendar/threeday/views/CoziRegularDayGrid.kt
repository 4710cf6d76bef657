/*
 * Draws a horizontally scrolling strip of day columns for a calendar grid. Each column stacks hour
 * cells, a polling helper, that day's regular events and, on today's column only, a current-time
 * marker. Each column is sized to a share of the parent width set by the visible day count.
 * Today's date and the refresh counter fed by refreshFlow form part of each item key, so a change
 * to either gives every column a new identity and rebuilds it.
 */
package com.cyrazo.android.home.calendar.threeday.views

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.times

import com.cyrazo.android.R
import com.cyrazo.android.compose.components.layouts.CoziColumn
import com.cyrazo.android.compose.components.layouts.CoziRow
import com.cyrazo.android.compose.components.views.CoziHourBox
import com.cyrazo.android.compose.components.views.TimeMarker
import com.cyrazo.android.home.calendar.threeday.interfaces.IDay
import com.cyrazo.android.home.calendar.threeday.interfaces.IRegularGridEvent
import com.cyrazo.android.home.calendar.threeday.utility.calculateVerticalOffsetForTimeMarkerInDp

import java.util.Calendar
import java.util.Date

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest

@Composable
fun CoziRegularGrid(
    modifier: Modifier,
    listState: LazyListState,
    titleFlow: Flow<Double>,
    attendeeFlow: Flow<Double>,
    isScrollingFlow: Flow<Boolean>,
    refreshFlow: StateFlow<Int>,
    getDateFromScrollIdx: (Int) -> Date,
    today: State<Date>,
    getTodayIdx: () -> Int,
    getTotalDayCount: () -> Int,
    getVisibleDayCount: () -> Int,
    getDayFromDate: (Date) -> State<IDay>,
    numberOfDisplayedHours: Int,
    pollCalendarData: (Long, Double, Double, Double, Double, Double) -> Unit,
    regularEvent: @Composable (IRegularGridEvent, Date) -> Unit
) {
    // we use this "mutable int" to control the refreshing of the day.
    // It's used as part of the key for the "items" below, so if it changes, the item will be recomposed
    // The initial value is 0, and whenever "refreshFlow" emits, it takes the emitted value,
    // allowing us to redraw the item
    val resumedCtr = remember { mutableIntStateOf(value = 0) }

    // With a constant key this collector starts once when the composable enters composition and is
    // not restarted on recomposition; collectLatest keeps it running until the composable leaves.
    LaunchedEffect(key1 = true) {
        refreshFlow.collectLatest { value ->
            resumedCtr.intValue = value
        }
    }

    // The time is read only during composition, so the marker moves only when this function
    // recomposes, not on a timer.
    val now = Calendar.getInstance()
    // Full grid height is the hour count times one row height, for example 24 rows of 60dp give
    // 1440dp; this must match the stacked hour rows below for the marker offset to line up.
    val totalHeight =
        numberOfDisplayedHours * dimensionResource(id = R.dimen.three_day_row_height)
    val currentTimeOffsetDp = calculateVerticalOffsetForTimeMarkerInDp(
        calendar = now,
        regularGridHeightInDp = totalHeight.value.toDouble(),
        timeMarkerHeightInDp = dimensionResource(id = R.dimen.three_day_time_marker_head_height).value.toDouble()
    )

    LazyRow(
        modifier = modifier,
        state = listState,
        verticalAlignment = Alignment.Top,
    ) {
        // Keys combine today's time in milliseconds, the refresh counter and the index, for
        // example "1000_3_5"; bumping the counter to 4 turns it into "1000_4_5", so the old item
        // is dropped.
        items(
            count = getTotalDayCount(),
            key = { index -> "${today.value.time}_${resumedCtr.intValue}_$index" }
        ) { index ->
            Box(
                modifier = Modifier
                    // forces the LazyRowScope to force the fraction for the width of days
                    .fillParentMaxWidth((1.0 / getVisibleDayCount()).toFloat()),
                contentAlignment = Alignment.TopStart
            ) {
                // Uses the same row height as totalHeight so the drawn hour rows and the marker's
                // coordinate space agree.
                val pictureHeight = dimensionResource(id = R.dimen.three_day_row_height)
                CoziColumn(modifier = Modifier.fillMaxWidth()) {
                    repeat(numberOfDisplayedHours) {
                        CoziRow(modifier = Modifier.height(height = pictureHeight)) {
                            // Only the column whose index equals today's index is drawn filled.
                            CoziHourBox(
                                filled = index == getTodayIdx()
                            )
                        }
                    }
                }

                val dateOfDay = getDateFromScrollIdx(index)
                // Reading day.value below ties this column to that State, so a change to the day's
                // data recomposes the column.
                val day = getDayFromDate(dateOfDay)

                CoziPollDay(
                    titleFlow = titleFlow,
                    attendeeFlow = attendeeFlow,
                    dateTimeInMs = dateOfDay.time,
                    isScrollingFlow = isScrollingFlow,
                    refreshFlow = refreshFlow,
                    lazyListState = listState,
                    getVisibleDayCount = getVisibleDayCount,
                    poll = pollCalendarData
                )

                // Box children are drawn in order, so events sit above the hour cells and the time
                // marker, drawn last, sits above the events.
                for (event in day.value.getRegularEvents()) {
                    regularEvent(event, dateOfDay)
                }

                if (index == getTodayIdx()) TimeMarker(topPadding = currentTimeOffsetDp)
            }
        }
    }
}
