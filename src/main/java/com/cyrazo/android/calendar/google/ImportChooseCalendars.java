/*
 * Lets the user choose which Google calendars to import. onCreate builds an AccountCredential,
 * restoring any saved account name, puts a Calendar client on it and then checks Google Play
 * services. From there, the account picker and LoadCalendarsAsyncTask fill mCalendarModel, which
 * refreshView renders as one checkbox row per calendar. Calendars already imported and not deleted
 * are shown greyed out and cannot be picked, and Next is enabled only while at least one box is
 * checked. buttonDone serializes the picks, with the cached token, for ImportChooseAttendees; an
 * OK result from there finishes this screen with OK too.
 */
package com.cyrazo.android.calendar.google;

import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrazo.android.R;
import com.cyrazo.android.activity.CoziBaseActivity;
import com.cyrazo.android.data.ExternalCalendarProvider;
import com.cyrazo.android.util.ActionBarManager;
import com.cyrazo.android.util.extension.ExternalCalendarViewExtensionKt;
import com.cyrazo.android.widget.CoziAlertDialog;
import com.cyrazo.data.model.ExternalCalendar;
import com.cyrazo.data.model.Model;
import com.cyrazo.data.repository.cache.ResourceState;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.calendar.Calendar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ImportChooseCalendars extends CoziBaseActivity
{
	  /**
	   * Request codes handled in onActivityResult alongside
	   * GoogleImport.REQUEST_CODE_CHOOSE_ATTENDEES; the Play services error dialog is created with
	   * code 0, so its result arrives as REQUEST_GOOGLE_PLAY_SERVICES.
	   */
	  static final int REQUEST_GOOGLE_PLAY_SERVICES = 0;
	  static final int REQUEST_AUTHORIZATION = 1;
	  static final int REQUEST_ACCOUNT_PICKER = 2;
	  /**
	   * Dialog id for showDialog and onCreateDialog, not a request code.
	   */
	  static final int DIALOG_GOOGLE_AUTH_ERROR = 1001;
	  
	  static final String TAG = "COZI";
	  /**
	   * Read-only calendar scope for the credential; ImportChooseAttendees reuses it when
	   * recording the auth.
	   */
	  static final String SCOPE = "oauth2: https://www.googleapis.com/auth/calendar.readonly";

	  /**
	   * Bundle key that keeps the chosen account across activity recreation.
	   */
	  private static final String KEY_ACCOUNT_NAME = "account_name";
	  /**
	   * Applied in onCreate to silence the Google API client's logger.
	   */
	  private static final Level LOGGING_LEVEL = Level.OFF;
	  private String mAnalyticsContext = null;
	  private ViewGroup mCalList;
	  /**
	   * Number of selectable boxes currently checked, kept by their listeners; for example,
	   * checking two and unchecking one leaves 1, so Next stays enabled.
	   */
	  private int mCheckCount = 0;
	  
	  /** HTTP transport used by the Calendar client. */
	  final HttpTransport transport = AndroidHttp.newCompatibleTransport();

	  /** JSON factory used by the Calendar client. */
	  final JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();

	  /** Google Accounts Credential. */
	  AccountCredential mCredential;

	  /** Calendar client. */
	  Calendar mClient;

	  /** Track each calendar item. */
	  CalendarModel mCalendarModel = new CalendarModel();

	  /** Number of calendar loading tasks running in the background. */
	  int numAsyncTasks;
	  
	  /**
	   * Only the selectable boxes, each tagged with its CalendarInfo. Both this and mCals stay
	   * null until refreshView runs, which is why buttonDone tests mCals first.
	   */
	  private List<CheckBox> mChecks = null;
	  CalendarInfo[] mCals = null;   

	  /**
	   * Already imported calendars, keyed by provider calendar id, which is compared with
	   * CalendarInfo.mId so that refreshView can mark them.
	   */
	  Map<String, ExternalCalendar> mExternalCalMap = new HashMap<String, ExternalCalendar>();
	  
	  @Override
	  protected void onCreate(Bundle savedInstanceState) 
	  {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.google_import_choose_calendars,R.layout.google_import_choose_calendars_content, R.layout.done_toolbar); 

	    setupActionBar(ActionBarManager.ActionBarType.TITLE_ONLY);  
		setActionBarTitle(getString(R.string.header_calendar_import), false);
		setupWindowShade();
	    // The shade stays up while the account is chosen and calendars load; refreshView lowers
	    // it.
	    setWindowShade(true);
	    
    	Bundle extras = getIntent().getExtras();
    	if (extras != null)
    	{
    		mAnalyticsContext = extras.getString(GoogleImport.KEY_ANALYTICS_CONTEXT);
    	}
    	
    	
	    Button confirmBtn = findViewById(R.id.confirm);
	    confirmBtn.setText(R.string.button_next);
	    confirmBtn.setEnabled(false);
	    
	    Logger.getLogger("com.google.api.client").setLevel(LOGGING_LEVEL);

	    mCalList = findViewById(R.id.calendar_list);
	    
	    List<ExternalCalendar> existingCals = ExternalCalendarProvider.getInstance(this).getExternalCalendars();
	    if (existingCals != null)
	    {
	    	for (ExternalCalendar cal : existingCals)
	        {
	    		mExternalCalMap.put(cal.getProviderCalendarId(), cal);
	        }
	    }
	    
	    // Google Accounts
	    mCredential = new AccountCredential(this, SCOPE);
	    // A restored account name lets haveGooglePlayServices go straight to loading instead of
	    // asking for the account again.
	    if (savedInstanceState != null)
        {
            String accountName = savedInstanceState.getString(ImportChooseCalendars.KEY_ACCOUNT_NAME);
            if (accountName != null)
            {
                mCredential.setSelectedAccountName(accountName);
            }
        }
	    
	    mClient = new Calendar.Builder(transport, jsonFactory, mCredential).setApplicationName("Cozi").build();
	  
	    // Google Play Services
	    if (checkGooglePlayServicesAvailable()) 
	    {
	      // Reached only when the check passes; on failure the Play services dialog is already up,
	      // and its result comes back through onActivityResult.
	      haveGooglePlayServices();
	    }
	  }
	  
	  @Override
      protected void onSaveInstanceState(Bundle activityState)
	  {
	      super.onSaveInstanceState(activityState);
	      if (mCredential.getSelectedAccountName() != null)
	      {
	          activityState.putString(ImportChooseCalendars.KEY_ACCOUNT_NAME, mCredential.getSelectedAccountName());
	      }
      }
	  
	  public void buttonDone(View v) 
	  {		  	  
		  ArrayList<String> extCals = new ArrayList<String>();
		  
		  if (mCals != null)
		  {
			  for (CheckBox check : mChecks)
			  {
				  // A box counts only if it is both checked and enabled; boxes for already
				  // imported calendars are never added to mChecks.
				  if (check.isChecked() && check.isEnabled()) // was clicked and was not import in progress  
				  {
					  CalendarInfo calInfo = (CalendarInfo)check.getTag(); 

					  // Each pick becomes a new import calendar holding only the Google summary as
					  // its display name and the calendar id, serialized to JSON for the next
					  // screen.
					  ExternalCalendar externalCal = ExternalCalendar.getExternalCalendarForImport();
					  externalCal.setDisplayName(calInfo.mSummary);
					  externalCal.setProviderCalendarId(calInfo.mId);  
					  extCals.add(Model.getJSONStringOfObject(externalCal));
				  }
			  }
		  }
		  
		  // now chain on to pick some attendees
	      Intent intent = new Intent(ImportChooseCalendars.this, ImportChooseAttendees.class);
	      intent.putStringArrayListExtra(ImportChooseAttendees.KEY_EXTERNAL_CALS, extCals); 
	      // The token the credential last fetched, or null if none was fetched yet; it is not
	      // refreshed here.
	      intent.putExtra(ImportChooseAttendees.KEY_AUTH_TOKEN, mCredential.getCachedAuthToken()); // just pass along to the chain
	      intent.putExtra(GoogleImport.KEY_ANALYTICS_CONTEXT, mAnalyticsContext);
	      startActivityForResult(intent,GoogleImport.REQUEST_CODE_CHOOSE_ATTENDEES);
	      
	  }		
	  
	  public void onBackPressed() 
	  {
	    	// Back moves on to the attendee step just like Next; with nothing checked, an empty
	    	// list is sent.
	    	buttonDone(null);
	  }

	  void showGooglePlayServicesAvailabilityErrorDialog(final int connectionStatusCode) 
	  {
	    // Posted to the UI thread so a background task can call it; request code 0 routes the
	    // dialog's result to REQUEST_GOOGLE_PLAY_SERVICES.
	    runOnUiThread(new Runnable() 
	    {
	      public void run() 
	      {
	        Dialog dialog =
	            GooglePlayServicesUtil.getErrorDialog(connectionStatusCode, ImportChooseCalendars.this, 0);
	        dialog.show();
	      }
	    });
	  }

	  void refreshView() 
	  {
		// A sorted array of clones of the model's entries, taken under the model's lock.
		mCals = mCalendarModel.toSortedArray(); 
	    mChecks = new LinkedList<CheckBox>();
						
	    for (CalendarInfo calendar : mCals) 
	    {
	        LinearLayout row = (LinearLayout)getLayoutInflater().inflate(R.layout.google_import_calendar_row, null);
	    	
	        CheckBox chk = row.findViewById(R.id.checkbox);
	        TextView lbl = row.findViewById(R.id.checkbox_label);
	        String displayName = calendar.mSummary;
	        // A calendar counts as imported only if a matching stored calendar exists and is not
	        // deleted, so a deleted one can be picked again.
	        if (mExternalCalMap.containsKey(calendar.mId) && !mExternalCalMap.get(calendar.mId).isDeleted()) // disable it if it's already been imported
	        {
	        	chk.setEnabled(false);
	        	chk.setVisibility(View.INVISIBLE);

	        	lbl.setTextColor(getResources().getColor(R.color.cozi_gray_text_v2));

	        	// For example, a calendar summarized as Work shows as Work followed by its import
	        	// status in parentheses.
	        	displayName += " (" +  ExternalCalendarViewExtensionKt.getStatusDisplayString(mExternalCalMap.get(calendar.mId), this) + ")";	        		        			        	
	        }
	        else // add listener
	        {
    	        // Keeps mCheckCount in step with the box and re-evaluates Next on each change.
    	        chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
    	        { 
    	          @Override
    	          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
    	          {        	 
    	        	  if (isChecked)
    	        	  {
    	        		  ++mCheckCount;
    	        	  }
    	        	  else
    	        	  {
    	        		  --mCheckCount;
    	        	  }
    	        	  
    	        	  updateConfirmButton();
    	          }
    	        });
    	        
    	        chk.setTag(calendar); 
    	        mChecks.add(chk);
	        }
	        
	        lbl.setText(displayName); 
	    	mCalList.addView(row);
	    }
	    
	    // Lowers the shade raised in onCreate once the rows are in place.
	    setWindowShade(false);
	  }
	  
	  private void updateConfirmButton()
	  {
	       Button confirmBtn = findViewById(R.id.confirm);
	       confirmBtn.setEnabled(mCheckCount > 0);
	  }
	  
	  @Override
	  public void onResume() 
	  {
	    super.onResume();
	  }
	  
	  @Override
	  protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	  {
	    super.onActivityResult(requestCode, resultCode, data);
	    switch (requestCode) 
	    {
	      case REQUEST_GOOGLE_PLAY_SERVICES:
	        if (resultCode == RESULT_OK) 
	        {
	          haveGooglePlayServices();
	        } 
	        else 
	        {
	          // Play services are still unavailable: the check runs again and reshows the dialog
	          // if the error is still user-recoverable.
	          checkGooglePlayServicesAvailable();
	        }
	        break;
	      case REQUEST_AUTHORIZATION:
	        if (resultCode == RESULT_OK) 
	        {
	          // Authorization granted: the calendars are loaded again; a refusal cancels the whole
	          // import.
	          LoadCalendarsAsyncTask.run(ImportChooseCalendars.this);
	        } 
	        else 
	        {
	        	setResult(RESULT_CANCELED); 
	        	finish();
	        }
	        break;
	      case REQUEST_ACCOUNT_PICKER:
	        // A picked account starts the load; an OK result with no account name does nothing
	        // further, and any other result cancels the import.
	        if (resultCode == RESULT_OK && data != null && data.getExtras() != null) 
	        {
	          String accountName = data.getExtras().getString(AccountManager.KEY_ACCOUNT_NAME);
	          if (accountName != null) 
	          {
	            mCredential.setSelectedAccountName(accountName);
	            LoadCalendarsAsyncTask.run(this);
	          }
	        }
	        else // cancel
	        {
	        	setResult(RESULT_CANCELED); 
	        	finish();
	        }
	        break;
	        
	      case GoogleImport.REQUEST_CODE_CHOOSE_ATTENDEES:
	      {
	    	    // Only an OK result ends this screen; otherwise the user is back on the calendar
	    	    // list.
	    	    if (resultCode == RESULT_OK)
	    	    {
	    	    	setResult(RESULT_OK);
	    	    	finish();
	    	    }
	      }
	    }
	  }

	  /** Check that Google Play services APK is installed and up to date. */
	  private boolean checkGooglePlayServicesAvailable() 
	  {
	    final int connectionStatusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
	    // Only a user-recoverable status shows the dialog and returns false; any other status,
	    // success included, returns true.
	    if (GooglePlayServicesUtil.isUserRecoverableError(connectionStatusCode)) 
	    {
	      showGooglePlayServicesAvailabilityErrorDialog(connectionStatusCode);
	      return false;
	    }
	    
	    return true;
	  }

	  private void haveGooglePlayServices() 
	  {
	    // check if there is already an account selected
	    if (mCredential.getSelectedAccountName() == null) 
	    {
	      // ask user to choose account
	      chooseAccount();
	    } 
	    else 
	    {
	      // load calendars
	      if (numAsyncTasks == 0) 
	      {
	        // Started only when numAsyncTasks is zero, so no load is begun while one is counted as
	        // running.
	        LoadCalendarsAsyncTask.run(this);
	      }
	    }
	  }
	  
	  private void chooseAccount() 
	  {
	    // The picker's result arrives as REQUEST_ACCOUNT_PICKER.
	    startActivityForResult(mCredential.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER);
	  }

	  @Override
	  protected Dialog onCreateDialog(int id) 
	  {
        switch (id) 
        {
      	  case DIALOG_GOOGLE_AUTH_ERROR:
      	  {
      		CoziAlertDialog dlg = new CoziAlertDialog(this);
      		dlg.setTitle(R.string.message_google_import_error_title);
      		dlg.setMessage(R.string.message_google_import_error_msg);
      		return dlg;
          }
        }
        
        return super.onCreateDialog(id);
	  }
	  
	  public void showGoogleAuthErrorDialog() 
	  {
	      runOnUiThread(new Runnable() 
	      {
	        public void run() 
	        {
	          // Posted to the UI thread so a background task can call it; showDialog builds the
	          // dialog through onCreateDialog.
	          showDialog(DIALOG_GOOGLE_AUTH_ERROR);
	        }
	      });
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

	  @Override
	  protected void updateErrorDialogDismissed() 
	  {
		  
	  }

	  @Override
	  protected int[] getButtonsToCobrand() 
	  {
		  return new int[]{R.id.confirm};
	  }
	}
