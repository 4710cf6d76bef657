/*
 * Builds the three-day calendar screen. Every lookup and callback comes in as a parameter and is
 * passed to ThreeDayScreenColumnContent, while default slot lambdas decide how day headers,
 * birthdays, meals, all-day events, dividers and timed events are drawn. Before the grid, a sample
 * all-day event and a sample attendee row are laid out so their placed heights can be measured.
 * Those heights are stored in saved double states and reach the grid as flows, so the caller never
 * has to supply them.
 */
package com.cyrazo.android.home.calendar.threeday

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableDoubleStateOf
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onPlaced
import androidx.compose.ui.platform.LocalDensity

import com.cyrazo.android.compose.components.layouts.CoziScreen
import com.cyrazo.android.home.calendar.threeday.data.AttendeesEntity
import com.cyrazo.android.home.calendar.threeday.enums.DurationType
import com.cyrazo.android.home.calendar.threeday.interfaces.IAllDayGridEvent
import com.cyrazo.android.home.calendar.threeday.interfaces.IDay
import com.cyrazo.android.home.calendar.threeday.interfaces.IRegularGridEvent
import com.cyrazo.android.home.calendar.threeday.views.CoziAllDayEvent
import com.cyrazo.android.home.calendar.threeday.views.CoziBirthday
import com.cyrazo.android.home.calendar.threeday.views.CoziMeal
import com.cyrazo.android.home.calendar.threeday.views.CoziRegularEvent
import com.cyrazo.android.home.calendar.threeday.views.DayHeader
import com.cyrazo.android.home.calendar.threeday.views.ThreeDayAttendeeRow
import com.cyrazo.data.util.DateFormats
import com.cyrazo.data.util.DateUtils

import java.util.Date

import kotlinx.coroutines.flow.StateFlow

/**
 * Each slot parameter can be overridden. The defaults forward the item's fields, plus the
 * launchIntent and getEventInteraction callbacks, to the matching view. The default dayHeader
 * labels column idx with today plus idx days, and throws if the formatter returns null because of
 * the !!. The default regularEvent marks an event as short when it lasts 60 minutes or less, so 60
 * gives true and 61 gives false. The default divider draws nothing.
 */
@Composable
fun ThreeDayScreen(
    launchIntent: (String, Long) -> Unit,
    updateDropdown: () -> Unit,
    magnetize: (lazyListState: LazyListState) -> Float,
    today: State<Date>,
    getTodayIdx: () -> Int,
    getVisibleDayCount: () -> Int,
    getTotalDayCount: () -> Int,
    getDateFromScrollIdx: (idx: Int) -> Date,
    updateDateOnScroll: (newActiveDateIdx: Int) -> Unit,
    getActiveDateIdx: () -> Int,
    resetSkipAnimate: () -> Unit,
    getTitleBarColor: () -> Int,
    getBirthdayColor: (attendee: String) -> Int,
    pollTwice: (Long, Double, Double, Double, Double, Double) -> Unit,
    getDay: (date: Date) -> State<IDay>,
    getEventInteraction: (id: String, time: Long) -> MutableInteractionSource,
    getFormattedHours: State<List<String>>,
    getRefreshCounter: StateFlow<Int>,
    closedFloatingMenu: StateFlow<Boolean>,
    skipAnimateScroll: StateFlow<Boolean>,
    percentOfDayToVerticallyScroll: StateFlow<Double>,

    dayHeader: @Composable (idx: Int) -> Unit = { idx ->
                    DayHeader(idx, getTitleBarColor) { DateFormats.getShorterDayOfWeekWithNumber(
                        DateUtils.getDatePlusDays(today.value, idx))!! }
                },

    birthday: @Composable (
        item: IAllDayGridEvent,
        date: Date,
        eventBorderHeightDp: Double,
    ) -> Unit = { it, date, eventBorderHeightDp ->
        CoziBirthday(
            it.name,
            it.id,
            getBirthdayColor(it.birthdayAttendee),
            launchIntent,
            date.time,
            eventBorderHeightDp
        )
    },

    meal: @Composable (
        item: IAllDayGridEvent,
        date: Date,
        eventBorderHeightDp: Double,
    ) -> Unit = { it, date, eventBorderHeightDp ->
        CoziMeal(
            it.name,
            it.id,
            launchIntent,
            date.time,
            eventBorderHeightDp
        )
    },

    allDayEvent: @Composable (
        item: IAllDayGridEvent,
        date: Date,
        eventBorderHeightDp: Double,
    ) -> Unit = { it, date, eventBorderHeightDp ->
        CoziAllDayEvent(
            it.name,
            it.id,
            date.time,
            eventBorderHeightDp,
            it.getEventType(date),
            it.getBlockIdx(date),
            launchIntent,
            getEventInteraction
        )
    },

    divider: @Composable (
        height: Double,
    ) -> Unit = { _ -> },

    regularEvent: @Composable (
        item: IRegularGridEvent,
        date: Date,
    ) -> Unit = { it, date ->
        CoziRegularEvent(
            it.nameOfEvent,
            it.idOfEvent,
            date.time,
            it.heightDpForEvent,
            it.dpVerticalOffsetForEventTopBorder,
            it.dpHorizontalOffsetForEvent,
            it.widthDpForEvent,
            it.gridEventType,
            it.durationOfEventInMinutes <= (60).toLong(),
            launchIntent,
            ThreeDayEventAttendees(it)
        )
    }
) {

    // Top-start alignment stacks the two measuring templates and the grid at the same origin.
    // CoziScreen is the last child, so it is drawn above them.
    Box(contentAlignment = Alignment.TopStart) {
        // Density is read once here, so both onPlaced callbacks convert pixels to dp with the same
        // factor.
        val density = LocalDensity.current

        // Heights (in dp) of a template all-day event and attendee row, measured once they are placed
        val eventHeightDp = rememberSaveable { mutableDoubleStateOf(0.0) }
        // Both heights start at 0.0 and stay zero until the first placement. rememberSaveable
        // keeps the last measurement when saved state is restored.
        val attendeeHeightDp = rememberSaveable { mutableDoubleStateOf(0.0) }

        // snapshotFlow turns each state into a flow that emits the current height and then each
        // changed value. This is how the column content receives the measured sizes as titleFlow
        // and attendeeFlow.
        val logicalEventHeight = snapshotFlow { eventHeightDp.doubleValue }
        val logicalAttendeeHeight = snapshotFlow { attendeeHeightDp.doubleValue }

        // This sample all-day event exists only so its height can be measured. It has placeholder
        // text, an empty id, zero time and block index, a launch callback that does nothing, and a
        // fresh interaction source.
        CoziAllDayEvent(
            "logicalWindow",
            "",
            0L,
            0.0,
            DurationType.StartsAndEndsOnDate,
            0,
            { _, _ -> },
            { _, _ -> MutableInteractionSource() },
            Modifier.onPlaced {
                // Int pixels divided by the Float density give a Float, so there is no integer
                // truncation. For example, 120 px at density 2.0 stores 60.0 dp.
                eventHeightDp.doubleValue = (it.size.height / density.density).toDouble()
            }
        )

        // This sample attendee row is measured the same way as the event. It is built with both
        // counts set to 1 and a placeholder name.
        ThreeDayAttendeeRow(
            AttendeesEntity(mCountForSort = 1, mCountForRender = 1, mAttendeeName = "logicalWindow"),
            Modifier.onPlaced {
                // This uses the same pixel-to-dp conversion as the event height. A changed value
                // here makes attendeeFlow emit.
                attendeeHeightDp.doubleValue = (it.size.height / density.density).toDouble()
            }
        )

        CoziScreen(false) {
            // All callbacks and flows pass through unchanged, except that divider is passed as
            // spacer and the two measured heights arrive as flows. The returned content is invoked
            // immediately with the CoziScreen receiver.
            ThreeDayScreenColumnContent(
                activeDateIdx = getActiveDateIdx,
                formattedHours = getFormattedHours,
                titleBarColor = getTitleBarColor,
                todayIdx = getTodayIdx,
                visibleDayCount = getVisibleDayCount,
                totalDayCount = getTotalDayCount,
                dateFromScrollIdx = getDateFromScrollIdx,
                updateDateOnScroll = updateDateOnScroll,
                magnetize = magnetize,
                titleFlow = logicalEventHeight,
                attendeeFlow = logicalAttendeeHeight,
                updateDropdown = updateDropdown,
                percentOfDayToVerticallyScroll = percentOfDayToVerticallyScroll,
                currentDensity = density,
                day = getDay,
                dayHeader = dayHeader,
                allDayEvent = allDayEvent,
                meal = meal,
                spacer = divider,
                birthday = birthday,
                regularEvent = regularEvent,
                today = today,
                refreshCounter = getRefreshCounter,
                skipAnimateScroll = skipAnimateScroll,
                closedFloatingMenu = closedFloatingMenu,
                resetSkipAnimate = resetSkipAnimate,
                pollTwice = pollTwice
            ).invoke(this)
        }

    }
}
