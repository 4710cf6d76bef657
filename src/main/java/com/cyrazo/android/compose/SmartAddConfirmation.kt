package com.cyrazo.android.compose

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.addCallback
import androidx.activity.compose.setContent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.cyrazo.android.activity.EditCalendarItem
import com.cyrazo.android.activity.ViewCalendarItemList
import com.cyrazo.android.data.AccountPersonProvider
import com.cyrazo.android.data.CalendarProvider
import com.cyrazo.android.kotlin.CalendarParser
import com.cyrazo.data.model.Day
import com.cyrazo.data.model.Model
import com.cyrazo.android.util.Segment

class SmartAddConfirmation: ComponentActivity() {
    private val LOG_TAG = SmartAddConfirmation::class.simpleName ?: "SmartAddConfirmation"
    private var mSmartAddLauncher: ActivityResultLauncher<Intent>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The launcher is registered in onCreate because result launchers must be registered
        // before the activity reaches STARTED. Editing from here passes an OK result on to this
        // activity's caller, so the confirmation screen does not stay on the back stack.
        mSmartAddLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == RESULT_OK) {
                setResult(result.resultCode, result.data)
                finish()
            }
        }
        // A missing extra falls back to ordinal 0. The ordinal is forwarded unchanged to the edit
        // screen so it opens in the same calendar view.
        val selectedCalView = ViewCalendarItemList.SelectedCalViewEnum.getFromOrdinal(intent.getIntExtra("mSelectedCalView", 0))
        val smartAddOutput = intent.getStringExtra("smartAddOutput") ?: ""
        // A missing extra is parsed as an empty string, not null, so parseObject always receives a
        // non-null input.
        val calendarParser = Model.parseObject(smartAddOutput, CalendarParser::class.java)
        val activity = this
        val accountPersonProvider = AccountPersonProvider.getInstance(activity)
        val calendarProvider = CalendarProvider.getInstance(activity)
        val calendarItem = calendarParser.mCalendarItem
        // Attendees are resolved once, before any button is pressed. The save action then reuses
        // this array.
        val notifiableAttendees = calendarItem.getNotifiableAttendees(activity)
        val typedArray: Array<String> = notifiableAttendees.toTypedArray()
        // System back and the on-screen back button both reach this callback, so a back press is
        // tracked once before finishing.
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
            // Edit sends the raw parser output, not the parsed item, so the edit screen parses it
            // again itself.
            MainComposable(backFunc = { onBackPressedDispatcher.onBackPressed() },
                editFunc = {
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
                    val editIntent = Intent(activity, EditCalendarItem::class.java)
                    editIntent.putExtra("smartAddOutput", smartAddOutput)
                    editIntent.putExtra("mSelectedCalView", selectedCalView.ordinal)
                    mSmartAddLauncher?.launch(editIntent)
                },
                saveFunc = {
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
                    val listViewIntent = Intent(activity, ViewCalendarItemList::class.java)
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
