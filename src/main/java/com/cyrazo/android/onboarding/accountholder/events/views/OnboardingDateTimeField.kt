/*
 * Shows a start or end event time as a label beside two buttons, one showing the date and one the
 * time, both formatted from the same epoch-millisecond value. Tapping a button sets a saved flag
 * that opens the matching picker. When a picker returns a value, its flag is cleared and the new
 * milliseconds go to updateDateTime. The caller owns dateTime, so the text changes only once the
 * caller passes the new value back in. An optional error row sits beneath, and the column animates
 * its size when that row appears or disappears.
 */
package com.cyrazo.android.onboarding.accountholder.events.views

import androidx.annotation.StringRes
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.cyrazo.android.R
import com.cyrazo.android.compose.components.buttons.CoziButton
import com.cyrazo.android.compose.components.dialogs.CoziDatePicker
import com.cyrazo.android.compose.components.dialogs.CoziTimePicker
import com.cyrazo.android.compose.components.layouts.CoziErrorRow
import com.cyrazo.android.compose.components.texts.CoziText
import com.cyrazo.android.compose.ui.theme.OnboardingDateTimeBackground
import com.cyrazo.android.onboarding.accountholder.events.enums.DurationType
import com.cyrazo.data.util.DateFormats
import java.util.Date

/**
 * Limits the FlowRow to two items per row and two rows. The label and the button group sit side by
 * side when they fit, and otherwise the buttons wrap onto a second line.
 */
private const val ITEM_COUNT = 2

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun OnboardingDateTimeField(
    dateTime: Long,
    suppress30DayTeaser: Boolean,
    durationType: DurationType,
    @StringRes errorMessageRes: Int? = null,
    updateDateTime: (fieldDateTime: Long) -> Unit = {}
) {

    Column(
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.spacedBy(4.dp),
        modifier = Modifier
            .animateContentSize()
            .padding(dimensionResource(id = R.dimen.padding))
    ) {
        FlowRow(
            maxItemsInEachRow = ITEM_COUNT,
            maxLines = ITEM_COUNT,
        ) {

            // dateTime is read as epoch milliseconds. orEmpty turns a null formatter result into
            // an empty string, so the buttons and their content descriptions still render.
            val date = Date(dateTime)
            val dateString = DateFormats.monthShortDayYearOutputFormatToString(date).orEmpty()
            val timeString = DateFormats.hourMinuteAmPmOutputFormatToString(date).orEmpty()

            val fieldLabel: String
            val dateContentDescription: String
            val timeContentDescription: String

            // Each val is assigned in every branch, and the compiler accepts the definite
            // assignment only because these branches cover all DurationType values. Adding a new
            // value therefore needs a new branch here.
            when (durationType) {
                DurationType.ENDS -> {
                    fieldLabel = stringResource(id = R.string.label_ends)
                    dateContentDescription = stringResource(id = R.string.onboarding_events_end_date_cdesc, dateString)
                    timeContentDescription = stringResource(id = R.string.onboarding_events_end_time_cdesc, timeString)
                }
                DurationType.STARTS -> {
                    fieldLabel = stringResource(id = R.string.label_starts)
                    dateContentDescription = stringResource(id = R.string.onboarding_events_start_date_cdesc, dateString)
                    timeContentDescription = stringResource(id = R.string.onboarding_events_start_time_cdesc, timeString)
                }
            }

            // weight(1f) lets the label take the leftover row width, which pushes the button group
            // to the end of the row.
            CoziText(
                text = fieldLabel,
                fontSizeRes = R.dimen.text_size_17,
                modifier = Modifier
                    .weight(1f)
                    .align(Alignment.CenterVertically)
            )

            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                // rememberSaveable keeps the picker visibility across recreation, such as a
                // rotation, so an open picker stays open.
                var showDatePicker by rememberSaveable { mutableStateOf(false) }
                var showTimePicker by rememberSaveable { mutableStateOf(false) }

                CoziButton(
                    description = dateContentDescription,
                    onClick = { showDatePicker = true },
                    containerColor = OnboardingDateTimeBackground
                ) {
                    CoziText(text = dateString, fontSizeRes = R.dimen.text_size_17, weight = FontWeight.Bold)
                }

                CoziButton(
                    description = timeContentDescription,
                    onClick = { showTimePicker = true },
                    containerColor = OnboardingDateTimeBackground
                ) {
                    CoziText(text = timeString, fontSizeRes = R.dimen.text_size_17, weight = FontWeight.Bold)
                }

                // Both pickers start from the current dateTime and close themselves before
                // forwarding the chosen value. Closing first means a picker stays hidden even if
                // the caller never sends back a new dateTime.
                CoziDatePicker(
                    visible = showDatePicker,
                    dateTime = dateTime,
                    allowAllDates = suppress30DayTeaser,
                    updateDate = {
                        showDatePicker = false
                        updateDateTime(it)
                    }
                )

                CoziTimePicker(visible = showTimePicker, time = dateTime, updateTime = {
                    showTimePicker = false
                    updateDateTime(it)
                })
            }
        }

        // With the default null, no error row is composed, so the column takes only the height of
        // the row above.
        if (errorMessageRes != null) {
            CoziErrorRow(stringRes = errorMessageRes)
        }
    }
}
