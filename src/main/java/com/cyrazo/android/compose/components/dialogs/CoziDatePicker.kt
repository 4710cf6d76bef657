package com.cyrazo.android.compose.components.dialogs

import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDefaults
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.DatePickerState
import androidx.compose.material3.SelectableDates
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.cyrazo.android.R
import com.cyrazo.android.compose.components.animations.CoziAnimation
import com.cyrazo.android.compose.components.buttons.CoziButton
import com.cyrazo.android.compose.components.texts.CoziText
import com.cyrazo.data.util.getMillisecondsFromMidnight
import com.cyrazo.data.util.utcTimeWhenTimeInUtcTimeZoneOccursInCurrentTimeZone

import java.util.Date

private const val MAX_DAYS_AFTER_TODAY = 30
private const val MIN_DAYS_AFTER_TODAY = 0

/**
 * This function displays DatePicker with the corresponding user actions
 * [onDismiss] function can be null to disable dismiss actions
 */
@Composable
fun CoziDatePicker(
    visible: Boolean,
    dateTime: Long = 0L,
    allowAllDates: Boolean,
    updateDate: (Long) -> Unit,
    state: DatePickerState = rememberDatePickerState(
        initialSelectedDateMillis = dateTime,
        selectableDates = if (allowAllDates) {
            // When allowAllDates is true, no range limit applies.
            DatePickerDefaults.AllDates
        } else {
            // Only today up to MAX_DAYS_AFTER_TODAY days ahead can be selected
            object : SelectableDates {
                override fun isSelectableDate(utcTimeMillis: Long): Boolean {
                    // DatePicker hands in UTC-midnight millis; shifting to the same wall time in
                    // the current zone keeps the day count from drifting by one across time zones.
                    val date = utcTimeMillis.utcTimeWhenTimeInUtcTimeZoneOccursInCurrentTimeZone()!!

                    val daysAfterToday = com.cyrazo.data.util.DateUtils.subtractDays(Date(date), Date())
                    // Both bounds are inclusive, so today (0) and the 30th day ahead are
                    // selectable, while past days give negative counts and are rejected.
                    return daysAfterToday in MIN_DAYS_AFTER_TODAY..MAX_DAYS_AFTER_TODAY
                }
            }
        }
    ),
    onDismiss: (() -> Unit)? = null
) {
    // Visibility is controlled by CoziAnimation, so the dialog stays composed only while visible
    // is true.
    CoziAnimation(
        visible = visible,
        content = {
            DatePickerDialog(
                onDismissRequest = {onDismiss?.invoke()},
                confirmButton = {
                    val buttonLabel = stringResource(R.string.button_done)
                    CoziButton(
                        onClick = {
                            val timeUTC = state.selectedDateMillis.utcTimeWhenTimeInUtcTimeZoneOccursInCurrentTimeZone()
                            if (timeUTC != null) {
                                // Rebuilds the full timestamp: the picked day's local midnight
                                // plus the time of day from dateTime, so changing the date keeps
                                // the original time. A null selection skips updateDate entirely.
                                updateDate(timeUTC + dateTime.getMillisecondsFromMidnight())
                            }
                        },
                        buttonBody = {
                            CoziText(
                                text = buttonLabel,
                                fontSizeRes = R.dimen.text_size_14
                            )
                        },
                        textRes = buttonLabel,
                    )
                },
                dismissButton = {
                    onDismiss?.let {
                        // Cancel appears only when onDismiss is non-null, matching the disabled
                        // outside-tap dismissal.
                        TextButton(onClick = it) {
                            Text("Cancel")
                        }
                    }
                },
            ) {
                DatePicker(
                    state = state,
                )
            }
        }
    )
}
