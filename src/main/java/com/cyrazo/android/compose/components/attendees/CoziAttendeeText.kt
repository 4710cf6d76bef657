/*
 * Shows an attendee label through CoziText, falling back to the all-members string resource when
 * the given text is empty.
 */
package com.cyrazo.android.compose.components.attendees

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.cyrazo.android.R
import com.cyrazo.android.compose.components.texts.CoziText

@Composable
fun CoziAttendeeText(
    text: String,
    textSize: Int
) {
    // Only an empty string triggers the fallback; a blank name such as a single space is shown as
    // is.
    val fixedValue = if (text.isEmpty()) {
        stringResource(R.string.label_all_members)
    } else {
        text
    }
    CoziText(
        text = fixedValue,
        fontSizeRes = textSize
    )
}
