/*
 * Shows the state of one imported calendar and lets the user remove it. onCreate loads the
 * ExternalCalendar named by the KEY_EXTERNAL_CAL_ID extra and fills up to three message views
 * based on whether it is importing, imported, failed or deleting; any other status cancels and
 * finishes at once. The confirm button is relabelled as remove; tapping it opens a confirmation
 * dialog, and accepting asks ExternalCalendarProvider to delete the calendar and returns
 * RESULT_OK.
 */
package com.cyrazo.androidfree.calendar.google;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.activity.CoziBaseActivity;
import com.cyrazo.androidfree.cache.ResourceState;
import com.cyrazo.androidfree.data.ExternalCalendarProvider;
import com.cyrazo.androidfree.data.HouseholdProvider;
import com.cyrazo.androidfree.model.HouseholdMember;
import com.cyrazo.androidfree.newmodel.ExternalCalendar;
import com.cyrazo.androidfree.util.ActionBarManager;
import com.cyrazo.androidfree.util.DateFormats;
import com.cyrazo.androidfree.util.StringUtils;
import com.cyrazo.androidfree.widget.CoziAlertDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class ManageImportedCalendar extends CoziBaseActivity
{
    /**
     * Extra key under which the caller passes the id of the calendar to show.
     */
    static final String KEY_EXTERNAL_CAL_ID = "key_external_cal_ID";
    

	protected ExternalCalendar mExternalCal = null;



 

	  @Override
	  protected void onCreate(Bundle savedInstanceState)
	  {
	    super.onCreate(savedInstanceState);

	    setContentView(R.layout.google_import_manage_calendar, R.layout.google_import_manage_calendar_content,
	    			   R.layout.done_toolbar);
	    setupActionBar(-1, ActionBarManager.ActionBarType.TITLE_ONLY);
	    setActionBarTitle(getString(R.string.header_calendar_import), false);

	    Button b = (Button)findViewById(R.id.confirm);
	    ViewGroup.LayoutParams lp = b.getLayoutParams();
	    // Width wraps the content so the longer remove label sets the button's size.
	    lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
	    b.setLayoutParams(lp);
	    b.setText(R.string.button_remove_calendar);
	    
	    TextView message1 = (TextView)findViewById(R.id.message_body_1);
	    TextView message2 = (TextView)findViewById(R.id.message_body_2);
	    TextView message3 = (TextView)findViewById(R.id.message_body_3);

	    // message 3 is not displayed in most cases

	    Bundle extras = getIntent().getExtras();
	    // With no extras nothing is loaded, mExternalCal stays null and the layout's default text
	    // stays in place.
	    if (extras != null)
	    {
	    	mDialogs = new ArrayList<>();
	    	
	    	String externalCalId = extras.getString(KEY_EXTERNAL_CAL_ID);
	    	
	    	// Load external cal
	    	
	    	ExternalCalendarProvider externalCalProvider = ExternalCalendarProvider.getInstance(this);

	    	mExternalCal = externalCalProvider.getExternalCalendar(externalCalId);
	    	// The statuses are tested in order and the first match picks the messages.
	    	if (mExternalCal.isImporting())
	    	{
	    		// display appropriate message before data has been loaded
	    		
		    	String message = getString(R.string.message_google_import_manage_cal_processing_1, mExternalCal.getDisplayName());
		    	message1.setText(message);
		    	
		    	// get rid of extra message
		    	
		    	message2.setVisibility(View.GONE);
		    	
		    	// get rid of remove button
		    	
		    	b.setVisibility(View.GONE);
	    	}
	    	else if (mExternalCal.isImported())
	    	{
		    	// first message includes attendees imported
		    	
		    	String attendeeString = getAttendeeString(mExternalCal);
		    	
		    	String message = getString(R.string.message_google_import_manage_cal_1, mExternalCal.getDisplayName(), mExternalCal.getImportedDateDisplayString(this), attendeeString);
		    	message1.setText(message);
	    	}
	    	else if (mExternalCal.isImportFailed())
	    	{
	    		// Message depends on whether anything was imported, and if so, whether we can still
	    		// show recent failures
	    		
	    		List<Date> failureDates = mExternalCal.getFailureDates();
	    		
	    		// A partial failure is reported only for 1 to 9 failure dates. For example, 3
	    		// dates take this branch, while none, null or 10 or more fall to the plain failure
	    		// text.
	    		if ((failureDates != null) && (failureDates.size() > 0) &&
	    			(failureDates.size() < 10))
	    		{
			    	// first message includes attendees imported
			    	
			    	String attendeeString = getAttendeeString(mExternalCal);
			    	
			    	String message = getString(R.string.message_google_import_manage_cal_partial_failure_1,
			    							mExternalCal.getDisplayName(), attendeeString);
			    	message1.setText(message);

			    	// second message includes total appointments imported
			    	
			    	int resId = R.string.message_google_import_manage_cal_partial_failure_2_plural;
			    	if (mExternalCal.getImportedAppointments() == 1)
			    	{
			    		// Exactly one imported appointment takes the singular wording; zero or
			    		// more than one use the plural.
			    		resId = R.string.message_google_import_manage_cal_partial_failure_2_singular;
			    	}

			    	message = getString(resId, mExternalCal.getImportedAppointments());
			    	message2.setText(message);

			    	// third message includes failures dates
			    	
			    	resId = R.string.message_google_import_manage_cal_partial_failure_3_plural;
			    	if (failureDates.size() == 1)
			    	{
			    		resId = R.string.message_google_import_manage_cal_partial_failure_3_singular;
			    	}

			    	List<String> dateStrings = new LinkedList<String>();
			    	for (Date date : failureDates)
			    	{
			    		dateStrings.add(DateFormats.formatDateBrief(this, date));
			    	}
			    	
			    	// Joins the short date strings into one list for the message, e.g. two dates
			    	// become one phrase naming both.
			    	String errorDates = StringUtils.join(getResources(), dateStrings);
			    	
			    	message = getString(resId, failureDates.size(), errorDates);
			    	message3.setVisibility(View.VISIBLE);
			    	message3.setText(message);
	    		}
	    		else
	    		{
		    		String message = getString(R.string.message_google_import_manage_cal_failure_1, mExternalCal.getDisplayName());
		    		message1.setText(message);

		    		message = getString(R.string.message_google_import_manage_cal_failure_2);
		    		message2.setText(message);
		    		
		    		// Third message is shown unless the calendar needs re-authorization
		    		
		    		if ("re-auth".equals(mExternalCal.getErrorAction()) == false)
		    		{
		    			message = getString(R.string.message_google_import_manage_cal_failure_3);
		    			message3.setVisibility(View.VISIBLE);
		    			message3.setText(message);
		    		}
	    		}
	    	}
	    	else if (mExternalCal.isDeleting())
	    	{
	    		String message = getString(R.string.message_google_import_delete_processing);
	    		
		    	message1.setText(message);

		    	// get rid of extra message
		    	
		    	message2.setVisibility(View.GONE);		    	
		    	
		    	// get rid of remove button
		    	
		    	b.setVisibility(View.GONE);
	    	}
	    	else
	    	{
	    		// Unknown status
	    		
	    		setResult(RESULT_CANCELED);
	    		// Any status not handled above closes the screen as cancelled.
	    		finish();
	    	}
    	}
    }

	/**
	 * Reads mExternalCal, not the parameter; both callers pass that same object.
	 */
	private String getAttendeeString(ExternalCalendar externalCalendar)
	{
		// Create display string for household members
		
		List<String> memberNames = new ArrayList<String>();
		List<HouseholdMember> members = mExternalCal.getAttendeeSet(HouseholdProvider.getInstance(this).getHousehold(), false);
		
    	for (HouseholdMember member : members)
    	{
    		memberNames.add(member.getName());
    	}
    	
    	String attendeeString = StringUtils.join(getResources(), memberNames);
    	// An empty joined list falls back to the "all members" label.
    	if (StringUtils.isNullOrEmpty(attendeeString))
    	{
    		attendeeString = getString(R.string.label_all_members);
    	}
		return attendeeString;
	}

	public void buttonDone(View v)
	{
		// The button is relabelled as remove in onCreate, so tapping it starts the confirmed
		// removal.
		deleteExternalCalendar();
	}

	private void deleteExternalCalendar()
	{
		// Confirm first
		
		CoziAlertDialog dlg = new CoziAlertDialog(this, true, true);
		dlg.setOkButtonText(R.string.button_remove);
		dlg.setTitle(R.string.message_google_import_delete_title);
		dlg.setMessage(R.string.message_google_import_delete_msg);
		dlg.setOkHandler(new CoziAlertDialog.AlertButtonHandler() {
			
			@Override
			public void onButtonClick()
			{
				// Deletion happens only when the user accepts the dialog; dismissing it leaves the
				// calendar alone.
				deleteConfirmed();		
			}
		});

		dlg.show();
	}

	public void deleteConfirmed()
	{
		ExternalCalendarProvider prov = ExternalCalendarProvider.getInstance(this);
		
		prov.deleteExternalCalendar(mExternalCal);
		
		// Return ok
		setResult(RESULT_OK);
		// Closes right after asking the provider to delete, reporting RESULT_OK to the caller.
		finish();
	}

	@Override
	public ResourceState.CoziDataType[] getDataTypes() {
		return null;
	}

	@Override
	public void dataUpdated() {
	}

	@Override
	public void checkForErrors()
	{
	}

	@Override
	protected void updateErrorDialogDismissed() {
	}

	@Override
	protected int[] getButtonsToCobrand() {
		return new int[] {R.id.confirm};
	}

}
