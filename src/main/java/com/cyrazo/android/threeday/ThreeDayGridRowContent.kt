/*
 * Lays out one row of the three-day view: a right-aligned column of hour labels next to the
 * regular event grid. The class keeps its modifiers, scroll state, flows and callbacks as
 * constructor fields. When invoked as a composable, it passes them unchanged to CoziRegularGrid
 * and adds only a row count taken from the hour list.
 */
package com.cyrazo.android.threeday

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.cyrazo.android.compose.components.layouts.CoziColumn
import com.cyrazo.android.threeday.components.CoziRegularGrid
import com.cyrazo.android.threeday.interfaces.IDay
import com.cyrazo.android.threeday.interfaces.IRegularGridEvent

import java.util.Date

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

/**
 * Callers invoke an instance like a function inside a Row. The same hours list feeds both the
 * label column and the grid's row count, so the two stay in step.
 */
internal class ThreeDayGridRowContent(
    private val timeModifier: Modifier,
    private val gridModifier: Modifier,
    private val bottomLazyListState: LazyListState,
    private val titleFlow: Flow<Double>,
    private val attendeeFlow: Flow<Double>,
    private val isScrollingFlow: Flow<Boolean>,
    private val getRefreshCounter: StateFlow<Int>,
    private val getDateFromScrollIdx: (Int) -> Date,
    private val today: State<Date?>,
    private val getTodayIdx: () -> Int,
    private val getTotalDayCount: () -> Int,
    private val getVisibleDayCount: () -> Int,
    private val getDay: (Date) -> State<IDay?>,
    private val hours: List<String>,
    private val pollTwice: (Long, Double, Double, Double, Double, Double) -> Unit,
    private val regularEvent: @Composable (IRegularGridEvent, Date?) -> Unit,
) {
    /**
     * Emits the hour column first and the grid second, so the labels come before the grid in the
     * row's order.
     */
    @Composable
    operator fun invoke(rowScope: RowScope) {
        //Hours Column
        CoziColumn(
            modifier = timeModifier,
            horizontalAlignment = Alignment.End
        ) {
            // Each entry of hours is one label. With 24 entries, the grid below gets rowCount 24.
            HoursColumnContent(hours)
        }
        //Grid
        CoziRegularGrid(
            modifier = gridModifier,
            bottomLazyListState = bottomLazyListState,
            titleFlow = titleFlow,
            attendeeFlow = attendeeFlow,
            isScrollingFlow = isScrollingFlow,
            getRefreshCounter = getRefreshCounter,
            getDateFromScrollIdx = getDateFromScrollIdx,
            today = today,
            getTodayIdx = getTodayIdx,
            getTotalDayCount = getTotalDayCount,
            getVisibleDayCount = getVisibleDayCount,
            getDay = getDay,
            rowCount = hours.size,
            pollTwice = pollTwice,
            regularEvent = regularEvent
        )
    }
}
