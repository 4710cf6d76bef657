/*
 * Shows a time picker inside a CoziDialog, starting from the hour and minute of a millisecond
 * timestamp, and on confirmation passes back that timestamp with only its time of day replaced.
 */
package com.cyrazo.android.compose.components.dialogs

import android.text.format.DateFormat
import androidx.compose.material3.TimePicker
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.cyrazo.android.R
import com.cyrazo.data.util.hourOffset
import com.cyrazo.data.util.minuteOffset
import com.cyrazo.data.util.setTimeOfDay
import java.util.Date

@Composable
fun CoziTimePicker(
    visible: Boolean,
    time: Long,
    updateTime: (Long) -> Unit
) {
    // The state is remembered without keys, so a different time passed after the first composition
    // does not move the picker; the 12 or 24-hour clock follows the device setting.
    val timePickerState = rememberTimePickerState(
        initialHour = Date(time).hourOffset(),
        initialMinute = Date(time).minuteOffset(),
        is24Hour = DateFormat.is24HourFormat(LocalContext.current)
    )
    CoziDialog(
        showDialog = visible,
        actionItems = {
            TimePicker(timePickerState)
        },
        confirmText = stringResource(R.string.button_done),
        onConfirmation = { updateTime.invoke(Date(time).setTimeOfDay(timePickerState.hour, timePickerState.minute).time) }
    )
}
