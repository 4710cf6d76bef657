/*
 * Keeps composable lambdas in var fields of two singleton objects, where code holding the matching
 * receiver scope can invoke them. The header draws a bold title over a smaller dark-gray
 * description, both taken from string resources. The check mark draws a vector drawable.
 */
package com.cyrazo.android.onboarding.accountholder.events.views

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.cyrazo.android.R
import com.cyrazo.android.compose.components.texts.CoziText

/**
 * header takes a LazyItemScope receiver, so it can only be called inside a lazy list item.
 */
object ComposableSingletonsOnboardingEventsScreen {
    // Header and description shown at the top of the events list.
    internal var header: @Composable LazyItemScope.() -> Unit = {
        CoziText(
            modifier = Modifier.padding(top = 12.dp),
            text = stringResource(R.string.onboarding_events_header),
            fontSizeRes = R.dimen.text_size_22,
            weight = FontWeight.Bold
        )
        CoziText(
            text = stringResource(R.string.onboarding_events_header_description),
            fontSizeRes = R.dimen.text_size_13,
            color = Color.DarkGray
        )
    }
}

/**
 * greenCheck needs a ColumnScope receiver. Its null content description leaves the image out of
 * accessibility announcements.
 */
object ComposableSingletonsOnboardingAttendeesView {
    // Green check mark shown inside the attendee animation.
    internal var greenCheck: @Composable ColumnScope.() -> Unit = {
        Image(
            imageVector = ImageVector.vectorResource(R.drawable.green_check),
            contentDescription = null
        )
    }
}
