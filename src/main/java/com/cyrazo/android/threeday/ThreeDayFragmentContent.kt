/*
 * Builds the three-day calendar screen by handing the fragment's view model callbacks and state
 * into ThreeDayScreen. Each callback is wrapped in remember { mutableStateOf(...) }, so the
 * instance made on first composition is passed again on every recomposition. State properties are
 * remembered directly, so the object each one refers to on first composition is kept. Two local
 * callbacks link the screen back to Android: one opens an item's detail activity, the other
 * reports the visible date range to the host activity.
 */
package com.cyrazo.android.threeday

import android.content.Intent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.cyrazo.android.activity.ViewCalendarItem
import com.cyrazo.android.activity.ViewCalendarItemList
import com.cyrazo.data.model.CalendarItem
import com.cyrazo.data.model.Day
import java.util.Date

class ThreeDayFragmentContent(private val fragment: ThreeDayFragment) {

    @Composable
    fun Content() {

        // Tapping an item opens ViewCalendarItem for that item id, with the tapped time in epoch
        // milliseconds turned into a Date.
        val onPress = remember {
            mutableStateOf<(String, Long) -> Unit>({ itemId, time ->
                val intent =
                    Intent(fragment.activity, ViewCalendarItem::class.java).also {
                        // Extras are keyed by the fully qualified class names, so the receiving
                        // activity must read them with the same keys.
                        it.putExtra(CalendarItem::class.java.name, itemId)
                        it.putExtra(Day::class.java.name, Date(time))
                    }

                fragment.startActivity(intent)
            })
        }

        // The safe cast makes this a no-op when the host activity is not a ViewCalendarItemList.
        val updateDropdown = remember {
            // The visible dates are read each time the lambda runs, not when it is remembered, so
            // the host sees the current range.
            mutableStateOf<() -> Unit>({
                (fragment.activity as? ViewCalendarItemList)?.updateMonthDisplay(
                    fragment.viewModel.firstVisibleDate,
                    fragment.viewModel.lastVisibleDate
                )
            })
        }

        // View model callbacks are remembered once so recompositions keep the same instances
        val magnetize = remember { mutableStateOf(fragment.viewModel::magnetize) }
        // Only the reference read on first composition is kept, and later reassignments of the
        // view model property are not seen here.
        val today = remember { fragment.viewModel.today }
        val getTodayIdx = remember { mutableStateOf(fragment.viewModel::getTodayIdx) }
        val getVisibleDayCount = remember { mutableStateOf(fragment.viewModel::getVisibleDayCount) }
        val getTotalDayCount = remember { mutableStateOf(fragment.viewModel::getTotalDayCount) }
        val getDateFromScrollIdx = remember { mutableStateOf(fragment.viewModel::getDateFromScrollIdx) }
        val setActiveDateFromComposable =
            remember { mutableStateOf(fragment.viewModel::setActiveDateFromComposable) }
        val getActiveDateIdx = remember { mutableStateOf(fragment.viewModel::getActiveDateIdx) }
        val resetSkipAnimate = remember { mutableStateOf(fragment.viewModel::resetSkipAnimate) }
        val getTitleBarColor = remember { mutableStateOf(fragment.viewModel::getTitleBarColor) }
        val getBirthdayColor = remember { mutableStateOf(fragment.viewModel::getBirthdayColor) }
        val pollTwice = remember { mutableStateOf(fragment.viewModel::updateDataOnWindow) }
        val getDay = remember { mutableStateOf(fragment.viewModel::getDay) }
        val getEventInteraction = remember { mutableStateOf(fragment.viewModel::getEventInteraction) }
        // These keep the property objects themselves rather than copies of their current values,
        // so the screen reads from the same objects the view model holds.
        val updateTmp = remember { fragment.viewModel.refreshCtr }
        val closingFloatingMenu = remember { fragment.viewModel.closedFloatingMenu }
        val skipAnimate = remember { fragment.viewModel.skipAnimateScroll }
        val percentageOfDay = remember { fragment.viewModel.percentOfDayToVerticallyScroll }
        val arrows =
            remember { fragment.viewModel.currentHourFormats }

        // The holders are never reassigned here, so each .value stays the function reference
        // captured on first composition.
        ThreeDayScreen(
            onPress = onPress.value,
            updateDropDown = updateDropdown.value,
            magnetize = magnetize.value,
            today = today,
            getTodayIdx = getTodayIdx.value,
            getVisibleDayCount = getVisibleDayCount.value,
            getTotalDayCount = getTotalDayCount.value,
            getDateFromScrollIdx = getDateFromScrollIdx.value,
            setActiveDate = setActiveDateFromComposable.value,
            getActiveDateIdx = getActiveDateIdx.value,
            resetSkipAnimate = resetSkipAnimate.value,
            getTitleBarColor = getTitleBarColor.value,
            getBirthdayColor = getBirthdayColor.value,
            updateDataOnWindow = pollTwice.value,
            getDay = getDay.value,
            getEventInteraction = getEventInteraction.value,
            currentHourFormats = arrows,
            updateTmp = updateTmp,
            closingFloatingMenu = closingFloatingMenu,
            skipAnimateDuringScroll = skipAnimate,
            percentageOfDayToVerticallyScroll = percentageOfDay
        )
    }
}
