/*
 * Builds the three-day calendar by gathering callbacks and values from the fragment's viewModel
 * and activityViewModel and passing them to ThreeDayScreen. Each entry is created with remember on
 * the first composition and reused afterwards. Values that must stay current are wrapped in
 * lambdas that read the view model on every call. Event clicks open EditCalendarItemActivity,
 * visible-range changes go to a CalendarActivity host, and active-date changes go to both view
 * models.
 */
package com.cyrazo.android.home.calendar.threeday

import android.content.Intent
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.cyrazo.android.home.calendar.CalendarActivity
import com.cyrazo.android.home.calendar.EditCalendarItemActivity
import com.cyrazo.data.model.CalendarItem
import com.cyrazo.data.model.Day
import java.util.Date

/**
 * Compose content of the three-day calendar, wiring [ThreeDayScreen] to the fragment's view models.
 */
internal class ThreeDayContent(private val fragment: ThreeDayFragment) {
    @Composable
    fun Content() {
        // Kept in remembered state so ThreeDayScreen gets the same callback instance across
        // recompositions.
        val onEventClick: MutableState<(String, Long) -> Unit> = remember {
            mutableStateOf({ id: String, time: Long ->
                val intent = Intent(fragment.activity, EditCalendarItemActivity::class.java)
                // The event id and its day are passed under the class names of CalendarItem and
                // Day as extra keys, so EditCalendarItemActivity must read them with the same keys.
                intent.putExtra(CalendarItem::class.java.name, id)
                // time is taken as milliseconds since the epoch, the unit the Date constructor
                // expects.
                intent.putExtra(Day::class.java.name, Date(time))
                fragment.startActivity(intent)
            })
        }
        val onMonthDisplay: MutableState<() -> Unit> = remember {
            mutableStateOf({
                val activity = fragment.activity
                // When fragment.activity is null or another kind of host, the callback does
                // nothing. Otherwise it reads the first and last visible dates at the moment it is
                // called.
                if (activity is CalendarActivity) {
                    activity.updateMonthDisplay(
                        fragment.viewModel.firstVisibleDate,
                        fragment.viewModel.lastVisibleDate
                    )
                }
            })
        }
        val magnetize: MutableState<(LazyListState) -> Float> = remember {
            // Method references bind to the viewModel instance read at first composition.
            mutableStateOf(fragment.viewModel::magnetize)
        }
        // Read only once, so unlike todayIdx below, this value is not refreshed while the
        // composition stays alive.
        val today = remember {
            fragment.viewModel.today
        }
        // Wrapping the property read in a lambda keeps the callback stable, while each call
        // returns the view model's current value.
        val todayIdx: MutableState<() -> Int> = remember {
            mutableStateOf({ fragment.viewModel.todayIdx })
        }
        val visibleDayCount: MutableState<() -> Int> = remember {
            mutableStateOf({ fragment.viewModel.visibleDayCount })
        }
        val totalDayCount: MutableState<() -> Int> = remember {
            mutableStateOf({ fragment.viewModel.totalDayCount })
        }
        val dateFromScrollIdx: MutableState<(Int) -> Date> = remember {
            mutableStateOf(fragment.viewModel::getDateFromScrollIdx)
        }
        val activeDateIdx: MutableState<() -> Int> = remember {
            mutableStateOf({ fragment.viewModel.activeDateIdx })
        }
        val resetSkipAnimate: MutableState<() -> Unit> = remember {
            mutableStateOf(fragment.viewModel::resetSkipAnimate)
        }
        val titleBarColor: MutableState<() -> Int> = remember {
            mutableStateOf({ fragment.viewModel.titleBarColor })
        }
        val birthdayColor = remember {
            mutableStateOf(fragment.viewModel::getBirthdayColor)
        }
        val pollTwice = remember {
            mutableStateOf(fragment.viewModel::updateDataOnWindow)
        }
        val getDay = remember {
            mutableStateOf(fragment.viewModel::getDay)
        }
        val eventInteraction: MutableState<(String, Long) -> MutableInteractionSource> = remember {
            mutableStateOf(
                fragment.viewModel::getEventInteraction
            )
        }
        // These objects are passed as they are and remembered once, so ThreeDayScreen gets the
        // same instance on every recomposition.
        val refreshCtr = remember {
            fragment.viewModel.refreshCtr
        }
        val closeFloatingMenu = remember {
            fragment.viewModel.closedFloatingMenu
        }
        val skipAnimateScroll = remember {
            fragment.viewModel.skipAnimateScroll
        }
        val verticalScroll = remember {
            fragment.viewModel.percentOfDayToVerticallyScroll
        }
        val hourForamt = remember {
            fragment.viewModel.currentHourFormats
        }
        // Arguments are positional and several share the type () -> Int, so a swapped order would
        // still compile.
        ThreeDayScreen(
            onEventClick.value,
            onMonthDisplay.value,
            magnetize.value,
            today,
            todayIdx.value,
            visibleDayCount.value,
            totalDayCount.value,
            dateFromScrollIdx.value,
            { idx ->
                fragment.activityViewModel.updateActiveDate(fragment.viewModel.getDateFromScrollIdx(idx))
                // The raw scroll index goes to the fragment's viewModel after activityViewModel
                // has received the date converted from that same index. This lambda is not
                // remembered, so a new one is built on every recomposition.
                fragment.viewModel.setActiveDateFromComposable(idx)
            },
            activeDateIdx.value,
            resetSkipAnimate.value,
            titleBarColor.value,
            birthdayColor.value,
            pollTwice.value,
            getDay.value,
            eventInteraction.value,
            hourForamt,
            refreshCtr,
            closeFloatingMenu,
            skipAnimateScroll,
            verticalScroll
        )
    }
}
