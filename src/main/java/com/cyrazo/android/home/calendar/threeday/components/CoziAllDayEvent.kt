/*
 * Draws one all-day event block in the three-day calendar as a clickable box. Its corner rounding,
 * right margin and border depend on whether the event starts, ends, or both starts and ends on the
 * shown date. The caller supplies an interaction source for each item and date, and that source
 * drives both the click and a pressed background colour. Text is drawn by CoziSoftText, which
 * receives a shared state flag set to true whenever the name, id, time or block index changes.
 */
package com.cyrazo.android.home.calendar.threeday.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.layout.onPlaced
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp

import com.cyrazo.android.R
import com.cyrazo.android.compose.components.texts.CoziSoftText
import com.cyrazo.android.compose.ui.theme.DarkTeal
import com.cyrazo.android.compose.ui.theme.ThreeDayEvent
import com.cyrazo.android.compose.ui.theme.ThreeDayEventPressed
import com.cyrazo.android.home.calendar.threeday.enums.DurationType
import com.cyrazo.android.home.calendar.threeday.utility.drawAllDayEventBorder
import com.cyrazo.android.util.LogUtils

private const val LOG_TAG = "CoziAllDayEvent"

@Composable
fun CoziAllDayEvent(
    name: String,
    itemId: String,
    dateTimeInMs: Long,
    height: Double,
    dateEvent: DurationType,
    blockIdx: Int,
    launchIntent: (String, Long) -> Unit,
    interaction: (String, Long) -> MutableInteractionSource,
    modifier: Modifier = Modifier,
) {
    LogUtils.d(LOG_TAG, "all day $name with block idx $blockIdx")
    val rounded = dimensionResource(R.dimen.three_day_event_radius)
    // StartsOnDate rounds only the left corners, EndsOnDate only the right ones, and
    // StartsAndEndsOnDate all four. Any other duration type gets square corners.
    val shape = when(dateEvent) {
        DurationType.StartsOnDate -> RoundedCornerShape(topStart = rounded, bottomStart = rounded)
        DurationType.EndsOnDate -> RoundedCornerShape(topEnd = rounded, bottomEnd = rounded)
        DurationType.StartsAndEndsOnDate -> RoundedCornerShape(rounded)
        else -> RoundedCornerShape(0.dp)
    }
    val density = LocalDensity.current

    // Radius and stroke width are turned into float pixels because the border lambda draws in
    // DrawScope pixel units.
    val radius = with(density) { rounded.roundToPx() }.toFloat()
    val strokeWidth = with(density) { dimensionResource(R.dimen.three_day_event_border_width).roundToPx() }.toFloat()

    // The end margin is added only when the event ends on this date, so a block that goes on past
    // it reaches the right edge. The bottom margin always uses the right-margin dimension.
    var jobModifier = modifier
        .padding(
            end = if ((dateEvent == DurationType.StartsAndEndsOnDate) ||
                    (dateEvent == DurationType.EndsOnDate)) dimensionResource(R.dimen.three_day_event_right_margin)
                    else 0.dp,
            bottom = dimensionResource(R.dimen.three_day_event_right_margin)
        )
        .fillMaxWidth(1f)
    // A height of 0.0 means no fixed height, and the box wraps its content; for example, 24.0
    // becomes height(24.dp).
    if(height != 0.0) {
        jobModifier = jobModifier.height(height.toFloat().dp)
    }

    val interactionSource = interaction(itemId, dateTimeInMs)
    // Keyed on all three inputs, so the click lambda is rebuilt only when one of them changes.
    val onClick = remember(launchIntent, itemId, dateTimeInMs) {
        { launchIntent(itemId, dateTimeInMs) }
    }

    val interactionState =
        interaction(itemId, dateTimeInMs).collectIsPressedAsState()
    // With indication set to null below, this colour swap is the only visual feedback for a press.
    val backgroundColor = if (interactionState.value) ThreeDayEventPressed else ThreeDayEvent

    var jobBackgroundModifier = jobModifier
        .clickable(interactionSource = interactionSource, indication = null, onClick = onClick)
        .background(backgroundColor, shape)
        .drawBehind(
            remember<DrawScope.() -> Unit>(radius, strokeWidth, dateEvent) {
                { drawAllDayEventBorder(radius, strokeWidth, DarkTeal, dateEvent) }
            }
        )

    // This padding comes after the background and border, so it insets only the text and not the
    // coloured area.
    jobBackgroundModifier = jobBackgroundModifier.padding(
        start = dimensionResource(R.dimen.three_day_event_right_padding),
        top = dimensionResource(R.dimen.three_day_event_top_padding),
        end = dimensionResource(R.dimen.three_day_event_right_padding),
        bottom = dimensionResource(R.dimen.three_day_event_top_padding),
    )

    // onPlaced here only logs the measured height in pixels.
    if(height != 0.0) {
        jobBackgroundModifier =
            jobBackgroundModifier.onPlaced { layoutCoordinates ->
                LogUtils.d(LOG_TAG, "all day height is ${layoutCoordinates.size.height}")
            }
    }

    Box(modifier = jobBackgroundModifier, contentAlignment = Alignment.CenterStart) {
        // These remembered copies hold the inputs from the last composition. Any mismatch below
        // sets resizeText and updates the stored copy.
        val resizeText = remember { mutableStateOf(true) }
        val textRecomposition = remember { mutableStateOf(true) }
        val nameState = remember { mutableStateOf(name) }
        val idState = remember { mutableStateOf(itemId) }
        val timeInMsState = remember { mutableStateOf(dateTimeInMs) }
        val blockIndex = remember { mutableStateOf(blockIdx) }
        if(blockIndex.value != blockIdx) {
            resizeText.value = true
            blockIndex.value = blockIdx
        }
        if(nameState.value != name) {
            resizeText.value = true
            nameState.value = name
        }
        if(idState.value != itemId) {
            resizeText.value = true
            idState.value = itemId
        }
        if(timeInMsState.value != dateTimeInMs) {
            resizeText.value = true
            timeInMsState.value = dateTimeInMs
        }
        // Example: if name changes from "Trip" to "Trip home", nameState differs, so
        // textRecomposition becomes true and resizeText is cleared.
        if(resizeText.value) {
            textRecomposition.value = true
            resizeText.value = false
        }
        CoziSoftText(
            text = name,
            blockIndex = blockIdx,
            soleShrinkAndGrowFont =
            R.dimen.three_day_event_title_font,
            weight = 500,
            modifier = Modifier.fillMaxWidth(1f),
            shrinkAndGrowFont = R.dimen.three_day_event_title_max_font,
            triggerRecomposition = textRecomposition
        )
    }
}
