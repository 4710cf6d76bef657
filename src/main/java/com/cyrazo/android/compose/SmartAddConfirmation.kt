/*
 * Renders a read-only confirmation screen for a parsed calendar item. It first turns a nullable
 * CalendarItem into display strings for the description, start and end dates, times, attendees and
 * duration. It then lays these out under a teal bar that holds the close and edit buttons, with a
 * save button at the bottom. Every value falls back to a default when the item is null, which is
 * what lets the preview render with no data. The three click lambdas come from the caller, so
 * navigation and saving happen outside this code. The provider only supplies attendee colors and
 * names.
 */
package com.cyrazo.android.compose

import android.graphics.Typeface
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.tooling.preview.Preview

import com.cyrazo.android.R
import com.cyrazo.android.compose.components.buttons.CoziButton
import com.cyrazo.android.compose.components.buttons.CoziIconButton
import com.cyrazo.android.compose.components.layouts.CoziAttendee
import com.cyrazo.android.compose.components.layouts.CoziBar
import com.cyrazo.android.compose.components.layouts.CoziColumn
import com.cyrazo.android.compose.components.layouts.CoziRow
import com.cyrazo.android.compose.components.layouts.CoziScreen
import com.cyrazo.android.compose.components.texts.CoziColorText
import com.cyrazo.android.compose.components.texts.CoziDynamicGrayText
import com.cyrazo.android.compose.components.texts.CoziDynamicText
import com.cyrazo.android.compose.components.texts.CoziText
import com.cyrazo.android.compose.components.texts.CoziTitle
import com.cyrazo.android.compose.ui.theme.AppTheme
import com.cyrazo.android.data.AccountPersonProvider
import com.cyrazo.data.model.CalendarItem
import com.cyrazo.android.util.DateFormats
import com.cyrazo.android.util.DateUtils
import java.util.Date

/**
 * All derived values are computed before AppTheme, so the layout below only reads plain strings
 * and numbers.
 */
@Composable
private fun MainComposable(
    closeClick: () -> Unit,
    editClick: () -> Unit,
    saveClick: () -> Unit,
    item: CalendarItem?,
    provider: AccountPersonProvider?
) {
    val description = item?.description ?: ""
    // A missing item makes the start the current moment, so the Starts row still shows today's
    // date.
    val start = item?.startDay ?: Date()
    val startDay = DateFormats.weekdayMonthShortDayOutputFormatToString(start)
    // With no item the end is one day after now, which differs from start and so prints a date in
    // the Ends row.
    val end = item?.endDayV2 ?: DateUtils.getDatePlusDays(Date(), 1)
    // All-day items show the all-day label in place of an end date. The comparison is on exact
    // milliseconds, so 9:00 to 10:00 on one day still prints the end date; only identical instants
    // leave it blank.
    val endDay =
        if (item?.isAllDay == true) stringResource(id = R.string.label_calendar_item_all_day)
        else if (end.time == start.time) ""
        else DateFormats.weekdayMonthShortDayOutputFormatToString(end)
    // Times are blanked for all-day items and also when the item or its time is missing, so the
    // time columns collapse to empty text.
    val startTime =
        if (item?.isAllDay == true) ""
        else item?.startTime?.getDisplayString(false, false, false) ?: ""
    val endTime =
        if (item?.isAllDay == true) ""
        else item?.endTime?.getDisplayString(false, false, false) ?: ""
    // The label is read once so it can serve both as the placeholder attendee and as the name
    // fallback further down.
    val memberAll = stringResource(id = R.string.label_all_members)
    val memberList = arrayListOf<String>()
    // An absent or empty attendee list becomes a single row showing the all-members label, so the
    // Who column always has at least one entry.
    if ((item?.appointmentAttendees ?: listOf()).isEmpty()) {
        memberList.add(memberAll)
    } else {
        // The non-null assertion holds here because a null item yields an empty list and takes the
        // first branch.
        memberList.addAll(item!!.appointmentAttendees)
    }
    // A missing duration becomes 0, which hides the hours footnote in the Ends row.
    val duration = item?.durationHours ?: 0

    AppTheme {
        CoziScreen {
            CoziBar(
                color = colorResource(id = R.color.dark_teal).toArgb(),
                content = {
                    CoziIconButton(
                        icon = R.drawable.abc_ic_ab_back_material,
                        description = R.string.cdesc_close_appointment,
                        color = R.color.white,
                        click = closeClick)
                    CoziTitle(
                        modifier = Modifier.weight(1f),
                        text = R.string.smart_add_confirmation_details
                    )
                    CoziIconButton(
                        icon = R.drawable.ic_edit_white_24dp,
                        description = R.string.header_edit_appointment,
                        color = R.color.white,
                        click = editClick)
                })
            CoziText(
                modifier = Modifier.padding(dimensionResource(id = R.dimen.smart_add_padding)),
                text = R.string.smart_add_confirmation_directions,
                dimension = R.dimen.smart_add_confirmation_text
            )
            CoziDynamicText(
                text = description,
                dimension = R.dimen.smart_add_confirmation_description,
                modifier = Modifier.fillMaxWidth(1f),
                fontFamily = FontFamily(Typeface.DEFAULT_BOLD)
            )
            CoziRow(verticalAlignment = Alignment.Top) {
                CoziColorText(
                    text = R.string.smart_add_confirmation_who,
                    color = R.color.dark_gray,
                    dimension = R.dimen.smart_add_confirmation_label
                )
                CoziColumn(modifier = Modifier.padding(top = dimensionResource(id = R.dimen.smart_add_attendee_column_padding),
                    bottom = dimensionResource(id = R.dimen.smart_add_attendee_column_padding)),
                    content = {
                        memberList.forEach {
                            CoziRow {
                                CoziAttendee(
                                    color = provider?.getColorForMember(it) ?: colorResource(id = R.color.dark_orange)
                                        .toArgb()
                                )
                                CoziDynamicText(
                                    text = provider?.getAccountPerson(it)?.mName ?: memberAll,
                                    dimension = R.dimen.smart_add_confirmation_text,
                                    startPadding = R.dimen.smart_add_attendee_padding,
                                    endPadding = R.dimen.smart_add_attendee_padding,
                                    bottomPadding = R.dimen.smart_add_attendee_padding
                                )
                            }
                        }
                    })
            }
            CoziRow {
                CoziColorText(
                    text = R.string.label_starts,
                    dimension = R.dimen.smart_add_confirmation_label,
                    color = R.color.dark_gray
                )
                CoziDynamicText(
                    text = startDay,
                    modifier = Modifier.weight(1f),
                    dimension = R.dimen.smart_add_confirmation_text
                )
                CoziDynamicText(
                    text = startTime,
                    dimension = R.dimen.smart_add_confirmation_text
                )
            }
            CoziRow(verticalAlignment = Alignment.Top) {
                CoziColorText(
                    text = R.string.smart_add_confirmation_ends,
                    dimension = R.dimen.smart_add_confirmation_label,
                    color = R.color.dark_gray,
                    modifier = Modifier.alpha(if (item?.isAllDay == true) 0f else 1f)
                )
                CoziDynamicText(
                    text = endDay,
                    modifier = Modifier.weight(1f),
                    dimension = R.dimen.smart_add_confirmation_text
                )
                CoziColumn(horizontalAlignment = Alignment.End) {
                    CoziDynamicText(
                        text = endTime,
                        dimension = R.dimen.smart_add_confirmation_text
                    )
                    // The footnote needs a positive duration and a non-null, timed item. A
                    // duration of 1 picks the singular resource, and 3 gives "3" followed by the
                    // plural hours string.
                    if (duration > 0) {
                        if (item != null && !item.isAllDay) {
                            val hours = if (duration == 1)
                                stringResource(id = R.string.message_hour)
                            else
                                stringResource(id = R.string.message_hours)
                            CoziDynamicGrayText(
                                "$duration $hours",
                                R.dimen.smart_add_confirmation_footnote
                            )
                        }
                    }
                }
            }
            // This empty weighted spacer sits between the details and the save button.
            CoziRow { Spacer(modifier = Modifier.weight(1f)) }
            CoziRow {
                CoziButton(
                    text = R.string.smart_add_save,
                    click = saveClick
                )
            }
        }
    }
}

@Preview(showBackground = true)
@Composable
fun PreviewSmartAddConfirmation() {
    // Both the item and the provider are null here, so the preview shows every fallback described
    // above.
    MainComposable(
        closeClick = {},
        editClick = {},
        saveClick = {},
        item = null,
        provider = null
    )
}
