package com.cyrazo.android.home.calendar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.cyrazo.android.R;
import com.cyrazo.android.activity.fragment.NavigationFragment;
import com.cyrazo.android.data.AccountPersonProvider;
import com.cyrazo.android.data.CalendarProvider;
import com.cyrazo.android.data.ClientConfigurationProvider;
import com.cyrazo.android.home.calendar.view.dialog.EditFromToDialog;
import com.cyrazo.android.home.calendar.view.dialog.EditHappensDialog;
import com.cyrazo.android.home.calendar.view.dialog.EditStartsEndsDialog;
import com.cyrazo.android.kotlin.CalendarParser;
import com.cyrazo.android.util.ActionBarManager;
import com.cyrazo.android.util.ActivityUtils;
import com.cyrazo.android.widget.EditAttendeesDialog;
import com.cyrazo.android.widget.EditRecurrenceDialog;
import com.cyrazo.android.widget.EditReminderDialog;
import com.cyrazo.data.model.AppointmentDetails;
import com.cyrazo.data.model.CalendarBatchUpdateDetails;
import com.cyrazo.data.model.CalendarItem;
import com.cyrazo.data.model.ClientConfiguration;
import com.cyrazo.data.model.Day;
import com.cyrazo.data.model.Model;
import com.cyrazo.data.repository.cache.ResourceState.CoziDataType;

import java.util.Date;
import java.util.List;

import dagger.hilt.android.AndroidEntryPoint;

/**
 * Adds, shows, edits or copies one calendar item: its title, location and notes, and the from/to, happens,
 * starts/ends, reminder, recurrence and attendee dialogs. A save goes to CalendarProvider, which syncs it with the server,
 * and returns the item's day to the caller.
 */
@AndroidEntryPoint
public class EditCalendarItemActivity extends Hilt_EditCalendarItemActivity {
    public static final String EXTRA_ITEM_TYPE = "ExtraCalendarItemType";
    public static final String EXTRA_COPY = "ExtraCopyCalendarItem";

    private static final int DIALOG_HAPPENS = 201;
    private static final int DIALOG_STARTS_ENDS = 202;
    private static final int DIALOG_REMINDERS = 203;
    private static final int DIALOG_NO_DESCRIPTION = 204;
    private static final int DIALOG_RECURRENCE = 205;
    private static final int DIALOG_ATTENDEES = 206;
    private static final int DIALOG_FROM_TO = 207;

    private CalendarItem mItem;
    private Date mOriginalDate;
    private boolean mInsert;
    private EditText mTitle;
    private EditText mLocation;
    private EditText mNotes;
    private EditFromToDialog mFromToDialog;
    private EditHappensDialog mHappensDialog;
    private EditStartsEndsDialog mStartsEndsDialog;
    private EditReminderDialog mReminderDialog;
    private EditRecurrenceDialog mRecurrenceDialog;
    private EditAttendeesDialog mAttendeesDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!ActivityUtils.verifyCredentials(this)) {
            return;
        }
        if (!setupItem(getIntent())) {
            finish();
            return;
        }

        setContentView(R.layout.activity_drawer_nav, R.layout.edit_calendar_item_content);
        setupActionBar(ActionBarManager.ActionBarType.UP);
        setActionBarTitle(getString(mInsert ? R.string.header_new_calendar_item : R.string.header_edit_calendar_item), false);

        mTitle = findViewById(R.id.calendar_item_title);
        mLocation = findViewById(R.id.calendar_item_location);
        mNotes = findViewById(R.id.calendar_item_notes);
        mTitle.setText(mItem.description);
        AppointmentDetails details = mItem.getAppointmentDetails();
        if (details != null) {
            mLocation.setText(details.mDetails.location);
            mNotes.setText(details.mDetails.notes);
        }

        ScrollView scroller = findViewById(R.id.edit_scroll);
        RelativeLayout happens = findViewById(R.id.happens_display);
        RelativeLayout startsEnds = findViewById(R.id.starts_ends_display);
        RelativeLayout reminders = findViewById(R.id.reminder_display);
        mFromToDialog = new EditFromToDialog(this, DIALOG_FROM_TO, scroller, findViewById(R.id.from_to_display), mItem);
        mHappensDialog = new EditHappensDialog(this, DIALOG_HAPPENS, scroller, happens, mItem);
        mHappensDialog.setupSelectedDay(mOriginalDate);
        mStartsEndsDialog = new EditStartsEndsDialog(this, DIALOG_STARTS_ENDS, scroller, startsEnds, mItem);
        mStartsEndsDialog.setEditing(!mInsert);
        mReminderDialog = new EditReminderDialog(this, DIALOG_REMINDERS, scroller, reminders, mItem);
        mStartsEndsDialog.addStartChangedListener(mReminderDialog);
        mFromToDialog.addStartChangedListener(mReminderDialog);
        mRecurrenceDialog = new EditRecurrenceDialog(this, DIALOG_RECURRENCE, scroller, findViewById(R.id.recurrence_display), mItem);
        mRecurrenceDialog.addOnRepeatsCheckedListener(mFromToDialog);
        mRecurrenceDialog.addOnRepeatsCheckedListener(mHappensDialog);
        mRecurrenceDialog.addOnRepeatsCheckedListener(mStartsEndsDialog);
        mRecurrenceDialog.addOnRecurrenceEditListener(mHappensDialog);
        mRecurrenceDialog.addStartChangedListener(mStartsEndsDialog);
        mStartsEndsDialog.addStartChangedListener(mRecurrenceDialog);
        mFromToDialog.addStartChangedListener(mRecurrenceDialog);
        mFromToDialog.addStartChangedListener(mStartsEndsDialog);
        mRecurrenceDialog.addStartChangedListener(mFromToDialog);
        mStartsEndsDialog.addStartChangedListener(mFromToDialog);
        mAttendeesDialog = new EditAttendeesDialog(this, DIALOG_ATTENDEES, scroller, findViewById(R.id.attendees_display), mItem.isBirthday(), mItem);
        mAttendeesDialog.addAttendeesChangedListener(mReminderDialog);

        if (savedInstanceState != null) {
            mFromToDialog.onRestoreInstanceState(savedInstanceState.getBundle("fromTo"));
            mHappensDialog.onRestoreInstanceState(savedInstanceState.getBundle("happens"));
            mStartsEndsDialog.onRestoreInstanceState(savedInstanceState.getBundle("startsEnds"));
            mReminderDialog.onRestoreInstanceState(savedInstanceState.getBundle("reminders"));
            mRecurrenceDialog.onRestoreInstanceState(savedInstanceState.getBundle("recurrence"));
            mAttendeesDialog.onRestoreInstanceState(savedInstanceState.getBundle("attendees"));
        }
    }

    /**
     * Smart Add output gives a parsed new item; a search result gives its item as JSON; an item id
     * with its day gives that item (a copy when asked); otherwise a new item of the given type on the given day.
     */
    private boolean setupItem(Intent intent) {
        String smartAddOutput = intent.getStringExtra("smartAddOutput");
        String itemId = intent.getStringExtra(CalendarItem.class.getName());
        Date date = (Date) intent.getSerializableExtra(Day.class.getName());
        if (smartAddOutput != null) {
            mItem = Model.parseObject(smartAddOutput, CalendarParser.class).getMCalendarItem();
            mOriginalDate = mItem.getStartDay();
            mInsert = true;
            return true;
        }
        if (date == null) {
            date = new Date();
        }
        mOriginalDate = date;
        String itemJson = intent.getStringExtra("calendarItemJson");
        if (itemJson != null) {
            mItem = Model.parseObject(itemJson, CalendarItem.class);
            return mItem != null;
        }
        if (itemId != null) {
            CalendarItem item = CalendarProvider.getInstance(this).getCalendarItem(itemId, date, CalendarProvider.SelectedCalendarAPI.ALL_ITEMS_API);
            if (item == null) {
                return false;
            }
            mInsert = intent.getBooleanExtra(EXTRA_COPY, false);
            // Always a copy: the provider's cached item (which it moves to each day it lists it on)
            // stays as stored until the save, which compares the two.
            mItem = Model.parseObject(item.getJSONString(), CalendarItem.class);
            if (mInsert) {
                mItem.setRandomId();
            }
            return true;
        }
        String type = intent.getStringExtra(EXTRA_ITEM_TYPE);
        mItem = new CalendarItem(date, type != null ? CalendarItem.CalendarItemType.valueOf(type)
                : CalendarItem.CalendarItemType.CALENDAR_TYPE_APPOINTMENT);
        mInsert = true;
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mHappensDialog != null) {
            outState.putBundle("fromTo", mFromToDialog.onSaveInstanceState());
            outState.putBundle("happens", mHappensDialog.onSaveInstanceState());
            outState.putBundle("startsEnds", mStartsEndsDialog.onSaveInstanceState());
            outState.putBundle("reminders", mReminderDialog.onSaveInstanceState());
            outState.putBundle("recurrence", mRecurrenceDialog.onSaveInstanceState());
            outState.putBundle("attendees", mAttendeesDialog.onSaveInstanceState());
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_FROM_TO:
                return mFromToDialog;
            case DIALOG_HAPPENS:
                return mHappensDialog;
            case DIALOG_STARTS_ENDS:
                return mStartsEndsDialog;
            case DIALOG_REMINDERS:
                return mReminderDialog;
            case DIALOG_RECURRENCE:
                return mRecurrenceDialog;
            case DIALOG_ATTENDEES:
                return mAttendeesDialog;
            case DIALOG_NO_DESCRIPTION:
                return new AlertDialog.Builder(this)
                        .setMessage(R.string.message_calendar_item_no_description)
                        .setPositiveButton(R.string.button_ok, null)
                        .create();
            default:
                return super.onCreateDialog(id);
        }
    }

    /**
     * Gold accounts may set several reminders, others one.
     */
    public int getMaximumNumberReminders() {
        return ClientConfigurationProvider.getInstance(this).canAccessFeature(ClientConfiguration.Feature.MultipleReminders) ? 3 : 1;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.save_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            save();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A title that is empty or only whitespace blocks the save.
     */
    private void save() {
        String title = mTitle.getText().toString();
        if (title.trim().length() == 0) {
            showDialog(DIALOG_NO_DESCRIPTION);
            return;
        }
        mItem.description = title;
        AppointmentDetails details = mItem.getAppointmentDetails();
        if (details != null) {
            details.mDetails.location = mLocation.getText().toString();
            details.mDetails.notes = mNotes.getText().toString();
        }

        CalendarProvider provider = CalendarProvider.getInstance(getApplicationContext());
        List<String> notifiable = mItem.getNotifiableAttendees(AccountPersonProvider.getInstance(this).getCalChangeNotifiablePersons(true));
        String[] notifyPersons = notifiable.toArray(new String[0]);
        if (mInsert) {
            provider.createCalendarItem(mItem, CalendarProvider.SelectedCalendarAPI.ALL_ITEMS_API, notifyPersons);
        } else {
            provider.updateCalendarItem(mItem, mOriginalDate,
                    mItem.isRecurring() ? CalendarBatchUpdateDetails.Extent.ALL : CalendarBatchUpdateDetails.Extent.DAY,
                    CalendarProvider.SelectedCalendarAPI.ALL_ITEMS_API, notifyPersons);
        }

        Intent result = new Intent();
        result.putExtra(Day.class.getName(), mItem.getStartDay());
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public NavigationFragment.NavigationArea getActiveArea() {
        return NavigationFragment.NavigationArea.CALENDAR;
    }

    @Override
    public CoziDataType[] getDataTypes() {
        return new CoziDataType[]{CoziDataType.CALENDAR_ITEM};
    }

    @Override
    public void checkForErrors() {
    }

    @Override
    protected void updateErrorDialogDismissed() {
    }
}
