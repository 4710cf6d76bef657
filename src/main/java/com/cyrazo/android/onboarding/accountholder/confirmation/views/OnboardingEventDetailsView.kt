/*
 * Renders a read-only summary of an event created during onboarding, reading everything from the
 * ConfirmationState passed in and holding no state of its own. The confirmation record supplies
 * the event name, attendees, start and end times, recurrence and reminder. availableColors turns
 * each attendee's stored color index into a display color. The sections are stacked top to bottom
 * in a fixed order: title, event-name line, attendees, times, recurrence, reminder.
 */
package com.cyrazo.android.onboarding.accountholder.confirmation.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.cyrazo.android.R
import com.cyrazo.android.compose.components.attendees.CoziAttendee
import com.cyrazo.android.compose.components.layouts.CoziRow
import com.cyrazo.android.compose.components.texts.CoziBoldAnnotatedText
import com.cyrazo.android.compose.components.texts.CoziText
import com.cyrazo.android.onboarding.accountholder.confirmation.ConfirmationState
import com.cyrazo.android.onboarding.accountholder.events.enums.DurationType
import com.cyrazo.android.onboarding.accountholder.shared.state.getColorIntOrDefault
import com.cyrazo.data.model.calendar.enums.RecurrenceType

/**
 * Stateless composable, so it recomposes whenever the caller passes a new ConfirmationState.
 */
@Suppress("LongMethod", "UseComposableForMainContent")
@Composable
internal fun OnboardingEventDetailsView(
    confirmationState: ConfirmationState,
) {
    // Outer column puts a fixed 12.dp between sections and pads the whole summary by the shared
    // padding dimension.
    Column(
        verticalArrangement = Arrangement.spacedBy(
            space = 12.dp,
        ),
        horizontalAlignment = Alignment.Start,
        modifier = Modifier
            .padding(
                dimensionResource(R.dimen.padding),
            )
    ) {
        CoziText(
            text = stringResource(id = R.string.onboarding_confirmation_title),
            fontSizeRes = R.dimen.text_size_28,
            weight = FontWeight.Bold,
        )
        val addedString = stringResource(id = R.string.onboarding_confirmation_added)
        // One gap value is shared by the attendees, repeats and reminders rows, so the space
        // between each grey label and its value is the same in all three.
        val gap: Dp = dimensionResource(R.dimen.dimen_size_15dp)
        // Only the event name is bold; a plain space and the localized added text follow, so an
        // event named "Dinner" shows "Dinner" in bold followed by that text.
        val builtString = buildAnnotatedString {
            withStyle(style = SpanStyle(fontWeight = FontWeight.Bold)) {
                append(confirmationState.confirmation.eventName)
            }
            append(" ")
            append(addedString)
        }

        CoziBoldAnnotatedText(
            text = builtString,
            fontSizeRes = R.dimen.text_size_17,
            color = R.color.dark_black,
        )

        Row(
            horizontalArrangement = Arrangement.spacedBy(gap),
            verticalAlignment = Alignment.Top,
        ) {
            CoziText(
                text = stringResource(id = R.string.smart_add_confirmation_who),
                fontSizeRes = R.dimen.text_size_14,
                color = Color.DarkGray,
            )

            Column(
                verticalArrangement = Arrangement.spacedBy(
                    space = dimensionResource(R.dimen.attendee_column_gap),
                ),
                horizontalAlignment = Alignment.Start,
            ) {
                // Both lists are indexed by the same position, so the row count is the shorter
                // length and no index goes out of bounds. With three color indices and two names,
                // two rows are drawn and the third color is ignored. If either list is empty, only
                // the label is shown.
                val index = minOf(
                    confirmationState.confirmation.attendeeColorIndices.size,
                    confirmationState.confirmation.attendeeNames.size,
                )
                repeat(index) {
                    CoziRow(
                        horizontal = Arrangement.spacedBy(
                            space = dimensionResource(R.dimen.attendee_row_gap)
                        )
                    ) {
                        // The stored color index is resolved through
                        // availableColors.getColorIntOrDefault rather than by indexing the palette
                        // directly.
                        CoziAttendee(
                            color = confirmationState.availableColors.getColorIntOrDefault(
                                confirmationState.confirmation.attendeeColorIndices[it],
                            ),
                        )
                        CoziText(
                            text = confirmationState.confirmation.attendeeNames[it],
                            fontSizeRes = R.dimen.text_size_14,
                        )
                    }
                }
            }
        }

        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Start is drawn above end, and the DurationType argument tells each row which of the
            // two it shows.
            OnboardingDateTimeView(millis = confirmationState.confirmation.startDateTime, DurationType.STARTS)
            OnboardingDateTimeView(millis = confirmationState.confirmation.endDateTime, DurationType.ENDS)
        }

        Row(
            horizontalArrangement = Arrangement.spacedBy(gap),
            verticalAlignment = Alignment.Top,
        ) {
            CoziText(
                text = stringResource(id = R.string.label_repeats),
                fontSizeRes = R.dimen.text_size_14,
                color = Color.DarkGray,
            )

            // Only RecurrenceType.None is mapped to a localized string. Every other value prints
            // the enum constant's name exactly as declared, so changing those names changes what
            // the user sees.
            CoziText(
                text = if (confirmationState.confirmation.recurrenceType == RecurrenceType.None) {
                    stringResource(id = R.string.button_no)
                } else {
                    confirmationState.confirmation.recurrenceType.name
                },
                fontSizeRes = R.dimen.text_size_14,
            )
        }

        Row(
            horizontalArrangement = Arrangement.spacedBy(gap),
            verticalAlignment = Alignment.Top,
        ) {
            CoziText(
                text = stringResource(id = R.string.smart_add_reminders),
                fontSizeRes = R.dimen.text_size_14,
                color = Color.DarkGray,
            )

            // The reminder label comes from the enum's own string resource id, so unlike the
            // recurrence value it goes through localized resources.
            CoziText(
                text = stringResource(id = confirmationState.confirmation.reminderType.nameResourceId),
                fontSizeRes = R.dimen.text_size_14,
            )
        }
    }
}
