/*
 * Measures one calendar day's layout and reports it through poll. Title and attendee text heights
 * arrive as flows and are kept in saved state. The row heights and end padding come from dimension
 * resources. Poll runs each time scrolling stops and on each refresh emission, so it can see
 * whichever heights have arrived so far. All four effects are keyed on a constant, so each starts
 * once and keeps collecting while this composable stays in composition.
 */
package com.cyrazo.android.home.calendar.threeday.components

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.dimensionResource
import com.cyrazo.android.R
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest

@Composable
fun CoziPollDay(
    titleFlow: Flow<Double>,
    attendeeFlow: Flow<Double>,
    dateTimeInMs: Long,
    isScrollingFlow: Flow<Boolean>,
    refreshFlow: Flow<Int>,
    lazyListState: LazyListState,
    getVisibleDayCount: () -> Int,
    poll: (Long, Double, Double, Double, Double, Double) -> Unit
) {

    val rowHeight = dimensionResource(R.dimen.three_day_row_height)
    val attendeeRowHeight = dimensionResource(R.dimen.three_day_event_attendee_row_height)
    val eventEndPadding = dimensionResource(R.dimen.three_day_event_right_padding)
    val density = LocalDensity.current

    // Starts at 0.0, so a poll that runs before titleFlow first emits passes a title height of
    // 0.0.
    val titleHeight = rememberSaveable { mutableStateOf(0.0) }
    LaunchedEffect(true) {
        titleFlow.collectLatest {
            titleHeight.value = it
        }
    }

    val attendeeTextHeight = rememberSaveable { mutableStateOf(0.0) }
    LaunchedEffect(true) {
        attendeeFlow.collectLatest {
            attendeeTextHeight.value = it
        }
    }

    // Only a false emission triggers poll; true is ignored.
    LaunchedEffect(true) {
        isScrollingFlow.collectLatest { scrolling ->
            if (!scrolling) {
                // Width turns viewport pixels into dp and shares them among the visible days: for
                // example, 1080 px at density 2.75 is about 392.7 dp, which over 3 days is 130.9,
                // minus an 8 dp end padding gives 122.9.
                poll(
                    dateTimeInMs,
                    rowHeight.value.toDouble(),
                    (lazyListState.layoutInfo.viewportSize.width * 1.0 / density.density / getVisibleDayCount() - eventEndPadding.value),
                    titleHeight.value,
                    attendeeRowHeight.value.toDouble(),
                    attendeeTextHeight.value)
            }
        }
    }

    // Polls on every refresh emission, whatever its Int value, without checking whether the list
    // is scrolling.
    LaunchedEffect(true) {
        refreshFlow.collectLatest {
            poll(
                dateTimeInMs,
                rowHeight.value.toDouble(),
                (lazyListState.layoutInfo.viewportSize.width * 1.0 / density.density / getVisibleDayCount() - eventEndPadding.value),
                titleHeight.value,
                attendeeRowHeight.value.toDouble(),
                attendeeTextHeight.value)
        }
    }
}
