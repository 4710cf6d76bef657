/*
 * Draws a filled circle in the given packed ARGB color, sized by a dimension resource, with a
 * preview that renders one sample.
 */
package com.cyrazo.android.compose.components.attendees

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.tooling.preview.Preview
import com.cyrazo.android.R

@Composable
fun CoziAttendee(
    modifier: Modifier = Modifier,
    color: Int
) {
    // Clip comes before background so the fill is painted only inside the circle; swapping them
    // would fill the whole square box.
    Box(
        modifier = modifier
            .size(dimensionResource(R.dimen.smart_add_confirmation_attendee))
            .clip(shape = CircleShape)
            .background(color = Color(color))
    )
}

@Preview
@Composable
fun CoziAttendeePreview() {
    CoziAttendee(color = 0xFFFF963B.toInt())
}
