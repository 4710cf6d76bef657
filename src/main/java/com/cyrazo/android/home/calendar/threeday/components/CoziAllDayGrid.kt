package com.cyrazo.android.home.calendar.threeday.components

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.cyrazo.android.compose.components.layouts.CoziColumn
import com.cyrazo.android.home.calendar.threeday.interfaces.IAllDayGridEvent
import com.cyrazo.android.home.calendar.threeday.interfaces.IDay
import com.cyrazo.android.util.LogUtils

import java.util.Date

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest

private const val LOG_TAG = "CoziAllDayGrid"

/**
 * Container that will place the all day section. Each day column holds the
 * day header followed by the birthday, spacer, meal and event layouts.
 *
 * @param titleFlow [Flow] of Double values. This flow holds the
 * height from the title component. This will be used to set the max height of
 * the spacer, birthday, meal, and event layout
 *
 * @param getDateFromScrollIdx Callback to get the date from the specified
 * index.
 * @param today The today date
 * @param refreshFlow Flow that will notify the grid app is being resumed
 * @param getTodayIdx Callback to return the idx corresponding to today
 * @param getTotalDayCount Callback to the total number days currently scrolled.
 * @param getVisibleDayCount Callback to get the total number of days visible on
 * screen
 * @param getDayFromDate Callback to get the day corresponding to the date
 * @param dayHeader Composable that will be used to display the day header.
 * @param birthday Birthday composable that will be used
 * @param meal Meal composable that will be used
 * @param allDayEvent Event layout composable that will be used
 * @param spacer Spacer composable that will be used
 */
@Composable
fun CoziAllDayGrid(
    modifier: Modifier,
    listState: LazyListState,
    titleFlow: Flow<Double>,
    getDateFromScrollIdx: (Int) -> Date,
    today: State<Date>,
    refreshFlow: StateFlow<Int>,
    getTodayIdx: () -> Int,
    getTotalDayCount: () -> Int,
    getVisibleDayCount: () -> Int,
    getDayFromDate: (Date) -> State<IDay>,
    dayHeader: @Composable (today: Int) -> Unit,
    birthday: @Composable (
        calendarEvent: IAllDayGridEvent,
        date: Date,
        allDayComponentHeight: Double
    ) -> Unit,
    meal: @Composable (
        calendarEvent: IAllDayGridEvent,
        date: Date,
        allDayComponentHeight: Double,
    ) -> Unit,
    allDayEvent: @Composable (
        calendarEvent: IAllDayGridEvent,
        date: Date,
        allDayComponentHeight: Double
    ) -> Unit,
    spacer: @Composable (height: Double) -> Unit,
) {

    // Shared height passed to every birthday, spacer, meal and event layout; stays 0.0 until
    // titleFlow emits.
    var allDayComponentHeight by remember {
        mutableStateOf(0.0)
    }
    var resumedCtr by remember {
        mutableStateOf(0)
    }
    // Constant key: the collector starts once when the grid enters composition and is cancelled
    // when it leaves. collectLatest keeps only the newest height.
    LaunchedEffect(true) {
        titleFlow.collectLatest {
            allDayComponentHeight = it
        }
    }
    // Each value from refreshFlow goes into resumedCtr, which feeds the item keys below, so a new
    // counter value makes every column recompose with fresh keys.
    LaunchedEffect(true) {
        refreshFlow.collectLatest {
            resumedCtr = it
        }
    }
    LazyRow(
        modifier = modifier,
        state = listState,
        verticalAlignment = Alignment.Top,
    ) {
        // Item keys join today's epoch millis, the refresh counter and the index, so a new day or
        // a resume changes every key and recreates all columns. Keys must be unique within the
        // row; for today at millis T and counter 0, items 0, 1, 2 get keys T-0-0, T-0-1, T-0-2.
        items(
            count = getTotalDayCount(),
            // The refresh counter is part of the key so a refresh recreates every item
            key = { "${today.value.time}-$resumedCtr-$it" },
        ) { idx ->

            val date = getDateFromScrollIdx(idx)
            // Reading the State's value here subscribes this item to changes in that day, so edits
            // to its events recompose only this column.
            val calendarDay = getDayFromDate(date).value
            val events = calendarDay.allDayEvents
            LogUtils.d(
                LOG_TAG,
                "refresh all day for date $date" +
                        " with ${events.size} components"
            )
            // Each column takes 1/visibleDayCount of the parent width, e.g. 3 visible days gives
            // each column one third. A count of zero would make the fraction infinite.
            CoziColumn(
                horizontalAlignment = Alignment.CenterHorizontally,
                modifier = Modifier
                    .fillParentMaxWidth((1.0 / getVisibleDayCount().toDouble()).toFloat()),

                content = {
                    val idxFromToday = idx - getTodayIdx()

                    dayHeader.invoke(idxFromToday)
                    events.forEach {
                        // Birthday is checked first, then spacer, then meal; anything else falls
                        // through to the general all-day event layout.
                        if (it.isBirthday())
                            birthday(it, date, allDayComponentHeight)
                        else if (it.isSpacer())
                            spacer(allDayComponentHeight)
                        else if (it.isMeal())
                            meal(it, date, allDayComponentHeight)
                        else
                        allDayEvent(
                            it,
                            date,
                            allDayComponentHeight
                        )
                    }
                })
        }
    }

}
