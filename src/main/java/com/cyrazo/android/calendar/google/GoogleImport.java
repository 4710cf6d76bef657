/*
 * Shows the external calendars already imported, or a first-import prompt when there are none, and
 * starts the import chain. setupViews reads the list from ExternalCalendarProvider and picks one
 * of three layouts. It runs again after the manage screen returns and on every data update, so it
 * rebuilds the rows from scratch each time. The confirm button asks for the contacts permission if
 * needed and then opens ImportChooseCalendars, whose result code this activity passes on to its
 * own caller before finishing.
 */
package com.cyrazo.android.calendar.google;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.cyrazo.android.R;
import com.cyrazo.android.activity.CoziBaseActivity;
import com.cyrazo.android.activity.CoziWebView;
import com.cyrazo.android.data.ExternalCalendarProvider;
import com.cyrazo.android.util.ActionBarManager;
import com.cyrazo.android.util.PermissionUtils;
import com.cyrazo.android.util.extension.ExternalCalendarViewExtensionKt;
import com.cyrazo.data.model.ExternalCalendar;
import com.cyrazo.data.repository.cache.ResourceState;

import java.util.List;

public class GoogleImport extends CoziBaseActivity
{
	/**
	 * Request codes for screens launched in the import chain. ImportChooseCalendars matches
	 * REQUEST_CODE_CHOOSE_ATTENDEES in the same switch as its own codes 0 to 2, so these values
	 * must stay distinct from those.
	 */
	static final int REQUEST_CODE_RECOVER_FROM_AUTH_ERROR = 1001;
	static final int REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR = 1002;
	static final int REQUEST_CODE_CHOOSE_CALENDARS = 1003;
	static final int REQUEST_CODE_CHOOSE_ATTENDEES = 1004;
    static final int REQUEST_CODE_MANAGE_CALENDAR= 1005;    
    
	/**
	 * Optional value from the launching intent, forwarded unchanged to ImportChooseCalendars and
	 * from there to ImportChooseAttendees.
	 */
	private String mAnalyticsContext = null;
	
	private int mCalendarCount = 0;
	
	public static final String KEY_ANALYTICS_CONTEXT = "key_analytics_context";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

	    setContentView(R.layout.google_import, R.layout.google_import_content, R.layout.confirm_not_now_toolbar);
	    
    	// Extras may be absent, in which case the analytics context stays null and is forwarded as
    	// null.
    	Bundle extras = getIntent().getExtras();
    	if (extras != null)
    	{
    		mAnalyticsContext = extras.getString(KEY_ANALYTICS_CONTEXT);
    	}
	    
		setupWindowShade();
	    setupViews();
	   
	    setupActionBar(ActionBarManager.ActionBarType.TITLE_ONLY);  
	    setActionBarTitle(getString(R.string.header_calendar_import), false);
	}
	
	private void setupViews()
	{
		List<ExternalCalendar> externalCalendars = ExternalCalendarProvider.getInstance(this).getExternalCalendars();
		
		Button confirmBtn = findViewById(R.id.confirm);
		Button cancelBtn = findViewById(R.id.cancel);
		
		View firstImportWrap = findViewById(R.id.first_import_wrap);
		View importedCalsWrap = findViewById(R.id.imported_cals_wrap);
		
		// A null list is treated as not yet available: the shade stays up and both sections are
		// hidden until dataUpdated calls setupViews again.
		if (externalCalendars == null)
		{
			setWindowShade(true);
			
			firstImportWrap.setVisibility(View.GONE);
			importedCalsWrap.setVisibility(View.GONE);
		}
		else if (externalCalendars.size() > 0)
		{
			setWindowShade(false);
			
			ViewGroup calList = findViewById(R.id.calendar_list);
			// Rows from an earlier call are removed first; otherwise each rebuild after a data
			// update or a return from the manage screen would append duplicate rows.
			calList.removeAllViews();
			
		    for (ExternalCalendar externalCalendar : externalCalendars) 
		    {
		    	// Deleted calendars get no row, so a list holding only deleted calendars still
		    	// shows the imported section, with no rows in it.
		    	if (externalCalendar.isDeleted())
		    	{
		    		continue;
		    	}
		    	
		    	++mCalendarCount;
		        RelativeLayout row = (RelativeLayout)getLayoutInflater().inflate(R.layout.google_import_current_cals_row, calList, false);
		    	
		        calList.addView(row);

		        TextView label = row.findViewById(R.id.label_calendar);
		        label.setText(externalCalendar.getDisplayName());

		        TextView statusLabel = row.findViewById(R.id.import_status);
		        statusLabel.setText(ExternalCalendarViewExtensionKt.getStatusDisplayString(externalCalendar, this));
		    	
		        // Copied into a final local so the click listener below can capture this row's id.
		        final String externalCalId = externalCalendar.getId();
		        
		        // clicking does nothing while the calendar is being deleted
		        if (!externalCalendar.isDeleting())
		        {
			        row.setOnClickListener(new View.OnClickListener()
					{
						public void onClick(View v) 
						{
							// The chosen id goes to ManageImportedCalendar, and any result from it
							// rebuilds this list in onActivityResult.
							Intent intent = new Intent(GoogleImport.this, ManageImportedCalendar.class);
					        intent.putExtra("key_external_cal_ID", externalCalId);
						    startActivityForResult(intent, GoogleImport.REQUEST_CODE_MANAGE_CALENDAR);
						}
					});
		        }
		        else // hide the ">" graphic
		        {
		        	row.findViewById(R.id.greater).setVisibility(View.GONE);  
		        }
		    }
			
			firstImportWrap.setVisibility(View.GONE);
			importedCalsWrap.setVisibility(View.VISIBLE);
			
			// With calendars present, both buttons shrink to their text width and become
			// import-new and cancel; the other two branches leave the buttons untouched.
			ViewGroup.LayoutParams lp = confirmBtn.getLayoutParams();
			lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			confirmBtn.setLayoutParams(lp);
			
			confirmBtn.setText(R.string.button_import_new_calendar);
			
			lp = cancelBtn.getLayoutParams();
			lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
			cancelBtn.setLayoutParams(lp);	
			
			cancelBtn.setText(R.string.button_cancel);
		}
		else
		{
			setWindowShade(false);
			
			firstImportWrap.setVisibility(View.VISIBLE);
			importedCalsWrap.setVisibility(View.GONE);
		}
	}
	
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only the import request is handled; a denial or a cancelled request leaves the user on
        // this screen with nothing started.
        switch (requestCode) {
            case PermissionUtils.PERMISSIONS_REQUEST__GOOGLE_IMPORT: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    startChooseCalendarActivity();
                }
            }
        }
    }
	
	private void startChooseCalendarActivity(){
        Intent intent = new Intent(GoogleImport.this, ImportChooseCalendars.class);
        intent.putExtra(GoogleImport.KEY_ANALYTICS_CONTEXT, mAnalyticsContext);
	    startActivityForResult(intent, GoogleImport.REQUEST_CODE_CHOOSE_CALENDARS);
    }
    
	public void buttonDone(View v) 
	{
        // Opens the calendar chooser at once when contacts access is already granted; otherwise
        // the chooser is opened later from onRequestPermissionsResult once the user grants it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            startChooseCalendarActivity();
        } else {
            ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.READ_CONTACTS);
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_CONTACTS}, PermissionUtils.PERMISSIONS_REQUEST__GOOGLE_IMPORT);
        }
	}
	
    public void buttonCancel(View v) 
    {
        setResult(RESULT_CANCELED);
        finish();
    }
    
    public void onLearnMoreClick(View v)
    {
    	CoziWebView.showWebView(this, getString(R.string.url_help_google_import), getResources().getString(R.string.header_internet_calendars));
    }
	
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) 
	{
		if (requestCode == REQUEST_CODE_CHOOSE_CALENDARS)
		{
			// let's just complete the activity
			
			setResult(resultCode);
		    finish();
		}
		else if(requestCode == REQUEST_CODE_MANAGE_CALENDAR)
		{
			// The rows are rebuilt whatever the result code, so the list shows whatever the manage
			// screen changed.
			setupViews();
		}
	}

	@Override
	protected int[] getButtonsToCobrand() 
	{
		return new int[]{R.id.confirm, R.id.cancel};
	}

	@Override
	public void checkForErrors() 
	{

	}

	@Override
	public ResourceState.CoziDataType[] getDataTypes() 
	{
		// External calendars are the one data type this screen declares; dataUpdated below
		// rebuilds the rows on every call, whatever type it is given.
		return new ResourceState.CoziDataType[]{ResourceState.CoziDataType.EXTERNAL_CALENDAR};
	}

	@Override
	protected void updateErrorDialogDismissed() 
	{	
		
	}
	
	@Override
	public void dataUpdated(ResourceState.CoziDataType dataType, Intent dataLoadedIntent) 
	{
		super.dataUpdated(dataType, dataLoadedIntent);
		
		// Base handling runs first; then the rows are rebuilt from the provider's current list.
		setupViews();
	}
}
