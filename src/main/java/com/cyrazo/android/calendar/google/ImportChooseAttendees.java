/*
 * Final step of the import chain. It rebuilds the chosen calendars from the JSON strings sent by
 * ImportChooseCalendars and shows one row with an EditAttendeesDialog for each. On done or back,
 * it saves a Google ExternalAuth built from the passed token, stamps that auth's id on every
 * calendar, saves them all and returns RESULT_OK.
 */
package com.cyrazo.android.calendar.google;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyrazo.android.R;
import com.cyrazo.android.activity.CoziBaseActivity;
import com.cyrazo.android.data.ExternalAuthProvider;
import com.cyrazo.android.data.ExternalCalendarProvider;
import com.cyrazo.android.util.ActionBarManager;
import com.cyrazo.android.widget.EditAttendeesDialog;
import com.cyrazo.data.model.ExternalAuth;
import com.cyrazo.data.model.ExternalCalendar;
import com.cyrazo.data.model.Model;
import com.cyrazo.data.repository.cache.ResourceState;

import java.util.ArrayList;
import java.util.List;

public class ImportChooseAttendees extends CoziBaseActivity
{
	/**
	 * Extra keys filled by ImportChooseCalendars.buttonDone.
	 */
	static final String KEY_AUTH_TOKEN = "key_auth_token";
	static final String KEY_EXTERNAL_CALS = "key_external_cals";
	
	private ViewGroup mCalList;
	
	private String mAnalyticsContext = null;
	
	private ScrollView mScrollView;
	
	/**
	 * Parsed calendars, in the same order as their rows and dialogs; filled only when the intent
	 * carries extras.
	 */
	List<ExternalCalendar> mCals = null;
	
	/**
	 * Token cached by the previous screen's credential; it is null if no token was fetched there.
	 */
	String mAuthToken = null;
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.google_import_choose_attendees, R.layout.google_import_choose_attendees_content, R.layout.done_toolbar);
		
		mScrollView = findViewById(R.id.scroll_view);
		mCalList = findViewById(R.id.calendar_list);
		
		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			// mDialogs comes from the base class and is reset here, so the dialog indexes for this
			// screen start from zero.
			mDialogs = new ArrayList<>();
		
			mAnalyticsContext = extras.getString(GoogleImport.KEY_ANALYTICS_CONTEXT);
			mAuthToken = extras.getString(KEY_AUTH_TOKEN);
			
		    ArrayList<String> calJsonList = extras.getStringArrayList(KEY_EXTERNAL_CALS); 
		    
		    // The calendar list extra is expected whenever extras exist; an empty list gives no
		    // rows, and done then saves only the auth.
		    mCals = new ArrayList<>(calJsonList.size());
		    for (String calJson : calJsonList)
		    {
		    	ExternalCalendar calendar = Model.parseObject(calJson,ExternalCalendar.class);
		    	mCals.add(calendar);
		    	
		    	RelativeLayout row = (RelativeLayout)getLayoutInflater().inflate(R.layout.google_import_attendee_row, mCalList, false);
		    	mCalList.addView(row);

		        TextView lbl = row.findViewById(R.id.label_calendar);
		        lbl.setText(calendar.getDisplayName());
		        
		        // mDialogs.size() before the add is this calendar's position, so the first
		        // calendar's dialog gets index 0 and the second gets 1, matching mCals.
		        EditAttendeesDialog dialog = new EditAttendeesDialog(this, mDialogs.size(), mScrollView, row, false, calendar);
		    	mDialogs.add(dialog);
		    }
		}
		
		setupActionBar(ActionBarManager.ActionBarType.TITLE_ONLY);	
		setActionBarTitle(getString(R.string.header_calendar_import), false);
	}
	
	public void buttonDone(View v) 
	{
		ExternalAuth auth = ExternalAuth.getGoogleExternalAuth(mAuthToken, ImportChooseCalendars.SCOPE);
		ExternalAuthProvider.getInstance(this).updateExternalAuth(auth);
		
		for(ExternalCalendar cal : mCals)
		{
			// Every calendar gets the new auth's id before the batch update, so each saved
			// calendar refers to this one auth.
			cal.setAuthId(auth.getAuthId());
		}
		ExternalCalendarProvider.getInstance(this).updateExternalCalendars(mCals);
		
        setResult(RESULT_OK);
        finish();
	}	
   
    public void onBackPressed() 
    {
    	// Back saves and finishes exactly like the done button.
    	buttonDone(null);
    }

	@Override
	protected void updateErrorDialogDismissed() 
	{
		
	}

	@Override
	protected int[] getButtonsToCobrand() 
	{
		return new int[]{R.id.confirm};
	}

	@Override
	public void checkForErrors() 
	{
	
	}

	@Override
	public ResourceState.CoziDataType[] getDataTypes() 
	{
		return null;
	}
}
