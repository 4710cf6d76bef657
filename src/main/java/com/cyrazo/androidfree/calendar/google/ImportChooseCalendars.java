/*
 * Lets the user pick which Google calendars to import, then hands the picks to the attendee step.
 * onCreate indexes the calendars already imported by provider id and builds an account credential
 * and a Calendar client. If Google Play services is usable, it either opens the account picker or
 * starts LoadCalendarsAsyncTask, which fills mCalendarModel and calls refreshView to build one
 * checkbox row per calendar. Confirming turns the checked calendars into JSON and passes them,
 * with the credential's cached token, to ImportChooseAttendees. An OK result from that screen
 * finishes this one with OK, while a refused picker or authorization cancels the import.
 */
package com.cyrazo.androidfree.calendar.google;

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

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.activity.CoziBaseActivity;
import com.cyrazo.androidfree.cache.ResourceState;
import com.cyrazo.androidfree.data.ExternalCalendarProvider;
import com.cyrazo.androidfree.newmodel.ExternalCalendar;
import com.cyrazo.androidfree.newmodel.Model;
import com.cyrazo.androidfree.util.ActionBarManager;
import com.cyrazo.androidfree.widget.CoziAlertDialog;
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

public class ImportChooseCalendars extends CoziBaseActivity {
    /**
     * Request code for auto Google Play Services error resolution.
     */
    static final int REQUEST_GOOGLE_PLAY_SERVICES = 0;

    /**
     * Request code for Google auth error resolution.
     */
    static final int REQUEST_AUTHORIZATION = 1;

    /**
     * Request code for the account picker.
     */
    static final int REQUEST_ACCOUNT_PICKER = 2;

    /**
     * Also used by LoadCalendarsAsyncTask as the log tag when a load fails.
     */
    static final String TAG = "COZI";

    /**
     * Applied to the Google API client logger in onCreate, so that library's logging is switched
     * off.
     */
    private static final Level LOGGING_LEVEL = Level.OFF;

    /**
     * Stored Account Name Key.
     */
    private static final String KEY_ACCOUNT_NAME = "account_name";

    /**
     * Read-only calendar scope handed to AccountCredential; only the calendar list is fetched with
     * it.
     */
    static final String SCOPE =
            "oauth2: https://www.googleapis.com/auth/calendar.readonly";

    /**
     * Field initializers run before onCreate, so both are ready when mClient is built there.
     */
    final HttpTransport transport = AndroidHttp.newCompatibleTransport();
    final JsonFactory jsonFactory = JacksonFactory.getDefaultInstance();

    // Google client
    Calendar mClient;

    // Google account credential
    AccountCredential mCredential;

    /**
     * Shared with LoadCalendarsAsyncTask, which resets it on its worker thread; refreshView then
     * reads it as a sorted array.
     */
    CalendarModel mCalendarModel = new CalendarModel();

    private String mAnalyticsContext = null;

    /**
     * Number of running LoadCalendarsAsyncTask instances, raised in onPreExecute and lowered in
     * onPostExecute; haveGooglePlayServices starts a load only when it is zero.
     */
    int numAsyncTasks;

    private ViewGroup mCalList;

    /**
     * Count of selectable boxes currently checked, kept by the listeners from refreshView; the
     * confirm button is enabled only while it is above zero.
     */
    private int mCheckCount = 0;
    private List<CheckBox> mChecks = null;

    /**
     * Stays null until the first successful load, which is how buttonDone knows whether mChecks
     * has been built.
     */
    CalendarInfo[] mCals = null;

    /**
     * Keyed by provider calendar id; if two stored calendars share an id, the later one in the
     * provider's list wins.
     */
    Map<String, ExternalCalendar> mExternalCalMap = new HashMap<String, ExternalCalendar>();

    /**
     * Dialog ID for Google Auth Errors.
     */
    static final int DIALOG_GOOGLE_AUTH_ERROR = 1001;


 
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.google_import_choose_calendars,
    			   R.layout.google_import_choose_calendars_content,
    			   R.layout.done_toolbar);
    
    setupActionBar(-1, ActionBarManager.ActionBarType.TITLE_ONLY);
    setActionBarTitle(getString(R.string.header_calendar_import), false);

    setupWindowShade();
    // The shade stays up until refreshView has built the list.
    setWindowShade(true);
    
	Bundle extras = getIntent().getExtras();
	if (extras != null)
	{
		mAnalyticsContext = extras.getString("key_analytics_context");
	}

	Button button = (Button)findViewById(R.id.confirm);
	button.setText(R.string.button_next);
	
	// Starts disabled because nothing is checked yet; updateConfirmButton turns it on later.
	button.setEnabled(false);

    Logger.getLogger("com.google.api.client").setLevel(LOGGING_LEVEL);

    mCalList = (ViewGroup)this.findViewById(R.id.calendar_list);
    
    // Find already imported calendars, so we can ensure that they're not added again
    
    ExternalCalendarProvider prov = ExternalCalendarProvider.getInstance(this);
    List<ExternalCalendar> externalCalList = prov.getExternalCalendars();
    if (externalCalList != null)
    {
        for (ExternalCalendar externalCal : externalCalList)
        {
        	mExternalCalMap.put(externalCal.getProviderCalendarId(), externalCal);
        }
    }

    // Google accounts.
    mCredential = new AccountCredential(this, SCOPE);

    // Restores the account chosen before recreation so the picker is not shown again;
    // onSaveInstanceState writes this key.
    if (savedInstanceState != null)
    {
      String accountName = savedInstanceState.getString(KEY_ACCOUNT_NAME);
      if (accountName != null) {
        mCredential.setSelectedAccountName(accountName);
      }
    }

    // Google Calendar client.
    mClient = new Calendar.Builder(
    		this.transport, this.jsonFactory, mCredential).setApplicationName("Cozi").build();

    // If services need user action, the error dialog is shown instead and the flow resumes in
    // onActivityResult under REQUEST_GOOGLE_PLAY_SERVICES.
    if (checkGooglePlayServicesAvailable())
    {
      haveGooglePlayServices();
    }
  }
  
  @Override
  protected void onSaveInstanceState(Bundle outState)
  {
    super.onSaveInstanceState(outState);
    if (mCredential.getSelectedAccountName() != null) {
  	  outState.putString(KEY_ACCOUNT_NAME, mCredential.getSelectedAccountName());
    }
  }

	/**
	 * Builds one import ExternalCalendar from each box that is both checked and enabled, using the
	 * row's CalendarInfo for name and id. For example, with three rows listed and two checked, the
	 * extra carries two JSON strings. The result comes back under request code 1004.
	 */
	public void buttonDone(View v)
	{
		ArrayList<String> externalCalsJson = new ArrayList<String>();
		// Before any load succeeds, an empty list is sent.
		if (mCals != null)
		{
			for (CheckBox cb : mChecks)
			{
				if ((cb.isChecked()) && (cb.isEnabled()))
				{
					CalendarInfo ci = (CalendarInfo)cb.getTag();
					ExternalCalendar externalCal = ExternalCalendar.getExternalCalendarForImport();
					
					externalCal.setDisplayName(ci.mSummary);
					externalCal.setProviderCalendarId(ci.mId);

					externalCalsJson.add(Model.getJSONStringOfObject(externalCal));
				}
			}
		}
		
		Intent i = new Intent(this, ImportChooseAttendees.class);
		i.putStringArrayListExtra("key_external_cals", externalCalsJson);
		i.putExtra("key_auth_token", mCredential.getCachedAuthToken());
		i.putExtra("key_analytics_context", mAnalyticsContext);
		
		// 1004 is matched in onActivityResult to finish this screen on success.
		this.startActivityForResult(i, 1004);
	}

	@Override
	public void onBackPressed()
	{
		// Back does the same as confirm, so it opens the attendee step with whatever is checked,
		// even nothing.
		buttonDone(null);
	}

  /** Check that Google Play services APK is installed and up to date. */
  private boolean checkGooglePlayServicesAvailable()
  {
    final int connectionStatusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
    // Only user-recoverable codes show a dialog and return false; every other code, including
    // success, returns true.
    if (GooglePlayServicesUtil.isUserRecoverableError(connectionStatusCode))
    {
      showGooglePlayServicesAvailabilityErrorDialog(connectionStatusCode);
      return false;
    }

    return true;
  }

  void showGooglePlayServicesAvailabilityErrorDialog(
      final int connectionStatusCode) {
    // Posted to the UI thread because LoadCalendarsAsyncTask calls this from its worker thread.
    runOnUiThread(new Runnable() {
      public void run() {
        Dialog dialog = GooglePlayServicesUtil.getErrorDialog(connectionStatusCode,
            ImportChooseCalendars.this, REQUEST_GOOGLE_PLAY_SERVICES);
        dialog.show();
      }
    });
  }

  /**
   * Called in the original thread of the activity.
   */
  void refreshView()
  {
    // Runs after a successful load; mChecks is rebuilt on each call, and each row is appended to
    // mCalList.
    mCals = mCalendarModel.toSortedArray();
    mChecks = new LinkedList<CheckBox>();
    
    for (CalendarInfo ci : mCals)
    {
    	LinearLayout v = (LinearLayout)this.getLayoutInflater().inflate(R.layout.google_import_calendar_row, null);
    	
    	CheckBox cb = (CheckBox)v.findViewById(R.id.checkbox);
    	TextView lbl = (TextView)v.findViewById(R.id.checkbox_label);
    	String labelString = ci.mSummary;
    	
    	// A row is selectable when its id was never imported, or was imported but is now marked
    	// deleted, so a removed calendar can be picked again.
    	if ((mExternalCalMap.containsKey(ci.mId) == false) || (mExternalCalMap.get(ci.mId).isDeleted()))
    	{
	    	cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
	    	{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					// The count moves only on real state changes, so it tracks how many selectable
					// boxes are checked.
					if (isChecked)
					{
						mCheckCount++;
					}
					else
					{
						mCheckCount--;
					}
					
					updateConfirmButton();
				}
	    		
	    	});
	    	
	    	// The tag carries the CalendarInfo that buttonDone reads back.
	    	cb.setTag(ci);
	    	mChecks.add(cb);
    	}
    	else
    	{
    		// An already-imported row hides its box and grays its label, which becomes the summary
    		// plus the stored status in parentheses.
    		cb.setEnabled(false);
    		cb.setVisibility(View.INVISIBLE);
    		lbl.setTextColor(getResources().getColor(R.color.cozi_gray_text_v2));
    		
    		labelString = ci.mSummary + " (" + mExternalCalMap.get(ci.mId).getStatusDisplayString(this) + ")";
    	}

    	lbl.setText(labelString);
    	mCalList.addView(v);
    }
    
    // Lowers the shade raised in onCreate.
    setWindowShade(false);
  }

  	// Enable or disable confirm button based on whether any calendars are selected
  	
  	private void updateConfirmButton()
  	{
  		Button button = (Button)findViewById(R.id.confirm);
  		
  		if (mCheckCount > 0)
  		{
  			button.setEnabled(true);
  		}
  		else
  		{
  			button.setEnabled(false);
  		}
  	}
  
  @Override
  public void onResume()
  {
    super.onResume();
  }


  @Override
  protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
  {
	  super.onActivityResult(requestCode, resultCode, data);
	  
	  switch (requestCode)
	  {
	      case REQUEST_GOOGLE_PLAY_SERVICES:
	      {
	        // On success the account and load flow continues; otherwise the check runs again and
	        // may show the dialog again.
	        if (resultCode == RESULT_OK)
	        {
	          haveGooglePlayServices();
	        }
	        else
	        {
	          checkGooglePlayServicesAvailable();
	        }
	        break;
	      }
	  
	      case REQUEST_AUTHORIZATION:
	      {
	    	  if (resultCode == RESULT_OK)
	    	  {
	    		  // Access was granted on the consent screen, so the load that failed is retried.
	    		  LoadCalendarsAsyncTask.run(this);
	    	  }
	    	  else
	    	  {
	    		  // abort - cancel import
	    		  setResult(RESULT_CANCELED);
	    		  finish();
	    	  }
	    	  break;
	      }

	      case REQUEST_ACCOUNT_PICKER:
	      {
	    	// A cancelled picker or an empty reply cancels the whole import; an OK reply without
	    	// an account name leaves the screen as it is.
	    	if ((resultCode == RESULT_OK) && (data != null) && (data.getExtras() != null))
	        {
	          String accountName = data.getExtras().getString(AccountManager.KEY_ACCOUNT_NAME);
	          
	          if (accountName != null)
	          {
	            mCredential.setSelectedAccountName(accountName);
	            LoadCalendarsAsyncTask.run(this);
	          }
	        }
	    	else
	    	{
	    		  // abort - cancel import
	    		  setResult(RESULT_CANCELED);
	    		  finish();
	    	}
	        break;
	      }
	      
	      case 1004:
	      {
	    	  // Any other result from the attendee step leaves this screen open for a new choice.
	    	  if (resultCode == RESULT_OK)
	    	  {
	    		  // Completed import. Return ok
	    		  setResult(RESULT_OK);
	    		  finish();
	    	  }	    	  
	      }
	  }
  }

  /**
   * Opens the picker when no account is chosen; otherwise loads calendars unless a load is already
   * running.
   */
  private void haveGooglePlayServices() {
    // check if there is already an account selected
    if (mCredential.getSelectedAccountName() == null)
    {
      // ask user to choose account
      chooseAccount();
    }
    else if (this.numAsyncTasks == 0)
    {
      // load calendars
      LoadCalendarsAsyncTask.run(this);
    }
  }

  private void chooseAccount()
  {
    // The chosen account comes back through onActivityResult under REQUEST_ACCOUNT_PICKER.
    startActivityForResult(mCredential.newChooseAccountIntent(), REQUEST_ACCOUNT_PICKER);
  }


@Override
protected Dialog onCreateDialog(int id)
{
	Dialog dialog = null;
	
	switch (id)
	{
		// Activity keeps the dialog made here, so it is built only the first time showDialog asks
		// for this id.
		case DIALOG_GOOGLE_AUTH_ERROR:
		{
			CoziAlertDialog cozDialog = new CoziAlertDialog(this);
			cozDialog.setTitle(R.string.message_google_import_error_title);
			cozDialog.setMessage(R.string.message_google_import_error_msg);
			dialog = cozDialog;
			break;
		}
		default:
		{
			dialog = super.onCreateDialog(id);
			break;
		}
	}
	
	return dialog;
}

/**
 * Show a dialog to indicate Google authentication errors.
 */
public void showGoogleAuthErrorDialog()
{
    // Called from LoadCalendarsAsyncTask's worker thread, so showDialog is posted to the UI
    // thread.
    runOnUiThread(new Runnable() {
        @Override
        public void run()
        {
        	showDialog(DIALOG_GOOGLE_AUTH_ERROR);
        }
    });	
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
