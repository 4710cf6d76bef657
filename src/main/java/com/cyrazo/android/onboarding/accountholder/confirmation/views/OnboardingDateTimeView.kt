/*
 * Renders one full-width row describing a single moment: a label picked from the duration type,
 * then the weekday and date, then the time of day. The millis value becomes one Date that both
 * DateFormats helpers format, and all three texts share one text size.
 */
package com.cyrazo.android.onboarding.accountholder.confirmation.views

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource

import com.cyrazo.android.R
import com.cyrazo.android.compose.components.texts.CoziText
import com.cyrazo.android.onboarding.accountholder.events.enums.DurationType
import com.cyrazo.data.util.DateFormats

import java.util.Date

@Composable
fun OnboardingDateTimeView(millis: Long, durationType: DurationType) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top,
    ) {
        // As an expression, this when must be exhaustive, so STARTS and ENDS are the only label
        // cases.
        val labelName = when (durationType) {
            DurationType.STARTS -> {
                stringResource(R.string.label_starts)
            }

            DurationType.ENDS -> {
                stringResource(R.string.label_ends)
            }
        }

        CoziText(
            text = labelName,
            fontSizeRes = R.dimen.text_size_14,
            color = Color.DarkGray,
        )

        // Building one Date feeds both formatters, so the date and the time always describe the
        // same instant.
        val date = Date(millis)

        val dayOfWeekAndDate = DateFormats.weekdayShortMonthDayOutputFormatToString(date)
        // Horizontal padding keeps this middle text apart from the label and time, which
        // SpaceBetween pushes to the row's edges.
        CoziText(
            modifier = Modifier.padding(horizontal = dimensionResource(R.dimen.dimen_size_15dp)),
            text = dayOfWeekAndDate,
            fontSizeRes = R.dimen.text_size_14
        )

        val timeOfDay = DateFormats.hourMinuteAmPmOutputFormatToString(date)
        CoziText(
            text = timeOfDay.orEmpty(),
            fontSizeRes = R.dimen.text_size_14
        )
    }
}
