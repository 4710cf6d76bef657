/*
 * Renders a horizontal lazy row with one column per day, each listing that day's all-day grid
 * events through composables supplied by the caller. Two flows are collected into local state. One
 * supplies a title height that is passed to every event slot. The other supplies a refresh counter
 * that is combined with today's date to form each item key. The caller supplies the index-to-date
 * mapping, the day counts and the per-day event source, and shares scrolling through the given
 * LazyListState.
 */
package com.cyrazo.android.home.calendar.threeday.views

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.cyrazo.android.compose.components.layouts.CoziColumn
import com.cyrazo.android.home.calendar.threeday.interfaces.IAllDayGridEvent
import com.cyrazo.android.home.calendar.threeday.interfaces.IDay
import com.cyrazo.data.util.LogUtils

import java.util.Date

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest

private const val LOG_TAG = "CoziAllDayGrid"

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
    getDayFromDate: (date: Date) -> State<IDay>,
    dayHeader: @Composable (Int) -> Unit,
    birthday: @Composable (gridEvent: IAllDayGridEvent, day: Date, titleHeight: Double) -> Unit,
    meal: @Composable (gridEvent: IAllDayGridEvent, day: Date, titleHeight: Double) -> Unit,
    allDayEvent: @Composable (gridEvent: IAllDayGridEvent, day: Date, titleHeight: Double) -> Unit,
    spacer: @Composable (titleHeight: Double) -> Unit
) {

    // Holds 0.0 until titleFlow emits; each later emission replaces it and recomposes the slots
    // that read it.
    val titleHeight = remember { mutableStateOf(0.0) }
    // Mirrors the latest refreshFlow value; it is read only when building item keys.
    val refresh = remember { mutableStateOf(0) }

    // Keyed on a constant, so the collector starts once on entering composition and stops on
    // leaving; a different titleFlow passed in later is not collected.
    LaunchedEffect(true) {
        titleFlow.collectLatest { titleHeight.value = it }
    }

    LaunchedEffect(true) {
        refreshFlow.collectLatest {
            refresh.value = it
        }
    }

    LazyRow(
        modifier,
        state = listState,
        verticalAlignment = Alignment.Top
    ) {
        // The key changes whenever today's date or the refresh counter changes, so every item gets
        // a new identity and is recomposed. The index keeps keys distinct within one pass.
        items(getTotalDayCount(), key = { "${today.value.time}_${refresh.value}_$it" }) { idx ->
            val day = getDateFromScrollIdx(idx)
            // Delegated read of the returned State, so this item recomposes whenever that day's
            // data changes.
            val gridEventsForEvent by getDayFromDate(day)
            val gridEvents = gridEventsForEvent.getAllDayEvents()
            LogUtils.d(LOG_TAG, "refresh all day for date $day with ${gridEvents.size} components")

            // Each column gets a fraction of the row width equal to one over the visible count,
            // for example 3 visible days gives about 0.333 each.
            CoziColumn(
                Modifier.fillParentMaxWidth((1.0 / getVisibleDayCount()).toFloat()),
                horizontal = Alignment.CenterHorizontally
            ) {
                // Passes the offset from today, so today's column gets 0, the day before gets -1
                // and the day after gets 1.
                dayHeader(idx - getTodayIdx())
                // Checks run in order, so birthday takes precedence over spacer and spacer over
                // meal; an event matching none of them goes to allDayEvent.
                gridEvents.forEach { event ->
                    if (event.isBirthday()) {
                        birthday(event, day, titleHeight.value)
                    } else if (event.isSpacer()) {
                        spacer(titleHeight.value)
                    } else {
                        if(event.isMeal()) {
                            meal(event, day, titleHeight.value)
                        } else {
                            allDayEvent(event, day, titleHeight.value)
                        }

                    }
                }

            }
        }
    }
}
