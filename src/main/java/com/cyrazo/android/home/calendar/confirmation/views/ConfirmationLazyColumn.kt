/*
 * Renders the scrolling confirmation list: a bold title with the event count, then, for each day,
 * a sticky date header followed by one item holding that day's appointment rows. A petal drawing
 * is painted behind the whole list. The list's scroll state is remembered once and read by every
 * header's draw code, so a header fills its background only when content scrolls under it. Dashed
 * dividers separate events within a day, and solid dividers separate days.
 */
package com.cyrazo.android.home.calendar.confirmation.views

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.cyrazo.android.R
import com.cyrazo.android.compose.components.dividers.CoziDivider
import com.cyrazo.android.compose.components.dividers.CoziHorizontalDashedDivider
import com.cyrazo.android.compose.components.texts.CoziText
import com.cyrazo.android.home.calendar.confirmation.state.ConfirmationScreenUIState
import com.cyrazo.android.util.scaleIntoSize

/**
 * Compared against the event count to choose the singular title over the count-formatted plural
 * one.
 */
private const val ONE_EVENT = 1

@Composable
@Suppress("LongMethod")
fun ConfirmationLazyColumn(
    uiState: ConfirmationScreenUIState,
    timeColumnWidth: Float
) {
    val mediumPadding = dimensionResource(R.dimen.dimen_size_12dp)
    val background = painterResource(R.drawable.cozi_large_top_right_petals)

    // Shared with the sticky headers' drawBehind blocks, which read the scroll position at draw
    // time.
    val lazyColumnState = rememberLazyListState()

    LazyColumn(
        modifier = Modifier.drawBehind {
            with(background) {
                // Draws the painter at its intrinsic size passed through scaleIntoSize with the
                // list's current draw size.
                draw(background.intrinsicSize.scaleIntoSize(size))
            }
        },
        state = lazyColumnState
    ) {
        item {
            // Only a count of exactly 1 gets the singular string; 0 or 2 and above use the plural
            // string with the count filled in.
            val title = if (uiState.countOfEvents == ONE_EVENT) {
                stringResource(id = R.string.onboarding_confirmation_dialog_event_title)
            } else {
                stringResource(
                    id = R.string.onboarding_confirmation_dialog_events_title,
                    uiState.countOfEvents
                )
            }
            CoziText(
                text = title,
                fontSizeRes = R.dimen.text_size_22,
                weight = FontWeight.Bold
            )
        }

        // Item indexes follow from this layout: the title is 0, day d's header is 2d+1 and its
        // events item is 2d+2. For dayIdx 2, the header is 5 and the events are 6. Header keys
        // must be unique, so two days with the same dateAsLong would clash.
        uiState.days.forEachIndexed { dayIdx, day ->
            stickyHeader(key = day.dateAsLong) {
                val stickyHeaderModifier = Modifier
                    .fillMaxWidth()
                    .drawBehind {
                        // This header is list item dayIdx * 2 + 1; once content scrolls
                        // beneath it, fill its background
                        if (lazyColumnState.firstVisibleItemIndex >= dayIdx * 2 + 1 &&
                            lazyColumnState.firstVisibleItemScrollOffset > 0
                        ) {
                            drawRect(Color.White, size = size)
                        }
                    }

                CoziText(
                    text = day.dateAsString,
                    modifier = stickyHeaderModifier.padding(
                        horizontal = mediumPadding,
                        vertical = dimensionResource(R.dimen.dimen_size_8dp)
                    ),
                    fontSizeRes = R.dimen.text_size_14,
                    weight = FontWeight.Bold
                )
            }

            // All of a day's events share one item, so they are composed together rather than one
            // by one.
            item {
                day.events.forEachIndexed { eventIdx, event ->
                    AppointmentRow(
                        event = event,
                        width = timeColumnWidth.dp,
                        availableColors = uiState.availableColors
                    )
                    // Dividers go only between events: with three events, they follow index 0 and
                    // index 1.
                    if (eventIdx < day.events.size - 1) {
                        CoziHorizontalDashedDivider(
                            color = Color.LightGray
                        )
                    }
                }

                // Every day except the last ends with a solid divider.
                if (dayIdx < uiState.days.size - 1) {
                    CoziDivider(
                        color = Color.Black
                    )
                }
            }
        }
    }
}
