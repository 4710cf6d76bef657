/*
 * Measures how wide the time column must be, drawing nothing, and reports the width to the caller.
 * Each event's start and end times go into a Column whose layout modifier measures it and raises a
 * saved running maximum before laying out at zero size. The callback runs during composition, so
 * it reports the maximum known at that point.
 */
package com.cyrazo.android.home.calendar.confirmation.views

import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.layout
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import com.cyrazo.android.R
import com.cyrazo.android.compose.components.texts.CoziText
import com.cyrazo.android.home.calendar.confirmation.state.DayUIState

@Composable
fun MeasureTimeColumnWidth(
    days: List<DayUIState>,
    foundLargestWidth: (Int) -> Unit,
) {
    // rememberSaveable keeps the maximum across recompositions and configuration changes. It
    // starts at 0, so an empty list reports 0, and it only grows, even if later times are shorter.
    val currentLargestWidth = rememberSaveable {
        mutableIntStateOf(0)
    }

    days.forEach { day ->
        day.events.forEach { event ->
            Column(
                // Only measures the content; it is laid out with zero size so nothing is drawn.
                Modifier.layout { measurable, constraints ->
                    val placeable = measurable.measure(constraints)
                    // Writing only on a strictly larger width avoids needless state writes when
                    // widths tie.
                    if (placeable.width > currentLargestWidth.intValue) {
                        currentLargestWidth.intValue = placeable.width
                    }
                    layout(width = 0, height = 0) {}
                }
            ) {
                CoziText(
                    text = event.startTime,
                    fontSizeRes = R.dimen.text_size_14,
                    weight = FontWeight.Bold,
                    textAlign = TextAlign.End,
                    singleLine = true
                )

                CoziText(
                    text = event.endTime,
                    fontSizeRes = R.dimen.text_size_14,
                    textAlign = TextAlign.End,
                    singleLine = true
                )
            }
        }
    }

    // This reads the state during composition, before this pass's layout measures anything; a
    // larger width found in layout changes the state and leads to a recomposition that reports it.
    foundLargestWidth(currentLargestWidth.intValue)
}
