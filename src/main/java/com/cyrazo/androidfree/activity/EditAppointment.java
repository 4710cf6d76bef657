/*
 * Lets the user create a new appointment or edit an existing one, then saves it through
 * CalendarProvider or deletes it. setupData decides between restoring saved state, loading an
 * appointment by id, and making a new one. setupDialogs builds the inline editors that all write
 * into the shared mAppt and notify each other of changes. Save and cancel read the change flags on
 * mAppt and its details object to decide whether to save, prompt or just finish. For a recurring
 * appointment, a prompt picks the update extent.
 */
package com.cyrazo.androidfree.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.cache.ResourceState;
import com.cyrazo.androidfree.data.CalendarProvider;
import com.cyrazo.androidfree.data.HouseholdProvider;
import com.cyrazo.androidfree.model.CalendarItem;
import com.cyrazo.androidfree.model.Day;
import com.cyrazo.androidfree.model.Household;
import com.cyrazo.androidfree.util.ActivityUtils;
import com.cyrazo.androidfree.util.AnalyticsUtils;
import com.cyrazo.androidfree.util.DateUtils;
import com.cyrazo.androidfree.util.IOUtils;
import com.cyrazo.androidfree.util.LogUtils;
import com.cyrazo.androidfree.widget.CoziAlertDialog;
import com.cyrazo.androidfree.widget.EditAttendeesDialog;
import com.cyrazo.androidfree.widget.EditDialog;
import com.cyrazo.androidfree.widget.EditFromToDialog;
import com.cyrazo.androidfree.widget.EditHappensDialog;
import com.cyrazo.androidfree.widget.EditRecurrenceDialog;
import com.cyrazo.androidfree.widget.EditReminderDialog;
import com.cyrazo.androidfree.widget.EditStartsEndsDialog;
import com.cyrazo.androidfree.widget.EditTextDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * EditAppointment is the activity the user uses to create new, and edit existing, appointments.
 */
public class EditAppointment extends CoziBaseActivity implements EditRecurrenceDialog.OnRecurrenceEditListener, EditDialog.OnCloseEditListener, ActivityUtils.DeleteConfirmationListener
{
	private static final String LOG = "activity";
	/**
	 * Name of a per-class SharedPreferences counter that limits how many times onCreate opens the
	 * settings screen.
	 */
	private static final String FIELD_IUE_COUNT = "iue_count";

	/**
	 * Bundle keys used by onSaveInstanceState and read back in setupData; both methods must use
	 * the same keys.
	 */
	private static final String KEY_APPOINTMENT_JSON = "appointmentJson";
	private static final String KEY_APPOINTMENT_FIELD_CHANGED = "appointmentFieldChanged";
	private static final String KEY_IS_INSERT = "isInsert";
	private static final String KEY_SELECTED_DAY = "selectedDay";
	private static final String KEY_RECURRENCE_EDITED = "recurrenceEdited";

	/**
	 * Ids for showDialog, handled in onCreateDialog; any other id goes to the superclass.
	 */
	private static final int DIALOG_SAVE_RECURRING = 200;
	private static final int DIALOG_CONFIRM_CANCEL = 201;
	private static final int DIALOG_NO_DESCRIPTION = 202;

	/**
	 * Request code that onActivityResult matches so it can rebuild the editors.
	 */
	private static final int ACTIVITY_SETTINGS = 4;

	/**
	 * The appointment being edited, shared by reference with every editor created in setupDialogs.
	 */
	private CalendarItem mAppt;
	private boolean mInsert;
	/**
	 * Set once in setupData from the appointment as loaded, so later edits in the recurrence
	 * editor do not change it.
	 */
	private boolean mIsRecurring = false;
	private ScrollView mScrollView;
	/**
	 * The day the user opened the appointment from, or null. It is passed to updateAppointment so
	 * a recurring edit applies from that day.
	 */
	private Date mSelectedDay;
	/**
	 * Set by onRecurrenceEdit. When true, saving a recurring appointment skips the day-or-forward
	 * prompt.
	 */
	private boolean mRecurrenceEdited = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// single-member household: show the settings screen the first couple of times
		Household household = HouseholdProvider.getInstance(this).getHousehold();
		// Only single-member households are counted. The stored count goes 0 to 1 to 2 over the
		// first two opens, and from then on the settings screen is skipped.
		if (household != null && household.getMembers(false).size() == 1) {
			int iue_count = getSharedPreferences(this.getClass().getName(), 0).getInt(FIELD_IUE_COUNT,0);
			if (iue_count < 2) {
				++iue_count;
				//use sharedPreferences to store the number of times we've shown this
				SharedPreferences settings = getSharedPreferences(this.getClass().getName(), 0);
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt(FIELD_IUE_COUNT, iue_count);
				// commit writes the new count before settings opens, so the counter has already
				// gone up if the screen is left early.
				editor.commit();

				Intent intent = new Intent(this, SettingsMain.class);
				intent.putExtra("fullSettings", false);
				startActivityForResult(intent,ACTIVITY_SETTINGS);
			}
		}
		// Runs even when settings was launched: the editor is built underneath, and setupDialogs
		// runs again on return.
		setupViews();
		setupData(savedInstanceState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		case ACTIVITY_SETTINGS:
			// rebuild the editors after returning from settings
			setupDialogs();
			break;
		}
	}

	@Override
	protected String getAdvertisingSiteID(boolean largeScreen)
	{
		return null;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putBoolean(KEY_APPOINTMENT_FIELD_CHANGED, this.fieldChanged());
		// The whole appointment is saved as JSON so unsaved edits survive recreation. The changed
		// flag is stored separately because a rebuilt CalendarItem starts unmarked.
		outState.putString(KEY_APPOINTMENT_JSON, mAppt.getJSONString());
		outState.putBoolean(KEY_IS_INSERT, mInsert);
		outState.putBoolean(KEY_RECURRENCE_EDITED, mRecurrenceEdited);
		// No entry is written for a null day; setupData then reads the default 0 and leaves
		// mSelectedDay null.
		if (mSelectedDay != null)
		{
			outState.putLong(KEY_SELECTED_DAY, mSelectedDay.getTime());
		}
	}

	private void setupViews()
	{
		setContentView(R.layout.edit_appointment, R.layout.edit_appointment_content, R.layout.save_cancel_toolbar);
		mScrollView = (ScrollView) findViewById(R.id.scroll_view);

		// At this point mAppt is still null, so fieldChanged returns false and confirm starts
		// disabled until an edit closes.
		updateConfirmState();

		setupTitleBar();

	}

	public void buttonConfirm(View v)
	{
		//don't save if no description
		String subject = mAppt.getDescription();
		// A null or whitespace-only description, for example "  ", shows the no-description alert
		// instead of saving.
		if (subject == null || subject.trim().length() == 0) {
			showDialog(DIALOG_NO_DESCRIPTION);
		} else {
			saveAppointment();
		}
	}

	public void buttonCancel(View v)
	{
		AnalyticsUtils.trackEvent(this, tracker, "calendar", "cancel");

		// Leaves without a prompt only when neither the appointment nor its details report a
		// change.
		if (fieldChanged())
		{
			showDialog(DIALOG_CONFIRM_CANCEL);
		}
		else
		{
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	public void buttonDelete(View v)
	{
		deleteAppointment();
	}

	private void deleteAppointment()
	{
		// A recurring appointment cannot be deleted while offline, so id 102 goes to the
		// superclass's onCreateDialog instead of the delete dialog.
		if (mAppt.isRecurring() && ! IOUtils.isConnected(this))
		{
			showDialog(102);
		}
		else
		{
			// ActivityUtils calls back deleteConfirmed on this activity once the user confirms.
			Dialog deleteDialog = ActivityUtils.getDeleteAppointmentDialog(this, mAppt, this);
			deleteDialog.show();
		}
	}

	/**
	 * The appointment has been confirmed to delete!
	 */
	@Override
	public void deleteConfirmed()
	{
		AnalyticsUtils.trackEvent(this, tracker, "calendar", "delete");

		//pass back ok
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onBackPressed()
	{
		// Routing back through cancel means unsaved changes still get the discard prompt.
		buttonCancel(null);
	}

	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;

		switch (id)
		{
		case DIALOG_CONFIRM_CANCEL:
			// The true flag is passed only to the two-choice dialogs here; this one sets both an
			// ok and a cancel button.
			CoziAlertDialog discardAppointmentDialog = new CoziAlertDialog(this, true);
			discardAppointmentDialog.setOkHandler(new CoziAlertDialog.AlertButtonHandler()
			{
				@Override
				public void onButtonClick()
				{
					setResult(RESULT_CANCELED);
					finish();
				}
			});
			discardAppointmentDialog.setTitle(R.string.message_discard_appointment_changes);
			discardAppointmentDialog.setOkButtonText(R.string.button_yes);
			discardAppointmentDialog.setCancelButtonText(R.string.button_no);
			dialog = discardAppointmentDialog;
			break;

		case DIALOG_NO_DESCRIPTION:
			CoziAlertDialog noDescriptionAlert = new CoziAlertDialog(this);
			noDescriptionAlert.setTitle(R.string.header_no_description);
			noDescriptionAlert.setMessage(R.string.message_enter_description);
			dialog = noDescriptionAlert;
			break;

		case DIALOG_SAVE_RECURRING:
			CoziAlertDialog saveRecurringDialog = new CoziAlertDialog(this, true);
			// OK (confirm day) limits the save to this occurrence. Cancel (confirm forward)
			// applies it from the selected day onward, so both buttons save.
			saveRecurringDialog.setOkHandler(new CoziAlertDialog.AlertButtonHandler()
			{
				@Override
				public void onButtonClick()
				{
					saveAppointment(CalendarProvider.UpdateExtent.DAY);
				}
			});
			saveRecurringDialog.setCancelHandler(new CoziAlertDialog.AlertButtonHandler()
			{
				@Override
				public void onButtonClick()
				{
					saveAppointment(CalendarProvider.UpdateExtent.FORWARD);
				}
			});
			saveRecurringDialog.setTitle(R.string.message_pick_an_option);
			saveRecurringDialog.setOkButtonText(R.string.button_confirm_day);
			saveRecurringDialog.setCancelButtonText(R.string.button_confirm_forward);
			dialog = saveRecurringDialog;
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	private void saveAppointment()
	{
		// Order matters: a recurrence rule the user has edited always saves forward, an untouched
		// recurring appointment asks, and a one-off appointment passes a null extent.
		if (mIsRecurring)
		{
			if (mRecurrenceEdited)
			{
				saveAppointment(CalendarProvider.UpdateExtent.FORWARD);
			}
			else
			{
				showDialog(DIALOG_SAVE_RECURRING);
			}
		}
		else
		{
			saveAppointment(null);
		}
	}

	private void saveAppointment(CalendarProvider.UpdateExtent extent)
	{
		updateAppointment(extent);

		// The result carries the appointment's start day, so the caller can show the day it now
		// falls on.
		Intent data = new Intent(EditAppointment.this, ViewAppointment.class);
		data.putExtra(Day.class.getName(), mAppt.getStartDay());
		setResult(RESULT_OK, data);
		finish();
	}

	private void updateAppointment(CalendarProvider.UpdateExtent extent)
	{
		AnalyticsUtils.trackEvent(this, tracker, "calendar", "save");

		if (mInsert)
		{
			// The extent is only used for updates; a new appointment is created whole.
			CalendarProvider.getInstance(this).createAppointment(mAppt);
		}
		else
		{
			CalendarProvider.getInstance(this).updateAppointment(mAppt, mSelectedDay, extent);
		}
	}

	private void setupData(Bundle savedInstanceState)
	{
		Bundle extras = getIntent().getExtras();

		if (savedInstanceState != null)
		{
			// Restored state comes first, so a recreated activity ignores the intent extras and
			// keeps its unsaved edits.
			mAppt = new CalendarItem(savedInstanceState.getString(KEY_APPOINTMENT_JSON));

			if (savedInstanceState.getBoolean(KEY_APPOINTMENT_FIELD_CHANGED))
			{
				// Re-marks the rebuilt item as changed so confirm and the discard prompt behave as
				// they did before recreation.
				mAppt.markChanged();
				updateConfirmState();
			}

			mInsert = savedInstanceState.getBoolean(KEY_IS_INSERT);
			mRecurrenceEdited = savedInstanceState.getBoolean(KEY_RECURRENCE_EDITED);
			long selectedDayMillis = savedInstanceState.getLong(KEY_SELECTED_DAY);
			// A stored value of 0 counts as no selected day.
			if (selectedDayMillis > 0)
			{
				mSelectedDay = new Date(selectedDayMillis);
			}
		}
		// caller passed in event ID so this is an edit attempt
		else if (extras != null && extras.getString(CalendarItem.class.getName()) != null)
		{
			String apptId = extras.getString(CalendarItem.class.getName());
			mSelectedDay = (Date) extras.get(Day.class.getName());
			mAppt = CalendarProvider.getInstance(this).getAppointment(apptId, mSelectedDay);

			mInsert = false;
		}
		else
		{
			Date newDate = DateUtils.getToday();
			// A new appointment defaults to today unless the caller supplied a day.
			if (extras != null && extras.get(Day.class.getName()) != null)
			{
				newDate = (Date) extras.get(Day.class.getName());
			}
			mAppt = new CalendarItem(newDate, "appointment");
			mInsert = true;
		}

		if (!mInsert)
		{
			// don't show delete in insert mode
			findViewById(R.id.delete).setVisibility(View.VISIBLE);
		}
		
		mPageLayout.setTitle(mInsert ? getResources().getString(R.string.header_new_appointment)
				: getResources().getString(R.string.header_edit_appointment));

		// On large screens a white-pane header repeats the new or edit title.
		if (mPageLayout.isLargeScreenDevice())
		{
			View whitePaneHeader = mPageLayout.setWhitePaneHeaderView(R.layout.edit_header, true);
			TextView newEditText = (TextView) whitePaneHeader.findViewById(R.id.edit_header);
			if (newEditText != null) {
				if (mInsert) {
					newEditText.setText(R.string.header_new_appointment);
				} else {
					newEditText.setText(R.string.header_edit_appointment);
				}
			}
		}

		// Must run after mAppt is set and before setupDialogs, since saveAppointment reads this
		// flag.
		mIsRecurring = mAppt.isRecurring();

		setupDialogs();
	}

	/**
	 * This method is also called if we need to update the editors,
	 * eg: after returning from the settings screen.
	 */
	private void setupDialogs()
	{
		// Starts a fresh list on each call. Each editor's index is the list size when it is built:
		// with both text editors present, attendees is 2, reminder 3, recurrence 4, from-to 5,
		// starts-ends 6 and happens 7.
		mDialogs = new ArrayList<EditDialog>();
		setupTextFields();

		/*
		 * Begin Attendees dialog setup.
		 */
		EditAttendeesDialog attendeesDialog = new EditAttendeesDialog(this, mDialogs.size(), mScrollView,
				(RelativeLayout) findViewById(R.id.attendees_wrapper), mAppt);
		mDialogs.add(attendeesDialog);

		/*
		 * Begin Reminder dialog setup.
		 */
		EditReminderDialog reminderDialog = new EditReminderDialog(this, mDialogs.size(), mScrollView,
				(RelativeLayout) findViewById(R.id.reminder_wrapper), mAppt);
		mDialogs.add(reminderDialog);

		/*
		 * Begin Recurrence dialog setup.
		 */
		EditRecurrenceDialog recurrenceDialog = new EditRecurrenceDialog(this, mDialogs.size(), mScrollView,
				(RelativeLayout) findViewById(R.id.recurrence_wrapper), mAppt);
		mDialogs.add(recurrenceDialog);

		/*
		 * Begin FromTo dialog setup.
		 */
		EditFromToDialog fromToDialog = new EditFromToDialog(this, mDialogs.size(), mScrollView,
				(RelativeLayout) findViewById(R.id.from_to_wrapper), mAppt);
		mDialogs.add(fromToDialog);

		/*
		 * Begin Starts/Ends dialog setup.
		 */
		EditStartsEndsDialog startsEndsDialog = new EditStartsEndsDialog(this, mDialogs.size(), mScrollView,
				(RelativeLayout) findViewById(R.id.starts_ends_wrapper), mAppt);
		mDialogs.add(startsEndsDialog);

		/*
		 * Begin Happens dialog setup.
		 */
		EditHappensDialog happensDialog = new EditHappensDialog(this, mDialogs.size(), mScrollView,
				(RelativeLayout) findViewById(R.id.happens_wrapper), mAppt);
		mDialogs.add(happensDialog);

		/*
		 * Dialog Listeners
		 */
		recurrenceDialog.addOnRepeatsCheckedListener(fromToDialog);
		recurrenceDialog.addOnRepeatsCheckedListener(startsEndsDialog);
		recurrenceDialog.addOnRepeatsCheckedListener(happensDialog);
		recurrenceDialog.addOnRecurrenceEditListener(this);
		recurrenceDialog.addOnRecurrenceEditListener(happensDialog);
		attendeesDialog.addAttendeesChangedListener(reminderDialog);
		// Start-time changes spread among the from-to, recurrence and starts-ends editors so they
		// stay consistent. The reminder editor also follows start and attendee changes.
		fromToDialog.addStartChangedListener(reminderDialog);
		fromToDialog.addStartChangedListener(recurrenceDialog);
		fromToDialog.addStartChangedListener(startsEndsDialog);
		recurrenceDialog.addStartChangedListener(fromToDialog);
		recurrenceDialog.addStartChangedListener(startsEndsDialog);
		startsEndsDialog.addStartChangedListener(fromToDialog);
		startsEndsDialog.addStartChangedListener(recurrenceDialog);

		/*
		 * Extra setup
		 */
		happensDialog.setSelectedDay(mSelectedDay);
		// Editing mode is on only for an existing appointment.
		fromToDialog.setEditing(mInsert ? false : true);
		startsEndsDialog.setEditing(mInsert ? false : true);
	}

	private void setupTextFields()
	{
		// getDeclaredMethod only finds methods declared on this exact runtime class, not ones it
		// inherits.
		Class<? extends CalendarItem> apptClass = mAppt.getClass();
		try
		{
			// only immediate appointment fields
			List<Method> subLocMethods = new ArrayList<Method>();
			// Setter order fixes the field indices: 0 is description and 1 is location, which the
			// setText and setAnalyticsEvent calls below depend on.
			subLocMethods.add(apptClass.getDeclaredMethod("setDescription", String.class));
			subLocMethods.add(apptClass.getDeclaredMethod("setLocation", String.class));
			EditTextDialog subjectLocation = new EditTextDialog(this, mDialogs.size(),
					R.layout.edit_appointment_subject_location, mScrollView,
					(RelativeLayout) findViewById(R.id.subject_location), mAppt, subLocMethods, "calendar");
			mDialogs.add(subjectLocation);
			subjectLocation.setText(0, mAppt.getDescription());
			subjectLocation.setText(1, mAppt.getAppointmentDetails().getLocation());
			subjectLocation.setAnalyticsEvent(0, "what");
			subjectLocation.setAnalyticsEvent(1, "where");

			// only child appointment details fields
			List<Method> notesMethods = new ArrayList<Method>();
			// The notes editor writes to the details object, not the appointment, so it looks up
			// the setter on that object's class.
			notesMethods.add(mAppt.getAppointmentDetails().getClass().getDeclaredMethod("setNotes",
					new Class[] { String.class }));
			EditTextDialog notesDialog = new EditTextDialog(this, mDialogs.size(), R.layout.edit_appointment_notes,
					mScrollView, (RelativeLayout) findViewById(R.id.notes), mAppt.getAppointmentDetails(), notesMethods,
					"calendar");
			notesDialog.setAnalyticsEvent(0, "notes");
			mDialogs.add(notesDialog);
			notesDialog.setText(0, mAppt.getAppointmentDetails().getNotes());
		}
		catch (SecurityException e)
		{
			// A failed lookup is only logged; any editors not yet added are then missing, and the
			// later indices in setupDialogs shift down.
			LogUtils.log(LOG, "problem retrieving method", e);
		}
		catch (NoSuchMethodException e)
		{
			LogUtils.log(LOG, "problem retrieving method", e);
		}
	}

	public void onClose()
	{
		// Returns the form to the top when an editor closes.
		mScrollView.smoothScrollTo(0, 0);
	}

	@Override
	public ResourceState.CoziDataType[] getDataTypes()
	{
		// Declares that this screen works with calendar item data.
		return new ResourceState.CoziDataType[] { ResourceState.CoziDataType.CALENDAR_ITEM };
	}

	@Override
	public void dataUpdated()
	{
	}

	@Override
	public void checkForErrors()
	{
	}

	@Override
	protected void updateErrorDialogDismissed()
	{
	}

	@Override
	public void onRecurrenceEdit()
	{
		// Remembered in saved state so the prompt stays skipped after recreation.
		mRecurrenceEdited = true;
	}

	@Override
	public void onCloseEdit()
	{
		// Each editor's close re-checks the change flags, so confirm turns on after the first real
		// edit.
		updateConfirmState();
	}

	private void updateConfirmState()
	{
		View confirm = findViewById(R.id.confirm);
		if (confirm != null)
		{
			confirm.setEnabled(fieldChanged());
		}
	}

	private boolean fieldChanged()
	{
		// The null check covers calls made before setupData, such as the one from setupViews. A
		// change in the appointment or in its details counts.
		return mAppt != null
				&& (mAppt.fieldChanged() || (mAppt.getAppointmentDetails() != null && mAppt.getAppointmentDetails().fieldChanged()));
	}

	@Override
	protected int[] getButtonsToCobrand() {
		// Lists the confirm, cancel and delete buttons for cobranding.
		return new int[] { R.id.confirm, R.id.cancel, R.id.delete };
	}
}
