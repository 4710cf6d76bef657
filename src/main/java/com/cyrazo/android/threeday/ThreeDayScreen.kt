/*
 * Builds a three-day calendar screen: a header row of day titles and all-day items sits above an
 * hourly grid, and both are lazy day lists that scroll sideways in step. Horizontal drags over
 * either row go to one shared scrollable state, which passes each delta to both list states; the
 * grid also scrolls vertically. Hidden sample views report their measured heights through snapshot
 * flows that the two row builders read. Effects collect outside flows to snap the rows to a day
 * after a drag, jump to an active date and scroll to a fraction of the day. Another effect reports
 * the first visible day back to the caller.
 */
package com.cyrazo.android.threeday

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.rememberScrollableState
import androidx.compose.foundation.gestures.scrollable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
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
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp

import com.cyrazo.android.R
import com.cyrazo.android.compose.components.layouts.CoziRow
import com.cyrazo.android.compose.components.layouts.CoziScreen
import com.cyrazo.android.compose.components.dividers.CoziDivider
import com.cyrazo.android.threeday.components.AttendeeRow
import com.cyrazo.android.threeday.components.CoziAllDayEvent
import com.cyrazo.android.threeday.components.CoziBirthday
import com.cyrazo.android.threeday.components.CoziMeal
import com.cyrazo.android.threeday.components.CoziRegularEvent
import com.cyrazo.android.threeday.components.DayHeader
import com.cyrazo.android.threeday.data.AttendeesEntity
import com.cyrazo.android.threeday.enums.DurationType
import com.cyrazo.android.threeday.interfaces.IAllDayGridEvent
import com.cyrazo.android.threeday.interfaces.IDay
import com.cyrazo.android.threeday.interfaces.IRegularGridEvent

import java.util.Date

import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

/**
 * Data and actions come in as lambdas, State and StateFlow values. The trailing composable slots
 * have defaults built from the other parameters, so callers can pass only the data inputs and
 * flows.
 */
@Composable
fun ThreeDayScreen(
    launchIntent: (String, Long) -> Unit,
    updateDropdown: () -> Unit,
    magnetize: (LazyListState) -> Float,
    today: State<Date>,
    getTodayIdx: () -> Int,
    getVisibleDayCount: () -> Int,
    getTotalDayCount: () -> Int,
    getDateFromScrollIdx: (Int) -> Date,
    setActiveDateFromComposable: (Int) -> Unit,
    getActiveDateIdx: () -> Int,
    resetSkipAnimate: () -> Unit,
    getTitleBarColor: () -> Int,
    getBirthdayColor: (String) -> Int,
    pollTwice: (Long, Double, Double, Double, Double, Double) -> Unit,
    getDay: (Date) -> State<IDay>,
    getEventInteraction: (String, Long) -> MutableInteractionSource,
    getFormattedHours: State<List<String>>,
    getRefreshCounter: StateFlow<Int>,
    closedFloatingMenu: StateFlow<Boolean>,
    skipAnimateScroll: StateFlow<Boolean>,
    percentOfDayToVerticallyScroll: StateFlow<Double>,
    dayHeader: @Composable (index: Int) -> Unit = { index ->
        DayHeader(index, getTitleBarColor = getTitleBarColor, today = { dayHeaderDate(today, index) })
    },
    birthday: @Composable (IAllDayGridEvent, Date, Double) -> Unit = { event, currentDate, density ->
        CoziBirthday(
            nameOfEvent = event.name,
            idOfAttendee = event.id,
            colorForBirthdayBackground =
            getBirthdayColor(event.birthdayAttendee),
            launchIntent = launchIntent,
            currentDate = currentDate.time,
            density = density,
        )
    },
    meal: @Composable (IAllDayGridEvent, Date, Double) -> Unit = { event, currentDate, density ->
        CoziMeal(
            nameOfEvent = event.name,
            idOfAttendee = event.id,
            launchIntent = launchIntent,
            currentDate = currentDate.time,
            density = density,
        )
    },
    allDayEvent: @Composable (IAllDayGridEvent, Date, Double) -> Unit = { event, currentDate, density ->
        CoziAllDayEvent(
            nameOfEvent = event.name,
            idOfEvent = event.id,
            currentDate = currentDate.time,
            density = density,
            eventType = event.getEventType(currentDate),
            idxInEvent = event.getBlockIdx(currentDate),
            launchIntent = launchIntent,
            getEventInteraction = getEventInteraction
        )
    },
    spacer: @Composable (Double) -> Unit = { width -> Box(Modifier.width(width.dp)) },
    regularEvent: @Composable (IRegularGridEvent, Date) -> Unit = { event, currentDate ->
        CoziRegularEvent(
            nameOfEvent = event.nameOfEvent,
            idOfEvent = event.idOfEvent,
            currentDate = currentDate.time,
            height = event.heightDpForEvent,
            verticalOffset = event.dpVerticalOffsetForEventTopBorder,
            columnWidth = event.dpHorizontalOffsetForEvent,
            widthOfEvent = event.widthDpForEvent,
            columnCount = event.gridEventType,
            shouldTimeSpinnerBeInline = event.durationOfEventInMinutes <= 60,
            launchIntent = launchIntent
        ) {
            // Body drawn inside the event frame. The frame shows its time spinner inline only when
            // the event lasts at most 60 minutes, so a 60-minute event is inline and a 61-minute
            // one is not.
            CoziRegularEventContent(event)
        }
    }
)
{
    // Box overlaps its children, so the screen content composed after the sample views is drawn on
    // top of them.
    Box {
        val currentDensity = LocalDensity.current
        // Measured heights in dp as Double. They survive recreation through rememberSaveable and
        // stay 0.0 until the first placement.
        val eventWithTitleHeight = rememberSaveable { mutableStateOf(0.0) }
        val attendeeHeight = rememberSaveable { mutableStateOf(0.0) }
        // snapshotFlow emits the current value when collected and again each time the state
        // changes, so the rows get the height once it is measured.
        val titleFlow = snapshotFlow { eventWithTitleHeight.value }
        val attendeeFlow = snapshotFlow { attendeeHeight.value }

        // Off-screen sample views, only placed to measure their heights
        CoziAllDayEvent(
            nameOfEvent = "logicalWindow",
            eventType = DurationType.StartsAndEndsOnDate,
            idOfEvent = "",
            currentDate = 0L,
            density = 0.0,
            idxInEvent = 0,
            launchIntent = { _: String, _: Long -> },
            getEventInteraction = { _: String, _: Long -> MutableInteractionSource() },
            modifier = Modifier.onPlaced {
                // onPlaced reports pixels, so dividing by density gives dp; for example, 96 px at
                // density 2.0 gives 48.0.
                eventWithTitleHeight.value = (it.size.height / currentDensity.density).toDouble()
            }
        )

        AttendeeRow(
            attendees = AttendeesEntity(numberOfRows = 1, numberOfColumns = 1, messageType = "logicalWindow"),
            modifier = Modifier.onPlaced {
                // Same pixel-to-dp conversion for a one-row, one-column attendee sample.
                attendeeHeight.value = (it.size.height / currentDensity.density).toDouble()
            }
        )
        CoziScreen(
            useDefaultBackgroundColor = false
        ) {
            // The size of this hour-label list is used as the number of hour rows when the
            // vertical scroll target is computed.
            val twoCharIntegers = getFormattedHours.value
            val rawDimenThreeDayRowHeight = dimensionResource(id = R.dimen.three_day_row_height)
            val rawDimenSmartAddBannerHeight = dimensionResource(id = R.dimen.smart_add_banner_height)
            val rawDimenBottomBarHeight = dimensionResource(id = R.dimen.bb_height)

            // Bottom padding for the grid row: the banner height plus the bottom bar height in dp,
            // for example 48 + 56 = 104.
            val regularEventsContainerHeight =
                remember { mutableStateOf(rawDimenSmartAddBannerHeight.value + rawDimenBottomBarHeight.value) }

            // Full pixel height of the vertically scrolled content, set on placement; unlike the
            // sample heights, it is not converted to dp.
            val regHeight = rememberSaveable { mutableStateOf(0.0) }

            val coroutineScope = rememberCoroutineScope()
            // Both lists start at today's index. Each drag applies one delta to both, so starting
            // aligned keeps each header day above its grid column.
            val horizontalScrollState = rememberLazyListState(initialFirstVisibleItemIndex = getTodayIdx())
            val hourTopGridHorizontalScrollState = rememberLazyListState(initialFirstVisibleItemIndex = getTodayIdx())
            // Gates both horizontal scrollable modifiers; the snap effect turns it off while it
            // adjusts the rows.
            val isHorizontalScrollEnabled = remember { mutableStateOf(true) }

            // Horizontal drags scroll both day rows together
            val scrollableHorizontalState = rememberScrollableState { delta ->
                coroutineScope.launchRowScroll(horizontalScrollState, hourTopGridHorizontalScrollState, delta)
                // Returning the whole delta reports the entire drag as consumed, whatever the
                // lists end up moving.
                delta
            }


            // The saver stores only the pixel offset and rebuilds a ScrollState at that offset, so
            // vertical position survives recreation.
            val verticalScrollState = rememberSaveable(
                saver = Saver<ScrollState, Int>(
                    save = { it.value },
                    restore = { ScrollState(it) }
                )
            ) {
                ScrollState(0)
            }
            // The two weights add up to 1.0, so the time column and the grid split the row between
            // them. Each restore rebuilds its modifier from the constant, not from the saved
            // value.
            val timeWeight = 0.19444445f
            val timeModifier = rememberSaveable(
                saver = Saver<Modifier, Float>(
                    save = { timeWeight },
                    restore = { Modifier.weight(timeWeight) }
                )
            ) { Modifier.weight(timeWeight) }
            val gridWeight = 0.8055556f
            val gridModifier = rememberSaveable(
                saver = Saver<Modifier, Float>(
                    save = { gridWeight },
                    restore = { Modifier.weight(gridWeight) }
                )
            ) { Modifier.weight(gridWeight) }
            // Content height minus the largest scroll offset gives the visible height in pixels;
            // for example, 2400 px of content with maxValue 1600 leaves 800.
            val screenHeight =
                remember {
                    derivedStateOf { regHeight.value - verticalScrollState.maxValue }
                }


            // Only the header list's first visible index is watched; the grid list is expected to
            // match it.
            val scrollIdxFlow = snapshotFlow { horizontalScrollState.firstVisibleItemIndex }
            val isScrollingFlow = snapshotFlow { scrollableHorizontalState.isScrollInProgress }

            // The header row takes the same scrollable state as the grid, so a drag on either row
            // moves both lists.
            CoziRow(
                modifier = Modifier
                    .fillMaxWidth(1f)
                    .animateContentSize()
                    .background(colorResource(id = R.color.white), RectangleShape)
                    .scrollable(
                        state = scrollableHorizontalState,
                        orientation = Orientation.Horizontal,
                        enabled = isHorizontalScrollEnabled.value
                    )
            ) {
                RowContent(
                    timeModifier = timeModifier,
                    gridModifier = gridModifier,
                    rowState = horizontalScrollState,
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
                    spacer = spacer,
                )
            }


            CoziDivider(Color(getTitleBarColor()))


            // verticalScroll comes after scrollable, so the grid takes horizontal and vertical
            // gestures. onPlaced sits inside the scroll and measures the whole content, not the
            // viewport.
            val modifier = Modifier
                .scrollable(
                    state = scrollableHorizontalState,
                    orientation = Orientation.Horizontal,
                    enabled = isHorizontalScrollEnabled.value
                )
                .verticalScroll(verticalScrollState)
                .onPlaced {
                    regHeight.value = it.size.height.toDouble()
                }


            // The bottom padding is added inside the scrolled content, so it counts in the
            // measured height and lengthens the scroll range.
            CoziRow(
                modifier.padding(
                    0.dp,
                    0.dp,
                    0.dp,
                    regularEventsContainerHeight.value.dp
                )
            ) {
                RowContent2(
                    timeModifier = timeModifier,
                    gridModifier = gridModifier,
                    rowState = hourTopGridHorizontalScrollState,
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
                    twoDigitIntegers = twoCharIntegers,
                    pollTwice = pollTwice,
                    regularEvent = regularEvent,
                )
            }

            // Snaps the rows to a day once a horizontal scroll ends
            LaunchedEffect(true) {
                // snapshotFlow first emits the current value, false, so this snap also runs once
                // at start. magnetize's result is passed as a scroll delta to both lists while
                // horizontal gestures are off.
                isScrollingFlow.collect { isScrolling ->
                    if (!isScrolling) {
                        isHorizontalScrollEnabled.value = false
                        coroutineScope.launchRowScroll(
                            horizontalScrollState,
                            hourTopGridHorizontalScrollState,
                            magnetize(
                                horizontalScrollState
                            )
                        )
                        isHorizontalScrollEnabled.value = true
                    }
                }
            }


            LaunchedEffect(true) {
                percentOfDayToVerticallyScroll
                    .collect { percent ->
                        coroutineScope.launch {
                            // The target is the fraction times the scrollable pixel range. With 24
                            // hours, 60 dp rows, density 2.0 and an 800 px viewport, 0.5 × (2880 −
                            // 800) gives 1040.
                            verticalScrollState.scrollTo(
                                (percent
                                        * (twoCharIntegers.size * rawDimenThreeDayRowHeight.value * currentDensity.density
                                        - screenHeight.value)).toInt()
                            )
                        }
                    }
            }

            LaunchedEffect(true) {
                closedFloatingMenu.collect {
                    regularEventsContainerHeight.value = regularEventsContainerHeight.value
                }
            }

            LaunchedEffect(true) {
                skipAnimateScroll
                    .collect { skip ->
                        if (skip) {
                            coroutineScope.launch {
                                // Both lists jump without animation to the same active index.
                                // resetSkipAnimate runs only after both jumps finish, inside the
                                // same coroutine.
                                horizontalScrollState.scrollToItem(getActiveDateIdx())
                                hourTopGridHorizontalScrollState.scrollToItem(getActiveDateIdx())
                                resetSkipAnimate()
                            }
                        }
                    }
            }
            LaunchedEffect(true) {
                // snapshotFlow emits only when the index changes. The active date is set before
                // the dropdown is updated, so the update sees the new date.
                scrollIdxFlow.collect {
                    coroutineScope.launch {
                        setActiveDateFromComposable(it)
                        updateDropdown()
                    }
                }
            }
        }
    }
}
