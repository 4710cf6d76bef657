package com.cyrazo.android.home.calendar.threeday.views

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
import com.cyrazo.data.util.LogUtils

private const val LOG_TAG = "CoziAllDayEvent"

@Composable
fun CoziAllDayEvent(
    name: String,
    itemId: String,
    instant: Long,
    height: Double,
    dateEvent: DurationType,
    blockIndex: Int,
    launchIntent: (String, Long) -> Unit,
    interaction: (String, Long) -> MutableInteractionSource,
    modifier: Modifier = Modifier
) {
    LogUtils.d(LOG_TAG, "all day $name with block idx $blockIndex")

    // Rounded corners go only on the sides where the event starts or ends within this date; a
    // middle day of a multi-day event gets square corners.
    val shape = when (dateEvent) {
        DurationType.StartsAndEndsOnDate ->
            RoundedCornerShape(dimensionResource(id = R.dimen.three_day_event_radius))

        DurationType.StartsOnDate ->
            RoundedCornerShape(
                topStart = dimensionResource(id = R.dimen.three_day_event_radius),
                bottomStart = dimensionResource(id = R.dimen.three_day_event_radius)
            )

        DurationType.EndsOnDate ->
            RoundedCornerShape(
                topEnd = dimensionResource(id = R.dimen.three_day_event_radius),
                bottomEnd = dimensionResource(id = R.dimen.three_day_event_radius)
            )

        else ->
            RoundedCornerShape(0.dp)
    }

    val borderWidth: Float
    val radius: Float
    // The border width and radius are rounded to whole pixels so that the drawn border lines up
    // with pixel edges.
    with(LocalDensity.current) {
        borderWidth =
            dimensionResource(id = R.dimen.three_day_event_border_width).roundToPx().toFloat()
        radius = dimensionResource(id = R.dimen.three_day_event_radius).roundToPx().toFloat()
    }

    // Order matters: the outer padding sits outside the clickable and background area, and the
    // inner padding insets only the text.
    Box(modifier = modifier
        .padding(
            end = when (dateEvent) {
                // Right-hand spacing is kept only when the event ends on this date, so consecutive
                // days of one event join without a gap.
                DurationType.StartsAndEndsOnDate, DurationType.EndsOnDate ->
                    dimensionResource(id = R.dimen.three_day_event_right_margin)

                else -> 0.dp
            },
            bottom = dimensionResource(id = R.dimen.three_day_event_right_margin),
        )

        .run {
            this.fillMaxWidth(1f)
        }
        .run {
            // a zero height leaves the height unconstrained
            if (height != 0.0) this.height(height.dp) else this
        }

        .clickable(
            indication = null,
            interactionSource = interaction(itemId, instant),
            onClick = { launchIntent(itemId, instant) }
        )
        .background(
            if (interaction(itemId, instant).collectIsPressedAsState().value) ThreeDayEventPressed else ThreeDayEvent,
            shape
        )
        .drawBehind { drawAllDayEventBorder(radius, borderWidth, DarkTeal, dateEvent) }
        .padding(
            start = dimensionResource(id = R.dimen.three_day_event_right_padding),
            top = dimensionResource(id = R.dimen.three_day_event_top_padding),
            end = dimensionResource(id = R.dimen.three_day_event_right_padding),
            bottom = dimensionResource(id = R.dimen.three_day_event_top_padding)
        )
        .run {
            // log the placed height
            if (height != 0.0)
                // onPlaced reports the laid-out size, which includes the inner padding.
                this.onPlaced {
                    LogUtils.d(LOG_TAG, "all day height is ${it.size.height}")
                } else {
                this
            }
        }, contentAlignment = Alignment.CenterStart
    ) {
        // The remembered copies of name, itemId, instant and blockIndex detect when this slot is
        // reused for different content; any change re-arms the initial pass.
        val initial = remember { mutableStateOf(true) }
        val success = remember { mutableStateOf(true) }
        val nameState = remember { mutableStateOf(name) }
        val itemIdState = remember { mutableStateOf(itemId) }
        val instantState = remember { mutableStateOf(instant) }
        val blockIndexState = remember { mutableStateOf(blockIndex) }

        if (blockIndexState.value != blockIndex) {
            initial.value = true
            blockIndexState.value = blockIndex
        }

        if (nameState.value != name) {
            initial.value = true
            nameState.value = name
        }

        if (itemIdState.value != itemId) {
            initial.value = true
            itemIdState.value = itemId
        }

        if (instantState.value != instant) {
            initial.value = true
            instantState.value = instant
        }

        // On the first composition, or after any tracked input changes, success is reset to true
        // before CoziSoftText reads it, so a fresh fit attempt starts from the default state.
        if (initial.value) {
            success.value = true
            initial.value = false
        }

        // success is passed as state, so CoziSoftText can change it, and a change recomposes this
        // box without resetting it unless an input changes.
        CoziSoftText(
            name,
            blockIndex,
            R.dimen.three_day_event_title_font,
            500,
            Modifier.fillMaxWidth(1f),
            R.dimen.three_day_event_title_max_font,
            success
        )
    }
}
