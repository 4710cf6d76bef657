/*
 * Collects measured title and attendee text heights into saved state, then calls poll with the
 * day's timestamp and layout sizes whenever scrolling stops or a refresh arrives. Every effect is
 * keyed on a constant, so each starts once and keeps the values captured at first composition.
 */
package com.cyrazo.android.home.calendar.threeday.views

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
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
  val hourHeight = dimensionResource(R.dimen.three_day_row_height)
  val dotHeight = dimensionResource(R.dimen.three_day_event_attendee_row_height)
  val groupPadding = dimensionResource(id = R.dimen.three_day_event_right_padding)
  val density = LocalDensity.current

  // Starts at 0.0, so a poll before the first emission passes zero heights.
  val titleHeight = rememberSaveable {
    mutableStateOf(0.0)
  }
  val attendeeTextHeight = rememberSaveable {
    mutableStateOf(0.0)
  }
  LaunchedEffect(true) {
    titleFlow.collectLatest {
      titleHeight.value = it
    }
  }
  LaunchedEffect(true) {
    attendeeFlow.collectLatest {
      attendeeTextHeight.value = it
    }
  }

  //Polls each time the scrolling state reports that scrolling has stopped
  LaunchedEffect(true) {
    isScrollingFlow.collectLatest {
      if(!it) {
        // Day width in dp is the viewport width in pixels divided by density and the visible day
        // count, minus padding; for example, 1080px at density 3 over 3 days gives 120dp minus
        // padding.
        poll(
          dateTimeInMs,
          hourHeight.value.toDouble(),
          lazyListState.layoutInfo.viewportSize.width * 1.0 / density.density / getVisibleDayCount() - groupPadding.value.toDouble(),
          titleHeight.value,
          dotHeight.value.toDouble(),
          attendeeTextHeight.value
        )
      }
    }
  }

  //Polls on every refresh emission, regardless of the scrolling state
  LaunchedEffect(true) {
    // Any emission triggers a poll, even one repeating the previous value.
    refreshFlow.collectLatest {
      poll(
        dateTimeInMs,
        hourHeight.value.toDouble(),
        lazyListState.layoutInfo.viewportSize.width * 1.0 / density.density / getVisibleDayCount() - groupPadding.value.toDouble(),
        titleHeight.value,
        dotHeight.value.toDouble(),
        attendeeTextHeight.value
      )
    }
  }
}
