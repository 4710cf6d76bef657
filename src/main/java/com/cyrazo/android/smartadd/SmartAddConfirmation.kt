/*
 * Shows a confirmation screen for a calendar item that was parsed from a string passed in the
 * launching intent, and lets the user save it, open it in the edit screen, or back out. `onCreate`
 * decodes the item and works out which attendees should be notified. It then passes three click
 * callbacks and the item to `MainComposable`, which lays out the description, attendees, start and
 * end rows and a save button. Every choice first logs a "smartAddActioned" event that carries the
 * raw parser output. Saving creates the item through `CalendarProvider` and returns `RESULT_OK`
 * with the start day, while an `OK` result from the edit screen is passed straight back to this
 * screen's caller.
 */
package com.cyrazo.android.smartadd

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.addCallback
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.tooling.preview.Preview
import com.cyrazo.android.R
import com.cyrazo.android.compose.components.attendees.CoziAttendee
import com.cyrazo.android.compose.components.buttons.CoziButton
import com.cyrazo.android.compose.components.buttons.CoziIconButton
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
import com.cyrazo.android.data.CalendarProvider
import com.cyrazo.android.home.calendar.CalendarActivity
import com.cyrazo.android.home.calendar.EditCalendarItemActivity
import com.cyrazo.android.kotlin.CalendarParser
import com.cyrazo.android.util.Segment
import com.cyrazo.data.model.CalendarItem
import com.cyrazo.data.model.Day
import com.cyrazo.data.model.Model
import com.cyrazo.data.util.DateFormats
import com.cyrazo.data.util.DateUtils
import java.util.Date

/**
 * Activity that owns the confirm, edit and back decisions, while `MainComposable` only draws the
 * screen and calls back into the lambdas built here.
 */
class SmartAddConfirmation: ComponentActivity() {
    private val LOG_TAG = SmartAddConfirmation::class.simpleName ?: "SmartAddConfirmation"
    /**
     * Launcher for the edit screen; it stays null until `onCreate` registers it, which is why the
     * edit callback calls it with a safe call.
     */
    private var mSmartAddLauncher: ActivityResultLauncher<Intent>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registration happens in `onCreate`, before the activity is started, as AndroidX requires
        // for result launchers. Only `RESULT_OK` is forwarded and ends this screen. A cancelled
        // edit leaves the confirmation open so the user can still save or go back.
        mSmartAddLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                setResult(result.resultCode, result.data)
                finish()
            }
        }
        // A missing extra falls back to ordinal 0; the resolved view is only sent on to the edit
        // screen so it can reopen the same calendar view.
        val selectedCalView = CalendarActivity.SelectedCalViewEnum.getFromOrdinal(intent.getIntExtra("mSelectedCalView", 0))
        // A missing extra becomes an empty string. The same string is used for parsing, for every
        // analytics event and for the edit screen's extra, so all three see identical input.
        val smartAddOutput = intent.getStringExtra("smartAddOutput") ?: ""
        val calendarParser = Model.parseObject(smartAddOutput, CalendarParser::class.java)
        val activity = this
        val accountPersonProvider = AccountPersonProvider.getInstance(activity)
        val calendarProvider = CalendarProvider.getInstance(activity)
        val calendarItem = calendarParser.mCalendarItem
        // The notifiable people are resolved once, when the activity is created, and turned into
        // an array because `createCalendarItem` takes an `Array<String>` when the user saves.
        val notifiableAttendees = calendarItem.getNotifiableAttendees(accountPersonProvider.getCalChangeNotifiablePersons(true))
        val typedArray: Array<String> = notifiableAttendees.toTypedArray()
        // Replaces the default back behaviour so that leaving is logged as "confirmationBack".
        // Finishing without `setResult` hands the caller `RESULT_CANCELED`, the platform default.
        onBackPressedDispatcher.addCallback {
            Segment.getInstance(this@SmartAddConfirmation).trackEvent(
                "smartAddActioned",
                arrayOf(
                    "action",
                    "confirmationResponse"
                ), arrayOf(
                    "confirmationBack",
                    smartAddOutput
                )
            )
            finish()
        }

        setContent {
            // The close icon goes through the back dispatcher, so it runs the same logging
            // callback as the system back gesture instead of finishing directly. The edit button
            // forwards the unchanged raw output and view ordinal. The save button creates the item
            // with the precomputed attendee array and returns an intent whose extra, keyed by
            // `Day`'s class name, holds the item's start day.
            MainComposable(closeClick = { onBackPressedDispatcher.onBackPressed() },
                editClick = {
                    Segment.getInstance(this).trackEvent(
                        "smartAddActioned",
                        arrayOf(
                            "action",
                            "confirmationResponse"
                        ), arrayOf(
                            "confirmationEdit",
                            smartAddOutput
                        )
                    )
                    val editIntent = Intent(activity, EditCalendarItemActivity::class.java)
                    editIntent.putExtra("smartAddOutput", smartAddOutput)
                    editIntent.putExtra("mSelectedCalView", selectedCalView.ordinal)
                    mSmartAddLauncher?.launch(editIntent)
                },
                saveClick = {
                    Segment.getInstance(activity).trackEvent(
                        "smartAddActioned",
                        arrayOf(
                            "action",
                            "confirmationResponse"
                        ), arrayOf(
                            "confirmationSave",
                            smartAddOutput
                        )
                    )
                    calendarProvider.createCalendarItem(calendarParser.mCalendarItem, CalendarProvider.SelectedCalendarAPI.ALL_ITEMS_API, typedArray)
                    val listViewIntent = Intent(activity, CalendarActivity::class.java)
                    listViewIntent.putExtra(Day::class.java.name, calendarParser.mCalendarItem.startDay)
                    setResult(RESULT_OK, listViewIntent)
                    activity.finish()
                },
                calendarItem,
                accountPersonProvider
            )
        }
    }
}

/**
 * Stateless screen layout; the item and provider may both be null, as in the preview, and every
 * value below has a fallback for that case.
 */
@Composable
private fun MainComposable(
    closeClick: () -> Unit, editClick: () -> Unit, saveClick: () -> Unit,
    item: CalendarItem?, provider: AccountPersonProvider?
) {
    val title: String = item?.description ?: ""
    // Without an item, the start falls back to now and the end to one day later, so by default the
    // two dates differ and an end day is shown.
    val startDateTime: Date = item?.startDay ?: Date()
    val startDay = DateFormats.weekdayMonthShortDayOutputFormatToString(startDateTime).orEmpty()
    val endDateTime: Date = item?.endDayV2 ?: DateUtils.getDatePlusDays(Date(), 1)
    // The end text is the all-day label for all-day items, blank when start and end are the same
    // instant, and otherwise the formatted end date. For example, an end exactly equal to the
    // start shows nothing.
    val endDay = when {
        item?.isAllDay == true -> stringResource(R.string.label_calendar_item_all_day)
        endDateTime.time == startDateTime.time -> ""
        else -> DateFormats.weekdayMonthShortDayOutputFormatToString(endDateTime).orEmpty()
    }

    val start: String = when {
        // The times are filled in only when `isAllDay` is explicitly false. A null item makes the
        // comparison false, so `start` and `end` both become empty.
        item?.isAllDay == false -> item.getStartTime()?.getDisplayString(false, false, false) ?: ""
        else -> ""
    }
    val end: String = if (item?.isAllDay == false) {
        item.getEndTime()?.getDisplayString(false, false, false) ?: ""
    } else {
        ""
    }

    val all = stringResource(R.string.label_all_members)
    val attendees = ArrayList<String>()

    // An item with no attendees, or no item at all, is shown as a single "all members" entry made
    // from the localized label.
    if (item?.appointmentAttendees.isNullOrEmpty())
        attendees.add(all)
    else attendees.addAll(item!!.appointmentAttendees)

    // Hour count for the footnote under the end time; it becomes 0 without an item, which hides
    // the footnote.
    val span = item?.durationHours ?: 0

    AppTheme {
        CoziScreen {
            CoziBar(
                content = {
                    CoziIconButton(
                        R.drawable.abc_ic_ab_back_material,
                        R.string.cdesc_close,
                        R.color.white,
                        click = closeClick
                    )
                    CoziTitle(
                        Modifier.weight(1f),
                        R.string.smart_add_confirmation_details
                    )
                    CoziIconButton(
                        R.drawable.ic_edit_white_24dp,
                        R.string.header_edit_appointment,
                        R.color.white,
                        click = editClick
                    )
                },
                color = colorResource(R.color.dark_teal).toArgb()
            )

            CoziText(
                Modifier
                    .padding(dimensionResource(R.dimen.smart_add_padding))
                    .fillMaxWidth(1F),
                stringResource(R.string.smart_add_confirmation_directions),
                R.dimen.smart_add_confirmation_text, Color.Black
            )
            CoziDynamicText(
                title,
                R.dimen.smart_add_confirmation_description,
                Modifier.fillMaxWidth(1F),
                FontFamily(Typeface.DEFAULT_BOLD)
            )

            CoziRow(
                vertical = Alignment.Top
            ) {
                CoziColorText(R.string.smart_add_confirmation_who,
                    R.color.dark_gray, R.dimen.smart_add_confirmation_label)
                CoziColumn(
                    Modifier.padding(
                        top = dimensionResource(R.dimen.smart_add_attendee_column_padding),
                        bottom = dimensionResource(R.dimen.smart_add_attendee_column_padding)
                    )
                ) {
                    attendees.forEach { attendee ->
                        CoziRow {
                            // Each attendee gets a colour from the provider when one is known, and
                            // dark orange otherwise, including the preview and the "all members"
                            // entry.
                            val color: Int = provider?.getColorForMember(attendee) ?:
                            colorResource(R.color.dark_orange).toArgb()

                            CoziAttendee(color = color)
                            // If no account person matches the entry, for example the "all
                            // members" label itself, the row shows the "all members" text.
                            CoziDynamicText(
                                provider?.getAccountPerson(attendee)?.mName ?: all,
                                R.dimen.smart_add_confirmation_text,
                                paddingLeft = R.dimen.smart_add_attendee_padding,
                                paddingRight = R.dimen.smart_add_attendee_padding,
                                paddingTop = R.dimen.smart_add_attendee_padding,
                                paddingBottom = R.dimen.smart_add_attendee_padding
                            )
                        }
                    }
                }
            }

            CoziRow {
                CoziColorText(
                    R.string.label_starts,
                    R.color.dark_gray, R.dimen.smart_add_confirmation_label
                )
                CoziDynamicText(
                    startDay,
                    R.dimen.smart_add_confirmation_text,
                    Modifier.weight(1f)
                )
                CoziDynamicText(start, R.dimen.smart_add_confirmation_text)
            }

            CoziRow(
                //ends row
                vertical = Alignment.Top
            ) {
                // For all-day items the "ends" label is made fully transparent rather than
                // removed, so the row keeps its layout while `endDay` shows the all-day label.
                CoziColorText(
                    R.string.smart_add_confirmation_ends,
                    R.color.dark_gray, R.dimen.smart_add_confirmation_label,
                    Modifier.alpha(alpha = if (item?.isAllDay == true) 0F else 1F)
                )
                CoziDynamicText(
                    endDay,
                    R.dimen.smart_add_confirmation_text,
                    Modifier.weight(1f)
                )
                CoziColumn(horizontal = Alignment.End) {
                    CoziDynamicText(end, R.dimen.smart_add_confirmation_text)
                    // The footnote appears only for a positive span on a non-all-day item. A span
                    // of 1 reads "1 " plus the singular string, and 3 reads "3 " plus the plural
                    // string.
                    if (span > 0) {
                        if (item != null) {
                            if (!item.isAllDay) {
                                CoziDynamicGrayText(
                                    "$span " + if (span == 1) stringResource(
                                        R.string.message_hour
                                    ) else stringResource(R.string.message_hours),
                                    R.dimen.smart_add_confirmation_footnote
                                )
                            }
                        }
                    }
                }
            }

            CoziRow {
                // Thin full-width light gray bar that separates the details from the save button.
                Spacer(
                    modifier = Modifier
                        .fillMaxWidth(1F)
                        .height(dimensionResource(R.dimen.smart_add_divider_height))
                        .background(colorResource(R.color.light_gray))
                )
            }

            CoziRow {
                CoziButton(R.string.smart_add_save, click = saveClick)
            }
        }
    }
}

/**
 * Preview with no item and no provider, so it shows the fallback dates, empty times, the "all
 * members" attendee and orange colouring.
 */
@Preview
@Composable
fun PreviewSmartAddConfirmation() {
    MainComposable(
        closeClick = remember { {} }, editClick = remember { {} }, saveClick = remember { {} },
        item = null, provider = null
    )
}
