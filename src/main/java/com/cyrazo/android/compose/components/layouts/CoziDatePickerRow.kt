/*
 * Shows a labelled row whose button displays the chosen date text, and opens a date picker dialog
 * when the row or the button is tapped. A tap only sets a saveable flag. A LaunchedEffect keyed on
 * that flag then opens the dialog through BirthdatePickerFragment.showDatePicker, seeded with the
 * given year, month and monthDay. The picked date goes to onDateSelected, and the dialog's dismiss
 * listener clears the flag so that a later tap can open it again.
 */
package com.cyrazo.android.compose.components.layouts

import android.content.DialogInterface
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.android.contacts.datepicker.DatePicker
import com.android.contacts.datepicker.DatePickerDialog
import com.cyrazo.android.R
import com.cyrazo.android.activity.calendar.BirthdatePickerFragment
import com.cyrazo.android.compose.components.buttons.CoziButton
import com.cyrazo.android.compose.components.texts.CoziText
import com.cyrazo.android.compose.extensions.accessibilityDefaults
import com.cyrazo.android.compose.ui.theme.NeutralGray

@Composable
fun CoziDatePickerRow(
    modifier: Modifier = Modifier,
    year: Int,
    month: Int,
    monthDay: Int,
    leadingText: String,
    onDateSelected: (month: Int, day: Int, year: Int) -> Unit,
    selectedText: String
) {
    // rememberSaveable keeps the flag across configuration changes, so if it was true the effect
    // runs again after recreation and reopens the dialog.
    val showDatePicker = rememberSaveable {
        mutableStateOf(false)
    }
    val activity = LocalActivity.current

    // The effect restarts only when the flag changes value, and only a change to true opens the
    // dialog. Setting it to true while it is already true changes nothing, so repeated taps with
    // the dialog open do not stack a second one.
    LaunchedEffect(showDatePicker.value) {
        if (showDatePicker.value) {
            val dateSetListener = object : DatePickerDialog.OnDateSetListener {
                override fun onDateSet(
                    datePicker: DatePicker,
                    year: Int,
                    month: Int,
                    day: Int
                ) {
                    // The listener receives year, month, day, but the callback's order is month,
                    // day, year, so the arguments are reordered here; the month value is passed
                    // through unchanged.
                    onDateSelected(
                        month,
                        day,
                        year
                    )
                }
            }
            BirthdatePickerFragment.showDatePicker(
                activity,
                year,
                month,
                monthDay,
                dateSetListener,
                DialogInterface.OnDismissListener {
                    // Without this reset the flag would stay true, the effect key would never
                    // change again, and later taps would not reopen the dialog.
                    showDatePicker.value = false
                })
        }
    }

    // clickable comes before padding, so the padded edges of the row also respond to taps.
    val rowModifier = modifier
        .fillMaxWidth()
        .accessibilityDefaults()
        .clickable {
            showDatePicker.value = true
        }
        .padding(horizontal = dimensionResource(R.dimen.padding))

    Row(
        modifier = rowModifier,
        horizontalArrangement = Arrangement.spacedBy(dimensionResource(R.dimen.padding)),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // As the only weighted child, the label takes all width left over after the button, which
        // is sized to its text.
        CoziText(
            modifier = Modifier.weight(2f),
            text = leadingText,
            fontSizeRes = R.dimen.text_size_15
        )
        // The button shows white when selectedText is blank and NeutralGray once text is present.
        CoziButton(
            modifier = Modifier
                .height(35.dp)
                .focusable(false),
            onClick = {
                showDatePicker.value = true
            },
            contentPadding = PaddingValues(0.dp),
            containerColor = if (selectedText.isNotBlank()) NeutralGray else Color.White,
            description = "",
            shape = RoundedCornerShape(10.dp)
        ) {
            Text(
                text = selectedText,
                modifier = Modifier.padding(horizontal = dimensionResource(R.dimen.padding)),
                color = Color.Black,
                fontFamily = FontFamily.Default
            )
        }
    }
}

@Preview(showBackground = true)
@Composable
fun CoziDatePickerRowPreview() {
    CoziDatePickerRow(
        year = 0,
        month = 0,
        monthDay = 0,
        leadingText = "DatePicker",
        onDateSelected = { _, _, _ -> },
        selectedText = "April 7"
    )
}
