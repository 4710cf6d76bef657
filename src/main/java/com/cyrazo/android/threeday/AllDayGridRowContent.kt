/*
 * Supplies one row's content as an object: a leading column, then the all-day grid. Every grid
 * input comes from the constructor and is passed on unchanged. Because the class implements a
 * composable RowScope extension function type, an instance can be used wherever row content is
 * expected. Calling it emits both children in that order.
 */
package com.cyrazo.android.threeday

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import com.cyrazo.android.compose.components.layouts.CoziColumn
import com.cyrazo.android.threeday.components.CoziAllDayGrid
import com.cyrazo.android.threeday.interfaces.IAllDayGridEvent
import com.cyrazo.android.threeday.interfaces.IDay
import java.util.Date
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

/**
 * Holds read-only references only; the flows, states and callbacks are stored and handed on, and
 * nothing in this class reads or collects them.
 */
class AllDayGridRowContent(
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
    private val dayHeader: @Composable (Int) -> Unit,
    private val birthday: @Composable (IAllDayGridEvent, Date, Double) -> Unit,
    private val meal: @Composable (IAllDayGridEvent, Date, Double) -> Unit,
    private val allDayEvent: @Composable (IAllDayGridEvent, Date, Double) -> Unit,
    private val spacer: @Composable (Double) -> Unit
) : @Composable RowScope.() -> Unit {

    @Composable
    override fun invoke(rowScope: RowScope) {
        // Emitted first, so it sits at the row's start; its content uses none of this class's
        // fields.
        CoziColumn(
            modifier = timeModifier,
            content = `ComposableSingletons$ThreeDayScreenKt`.`lambda-2`
        )

        // Emitted second, after the column; each argument is the constructor field of the same
        // name.
        CoziAllDayGrid(
            modifier = gridModifier,
            topLazyListState = topLazyListState,
            titleFlow = titleFlow,
            getDateFromScrollIdx = getDateFromScrollIdx,
            today = today,
            getRefreshCounter = getRefreshCounter,
            getTodayIdx = getTodayIdx,
            getTotalDayCount = getTotalDayCount,
            getVisibleDayCount = getVisibleDayCount,
            getDay = getDay,
            dayHeader = dayHeader,
            birthday = birthday,
            meal = meal,
            allDayEvent = allDayEvent,
            spacer = spacer
        )
    }
}
