/*
 * Builds the three-day calendar column: a header row of all-day items, a divider in the title bar
 * colour, and a vertically scrolling body row of timed events. Both rows share one horizontal
 * scrollable state, and each drag delta is applied to two lazy lists, leftListState for the header
 * and rightListState for the body. Four effects then collect the flows and values passed in and
 * write back into the same list, scroll and padding states. The body row's placed height and its
 * scroll range feed a derived value that goes to the vertical-scroll collector.
 */
package com.cyrazo.android.home.calendar.threeday

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.rememberScrollableState
import androidx.compose.foundation.gestures.scrollable
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.layout.onPlaced
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.dp

import com.cyrazo.android.R
import com.cyrazo.android.compose.components.dividers.CoziDivider
import com.cyrazo.android.compose.components.layouts.CoziRow
import com.cyrazo.android.home.calendar.threeday.interfaces.IAllDayGridEvent
import com.cyrazo.android.home.calendar.threeday.interfaces.IDay
import com.cyrazo.android.home.calendar.threeday.interfaces.IRegularGridEvent

import java.util.Date

import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

/**
 * Takes every input as a constructor value so that invoke needs only the ColumnScope; lambdas such
 * as activeDateIdx and todayIdx are called when they are needed instead of being fixed values.
 */
class ThreeDayScreenColumnContent(
    private val formattedHours: State<List<String>>,
    private val activeDateIdx: () -> Int,
    private val titleBarColor: () -> Int,
    private val magnetize: (LazyListState) -> Float,
    private val updateDateOnScroll: (Int) -> Unit,
    private val updateDropdown: () -> Unit,
    private val percentOfDayToVerticallyScroll: StateFlow<Double>,
    private val currentDensity: Density,
    private val closedFloatingMenu: StateFlow<Boolean>,
    private val skipAnimateScroll: StateFlow<Boolean>,
    private val resetSkipAnimate: () -> Unit,
    private val titleFlow: Flow<Double>,
    private val dateFromScrollIdx: (Int) -> Date,
    private val today: State<Date>,
    private val refreshCounter: StateFlow<Int>,
    private val todayIdx: () -> Int,
    private val totalDayCount: () -> Int,
    private val visibleDayCount: () -> Int,
    private val day: (Date) -> State<IDay>,
    private val dayHeader: @Composable (position: Int) -> Unit,
    private val birthday: @Composable (IAllDayGridEvent, Date, Double) -> Unit,
    private val meal: @Composable (IAllDayGridEvent, Date, Double) -> Unit,
    private val allDayEvent: @Composable (IAllDayGridEvent, Date, Double) -> Unit,
    private val spacer: @Composable (Double) -> Unit,
    private val attendeeFlow: Flow<Double>,
    private val pollTwice: (Long, Double, Double, Double, Double, Double) -> Unit,
    private val regularEvent: @Composable (IRegularGridEvent, Date) -> Unit
) {

    /**
     * Must run inside a Column, because the weight modifiers below are built from the ColumnScope
     * passed here.
     */
    @Composable
    operator fun invoke(columnScope: ColumnScope) {
        // Reading the State here subscribes this composable, so a new hour list recomposes the
        // body with the new labels.
        val formattedHoursTmp = formattedHours.value

        val hourCellHeight = dimensionResource(id = R.dimen.three_day_row_height)
        val heightDp = dimensionResource(id = R.dimen.smart_add_banner_height)
        val navigationBarHeight = dimensionResource(id = R.dimen.bottom_navigation_height)

        // Starts as banner height plus navigation bar height in dp, e.g. 50 + 56 = 106 dp; it is
        // remembered but not saved, so it returns to that sum whenever the composable re-enters,
        // and collectClosedFloatingMenu later writes it.
        val bottomPadding =
            remember { mutableFloatStateOf(heightDp.value + navigationBarHeight.value) }

        // Stays 0 until onPlaced on the body row reports a height; it is saveable, so the last
        // height survives recreation.
        val headerHeight = rememberSaveable { mutableIntStateOf(0) }
        val scope = rememberCoroutineScope()

        // Both lazy lists start at the same activeDateIdx(), so the header and body open aligned
        // on one date.
        val leftListState = rememberLazyListState(activeDateIdx())
        // The Saver keeps only the integer scroll offset and rebuilds a ScrollState from it, so
        // the vertical position in the hour grid is restored after recreation.
        val rightScrollState = rememberSaveable(
            saver = Saver<ScrollState, Int>(
                save = { it.value },
                restore = { ScrollState(it) }
            )
        ) {
            ScrollState(0)
        }
        val rightListState = rememberLazyListState(activeDateIdx())
        // Shared by both rows' scrollable modifiers and handed to the row-scrolling collector, so
        // one flag governs horizontal dragging on the whole column.
        val isScrollEnabled = remember { mutableStateOf(true) }
        // Each delta launches scrollRowBy on both list states together, keeping header and body in
        // step; the full delta is returned, so the scrollable counts all movement as consumed.
        val horizontalScrollState = rememberScrollableState { delta ->
            scope.launch {
                scrollRowBy(leftListState, delta, rightListState)
            }
            delta
        }

        // Fixed vertical split of the column between the all-day area and the hourly grid.
        val scrollableHeightWeight = 0.8055556f
        // A Modifier cannot be saved, so the Saver stores just the weight and rebuilds the
        // modifier from columnScope on restore; with fill = false the child may be smaller than
        // its share.
        val scrollableHeight = rememberSaveable(
            saver = Saver<Modifier, Float>(
                save = { scrollableHeightWeight },
                restore = { columnScope.run { Modifier.weight(scrollableHeightWeight, false) } }
            )
        ) {
            columnScope.run { Modifier.weight(scrollableHeightWeight, false) }
        }

        // With the grid weight this sums to 1, so the two areas divide all the column's remaining
        // height.
        val allDayHeightWeight = 0.19444445f
        val allDayHeight = rememberSaveable(
            saver = Saver<Modifier, Float>(
                save = { allDayHeightWeight },
                restore = { columnScope.run { Modifier.weight(allDayHeightWeight, false) } }
            )
        ) {
            columnScope.run { Modifier.weight(allDayHeightWeight, false) }
        }

        // Because onPlaced follows verticalScroll, the stored height is the full scrolled content,
        // padding included, so subtracting maxValue leaves the visible viewport height; e.g. 2000
        // px content with maxValue 1400 gives 600.
        val scrollState = rightScrollState.let { scrollState ->
            remember {
                derivedStateOf {
                    headerHeight.intValue - scrollState.maxValue
                }
            }
        }

        // Emits the drag's in-progress flag whenever it changes; the body content and the
        // row-scrolling collector each read this flow.
        val scrollInProgress = snapshotFlow {
            horizontalScrollState.isScrollInProgress
        }

        // Used only by the header row; the body row builds its own chain, so it gets no white
        // background or size animation.
        val modifier = Modifier
            .fillMaxWidth(1f)
            .animateContentSize()
            .background(
                color = colorResource(id = R.color.white),
                shape = RectangleShape
            )

        // header row
        CoziRow(
            modifier = modifier
                .scrollable(
                    state = horizontalScrollState,
                    orientation = Orientation.Horizontal,
                    enabled = isScrollEnabled.value
                ),
            content = { with(ThreeDayAllDayRow(
                timeModifier = allDayHeight,
                gridModifier = scrollableHeight,
                topLazyListState = leftListState,
                titleFlow = titleFlow,
                getDateFromScrollIdx = dateFromScrollIdx,
                today = today,
                getRefreshCounter = refreshCounter,
                getTodayIdx = todayIdx,
                getTotalDayCount = totalDayCount,
                getVisibleDayCount = visibleDayCount,
                getDay = day,
                dayHeader = dayHeader,
                birthday = birthday,
                meal = meal,
                allDayEvent = allDayEvent,
                spacer = spacer
            )) { invoke() } }
        )

        // divider between header and body
        CoziDivider(
            color = Color(titleBarColor())
        )

        // body row
        CoziRow(
            modifier = Modifier
                .scrollable(
                    state = horizontalScrollState,
                    orientation = Orientation.Horizontal,
                    enabled = isScrollEnabled.value
                )
                .verticalScroll(rightScrollState)
                .onPlaced { headerHeight.intValue = it.size.height }
                .padding(bottom = bottomPadding.floatValue.dp),
            content = { with(ThreeDayRegularContent(
                timeModifier = allDayHeight,
                gridModifier = scrollableHeight,
                bottomLazyListState = rightListState,
                titleFlow = titleFlow,
                attendeeFlow = attendeeFlow,
                isScrollingFlow = scrollInProgress,
                getRefreshCounter = refreshCounter,
                getDateFromScrollIdx = dateFromScrollIdx,
                today = today,
                getTodayIdx = todayIdx,
                getTotalDayCount = totalDayCount,
                getVisibleDayCount = visibleDayCount,
                getDay = day,
                hours = formattedHoursTmp,
                pollTwice = pollTwice,
                regularEvent = regularEvent
            )) { invoke() } }
        )

        // Keyed on a constant, so the effect starts once when the composable enters and is not
        // restarted by recomposition; it keeps the values it captured at launch.
        LaunchedEffect(true) {
            // Magnetizing runs only when the value turns false, that is, once a horizontal drag
            // has settled.
            collectRowScrolling(
                scrollInProgress,
                magnetize,
                leftListState,
                isScrollEnabled,
                scope,
                updateDateOnScroll,
                updateDropdown,
                rightListState
            )
        }

        LaunchedEffect(true) {
            // Receives the scroll state, density, the derived viewport value, the hour labels and
            // the hour cell height as a bare dp number; together these let a fraction of the day
            // be turned into a pixel offset.
            collectVerticalScrollPercent(
                percentOfDayToVerticallyScroll,
                scope,
                rightScrollState,
                currentDensity,
                scrollState,
                formattedHoursTmp,
                hourCellHeight.value
            )
        }

        LaunchedEffect(true) {
            // Passes the padding state itself, so any value the collector writes re-pads the body
            // row on the next recomposition.
            collectClosedFloatingMenu(closedFloatingMenu, bottomPadding)
        }

        LaunchedEffect(true) {
            // Passes activeDateIdx as a lambda, so the index is read when a flag arrives rather
            // than at launch; resetSkipAnimate is handed over so the collector can clear the flag.
            collectSkipAnimateScroll(
                skipAnimateScroll,
                scope,
                leftListState,
                activeDateIdx,
                rightListState,
                resetSkipAnimate
            )
        }
    }
}
