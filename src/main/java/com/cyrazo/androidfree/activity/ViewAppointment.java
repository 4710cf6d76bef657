/*
 * Shows one calendar item in read-only form. setupData takes the item id and day from the
 * launching intent's extras, loads the item from CalendarProvider and fills in the views. If no
 * item is found, the activity closes with RESULT_OK. The menu and toolbar buttons lead to edit
 * (started for a result), delete (a confirmation dialog that calls back deleteConfirmed), refresh
 * and home. Because dataUpdated runs setupData again, the screen is rebuilt from the provider each
 * time calendar data changes.
 */
package com.cyrazo.androidfree.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.cyrazo.androidfree.CoziAndroid;
import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.cache.ResourceState;
import com.cyrazo.androidfree.data.CalendarProvider;
import com.cyrazo.androidfree.data.CobrandProvider;
import com.cyrazo.androidfree.data.HouseholdProvider;
import com.cyrazo.androidfree.data.PhoneSettingsProvider;
import com.cyrazo.androidfree.model.AppointmentDetails;
import com.cyrazo.androidfree.model.CalendarItem;
import com.cyrazo.androidfree.model.Day;
import com.cyrazo.androidfree.model.Household;
import com.cyrazo.androidfree.model.PhoneSettings;
import com.cyrazo.androidfree.util.ActivityUtils;
import com.cyrazo.androidfree.util.AdvertisingUtils;
import com.cyrazo.androidfree.util.AnalyticsUtils;
import com.cyrazo.androidfree.util.DateUtils;
import com.cyrazo.androidfree.util.IOUtils;
import com.cyrazo.androidfree.widget.PredicateLayout;

import java.net.URLEncoder;
import java.util.Date;

/**
 * Implements DeleteConfirmationListener so the dialog from
 * ActivityUtils.getDeleteAppointmentDialog can call deleteConfirmed on this activity.
 */
public class ViewAppointment extends CoziBaseActivity implements ActivityUtils.DeleteConfirmationListener {

    /**
     * Map apps take a geo URI; the URL-encoded location is appended as the search query.
     */
    private static final String MAPS_URI_APP = "geo:0,0?q=";

    /**
     * Used only when no installed app can handle the geo URI.
     */
    private static final String MAPS_URI_WEB = "http://maps.google.com/?q=";

    /**
     * Request code for EditAppointment, checked in onActivityResult; it shares the value 1 with
     * EDIT_ORDER, but the two are never compared with each other.
     */
    private static final int ACTIVITY_EDIT = 1;
    
    /**
     * Menu item ids; onMenuItemSelected switches on the same constants.
     */
    private static final int EDIT_ORDER = 1;
    
    private static final int DELETE_ORDER = 2;
    
    private static final int REFRESH_ORDER = 3;
    
    private static final int HOME_ORDER = 4;
    
    /**
     * Day passed in the intent; it is used for the lookup, passed on to EditAppointment and used
     * as the refresh target.
     */
    private Date mSelectedDay;
    
    /**
     * Start day of the item the provider returned for mSelectedDay; recurring items show it as the
     * happens date.
     */
    private Date mOccurrenceStartDay;
    
    /**
     * Stays null when the lookup fails.
     */
    private CalendarItem mAppointment;
    
    /** Called when the activity is first created. */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Views must be inflated before setupData, which looks up and fills them with
        // findViewById.
        setupViews();
        setupData();
        
        // The page is tracked even when setupData has already called finish.
        AnalyticsUtils.trackPage(this, this.tracker, "/calendar/view");
    }
    
    @Override
    protected String getAdvertisingSiteID(boolean largeScreen) {
    	return AdvertisingUtils.getAppointmentSiteID(this, largeScreen);
    }
    
    private void setupViews() {
        // setupData expects every view id it reads to exist in these layouts.
        setContentView(R.layout.appointment_view, R.layout.appointment_view_content, R.layout.appointment_view_toolbar);
        
        View separator = findViewById(R.id.primary_separator);
        
        // Some layouts have no primary separator, so it is tinted only when found.
        if (separator != null) {
            CobrandProvider cobrand = CobrandProvider.getInstance(this);
            separator.setBackgroundColor(cobrand.getRuleColor());
        }
        // The white pane header is set only on large-screen devices.
        if (this.mPageLayout.isLargeScreenDevice()) {
        	//Set the header in the white pane header location.
        	
            View header = this.mPageLayout.setWhitePaneHeaderView(R.layout.edit_header, true);
            TextView text = (TextView) header.findViewById(R.id.edit_header);
            if (text != null) {
                text.setText(R.string.header_view_appointment);            	
            }
        }
    }
    
    private void setupData() {
        HouseholdProvider householdProvider = HouseholdProvider.getInstance(this);
        final Household household = householdProvider.getHousehold();

        // Extras are keyed by the class names of CalendarItem and Day, the same keys
        // editAppointment uses when it starts EditAppointment.
        Bundle bundle = getIntent().getExtras();
        String appId = bundle.getString(CalendarItem.class.getName());
        mSelectedDay = (Date) bundle.get(Day.class.getName());
        CalendarProvider calendarProvider =  CalendarProvider.getInstance(this);
        mAppointment = calendarProvider.getAppointment(appId, mSelectedDay);
        
        // A missing item closes the screen at once. Because dataUpdated reruns this method, an
        // item that disappears after a refresh also closes the view.
        if (mAppointment == null) {
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            mOccurrenceStartDay = mAppointment.getStartDay();

	        TextView text = (TextView) findViewById(R.id.subject);
	        text.setText(mAppointment.getDescription());
	        
	        // Details may be null, so the location, recurrence, notes and reminder sections each
	        // check for null on their own.
	        final AppointmentDetails apptDetails = mAppointment.getAppointmentDetails();
            
            if (apptDetails != null) {
                String location = apptDetails.getLocation();
                // A location made only of whitespace leaves the location and map views hidden.
                if (location != null && location.trim().length() > 0) {
    	            text = (TextView) findViewById(R.id.location);
    	            text.setText(location);
    	            text.setVisibility(View.VISIBLE);
    	            
    	            findViewById(R.id.view_map).setVisibility(View.VISIBLE);
    	            text = (TextView) findViewById(R.id.view_map);
    	            text.setText(R.string.message_view_map);
    	            
    	            // The listener tries a map app first. For a location of "Town Hall", the URI
    	            // becomes "geo:0,0?q=Town+Hall", since URLEncoder uses form encoding. If no
    	            // activity handles it, the same query is opened as a web URL.
    	            View.OnClickListener listener = new View.OnClickListener() {
                        public void onClick(View view) {
                            Uri uri = Uri.parse(MAPS_URI_APP + URLEncoder.encode(apptDetails.getLocation()));
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                uri = Uri.parse(MAPS_URI_WEB + URLEncoder.encode(apptDetails.getLocation()));
                                intent = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(intent);
                            }
                        }
                    };
                    
                    text.setOnClickListener(listener);
                }
            }
            
            // Read-only items hide edit and delete and show done. onCreateOptionsMenu also leaves
            // out their menu entries.
            if (mAppointment.isReadOnly()) {
                findViewById(R.id.edit).setVisibility(View.GONE);
                findViewById(R.id.delete).setVisibility(View.GONE);
                findViewById(R.id.done).setVisibility(View.VISIBLE);
                
                TextView readOnly = (TextView) findViewById(R.id.read_only);
                readOnly.setVisibility(View.VISIBLE);
                
                // To-do items have no end, start time or duration, so those rows are hidden and
                // the start label reads as a due date. The message ends with the item's source and
                // a period.
                if ("todo".equals(mAppointment.getType())) {
                	mPageLayout.setTitle(getString(R.string.header_view_todo_item));
                    readOnly.setText(getString(R.string.message_todo_appointment) + " " + mAppointment.getSource() + ".");
                    findViewById(R.id.end_row).setVisibility(View.GONE);
                    findViewById(R.id.start_time).setVisibility(View.GONE);
                    findViewById(R.id.duration_row).setVisibility(View.GONE);
                    TextView label = (TextView) findViewById(R.id.label_start);
                    label.setText(R.string.label_due);
                } else {
                    String source = mAppointment.getSource();
                    // The source text carries its own surrounding spaces, so the prefix and suffix
                    // are joined to it directly. A source of "School" gives prefix + " the School
                    // " + suffix, and a null or empty source gives " a shared ".
                    if (source == null || source.length() == 0) {
                        source = " a shared ";
                    } else {
                        source = " the " + source + " ";
                    }
                	readOnly.setText(getString(R.string.read_only_prefix) + source + getString(R.string.read_only_suffix));
                }
            }
            
            if(apptDetails != null) {
	            if (mAppointment.isRecurring()) {
	                TextView recurrence = (TextView) findViewById(R.id.recurrence);
	                String recurrenceText = apptDetails.getRecurrenceText();
	                // Blank recurrence text shows the loading message instead.
	                if(recurrenceText != null && recurrenceText.trim().length() > 0) {
	                	recurrence.setText(recurrenceText);
	                } else {
	                	recurrence.setText(getResources().getString(R.string.message_loading));
	                }
	                findViewById(R.id.recurrence_row).setVisibility(View.VISIBLE);
	                findViewById(R.id.recurrence_separator).setVisibility(View.VISIBLE);
	            }
	
	            String notes = apptDetails.getNotes();
	            if (notes != null && notes.trim().length() > 0) {
	                TextView notesView = (TextView) findViewById(R.id.notes);
	                notesView.setText(notes);
	                notesView.setAutoLinkMask(Linkify.ALL);
	                findViewById(R.id.notes_row).setVisibility(View.VISIBLE);
	                findViewById(R.id.notes_separator).setVisibility(View.VISIBLE);
	            }
            }
            
            TextView reminderTxt = (TextView) findViewById(R.id.reminder);
            // -1 means no reminder; it is also kept when details are null. A value of 0 counts as
            // a reminder, since 0 > -1.
            int reminderMinutes = -1;
            
            if(apptDetails != null) {
            	reminderMinutes = apptDetails.getReminderMinutesBefore();
            }
            
            if (reminderMinutes > -1) {
                PhoneSettingsProvider psProvider = PhoneSettingsProvider.getInstance(this);
                PhoneSettings ps = psProvider.getPhoneSettings();
                
                // Formatted once and used both in the reminder line and in the explanation.
                String durationDisplay = ActivityUtils.getDurationDisplay(getResources(), reminderMinutes, true);
                
                // A reminder can be set but not supported for this item, household and phone
                // settings. The line then reads no reminder, but the explanation row is still
                // filled.
                boolean reminderSupported = ActivityUtils.reminderSupported(mAppointment, household, ps, getResources());
                
                if (reminderSupported) {                
                    reminderTxt.setText(durationDisplay + " " + getResources().getString(R.string.message_before));
                } else {
                    reminderTxt.setText(getResources().getString(R.string.no_reminder));
                }
                
                TextView reminderExplanationTxt = (TextView) findViewById(R.id.reminder_explanation);
                reminderExplanationTxt.setText(ActivityUtils.getReminderExplanation(mAppointment, household, ps, getResources(), durationDisplay));
            }else{
                reminderTxt.setText(getResources().getString(R.string.no_reminder));
                findViewById(R.id.reminder_explanation_row).setVisibility(View.GONE);
            }
            
            // Times follow the device's 12- or 24-hour setting.
            boolean is24HourFormat = DateFormat.is24HourFormat(this);
            
            TextView time = (TextView) findViewById(R.id.start_time);
            time.setText(mAppointment.getStartTimeDisplay(getResources(), is24HourFormat));
            
            // Both the plain rows and the repeats rows are filled. The recurrence check below
            // decides which set is visible.
            time = (TextView) findViewById(R.id.repeats_start_time);
            time.setText(mAppointment.getStartTimeDisplay(getResources(), is24HourFormat));
            
            time = (TextView) findViewById(R.id.end_time);
            time.setText(mAppointment.getEndTimeDisplay(is24HourFormat));
            
            time = (TextView) findViewById(R.id.repeats_end_time);
            time.setText(mAppointment.getEndTimeDisplay(is24HourFormat));
            
            TextView durationTxt = (TextView) findViewById(R.id.duration);
            durationTxt.setText(ActivityUtils.getDurationDisplay(getResources(), mAppointment.getDurationMinutes(), false));           
            
            TextView repeatsDurationTxt = (TextView) findViewById(R.id.repeats_duration);
            repeatsDurationTxt.setText(ActivityUtils.getDurationDisplay(getResources(), mAppointment.getDurationMinutes(), false));
            
            TextView dateTxt = (TextView) findViewById(R.id.start_date);
            dateTxt.setText(DateUtils.formatDate(mAppointment.getStartDay()));
            
            // The end date is written only when the item spans more than one day.
            if (mAppointment.getDateSpan() > 0) {
                dateTxt = (TextView) findViewById(R.id.end_date);
                dateTxt.setText(DateUtils.formatDate(mAppointment.getEndDay()));
            }
            
            // Recurring items swap the start, end and duration rows for the repeats rows and show
            // which occurrence this is.
            if (mAppointment.isRecurring()) {
                TextView happensDateText = (TextView) findViewById(R.id.happens_date);
                happensDateText.setText(DateUtils.formatDate(mOccurrenceStartDay));
                findViewById(R.id.happens_row).setVisibility(View.VISIBLE);
                findViewById(R.id.happens_separator).setVisibility(View.VISIBLE);
                
                findViewById(R.id.start_row).setVisibility(View.GONE);
                findViewById(R.id.end_row).setVisibility(View.GONE);
                findViewById(R.id.duration_row).setVisibility(View.GONE);
                findViewById(R.id.repeats_start_row).setVisibility(View.VISIBLE);
                findViewById(R.id.repeats_end_row).setVisibility(View.VISIBLE);
            }
            
            int textColor = getResources().getColor(R.color.text_default);
            final PredicateLayout attendeesLayout = ((PredicateLayout)findViewById(R.id.attendees));
            // setupData can run many times through dataUpdated. Without clearing, the attendee
            // views would pile up on each refresh.
            attendeesLayout.removeAllViews();
            ActivityUtils.addAttendeeDisplay(this, mAppointment.getAttendeeSet(household), textColor, attendeesLayout, R.layout.member_large, null);
        }
    }
    
    public boolean onCreateOptionsMenu(Menu menu) {
    	super.onCreateOptionsMenu(menu);
        
    	// mAppointment may be null here. setupData calls finish when the
    	// item is missing, but finish does not stop the menu from being built.
    	if (mAppointment != null && ! mAppointment.isReadOnly()) {
    		menu.add(Menu.NONE, ViewAppointment.EDIT_ORDER, Menu.NONE, R.string.menu_edit_appointment);
    		menu.add(Menu.NONE, ViewAppointment.DELETE_ORDER, Menu.NONE, R.string.menu_delete_appointment);
    	}
    	
    	// Refresh and home are always offered, even for read-only items.
    	menu.add(Menu.NONE, ViewAppointment.REFRESH_ORDER, Menu.NONE, R.string.menu_refresh);
    	menu.add(Menu.NONE, ViewAppointment.HOME_ORDER, Menu.NONE, R.string.menu_home);
        return true;
    }
    
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        switch (item.getItemId()) {
			case ViewAppointment.EDIT_ORDER:
			    editAppointment();
			    return true;
			case ViewAppointment.DELETE_ORDER:
			    deleteAppointment();
			    return true;
			case ViewAppointment.REFRESH_ORDER:
	            // The refresh covers the day the screen was opened for, not the occurrence start
	            // day.
	            CalendarProvider calendarProvider =  CalendarProvider.getInstance(getApplicationContext());
	            calendarProvider.refresh(mSelectedDay);
			    return true;
			case ViewAppointment.HOME_ORDER :
			    // Home starts the main activity without finishing this one.
			    startActivity(new Intent(getApplication(), CoziAndroid.class));
			    return true;
			default :
			    return super.onMenuItemSelected(featureId, item);
        }
    }
    
    /**
     * These public View-taking methods let the toolbar buttons call the same code as the menu
     * items.
     */
    public void editAppointment(View view) {
        editAppointment();
    }
    
    public void deleteAppointment(View view) {
        deleteAppointment();
    }
    
    /**
     * Done is the only exit button shown for read-only items.
     */
    public void done(View view) {
        setResult(Activity.RESULT_OK);
        finish();
    }
    
    private void deleteAppointment() {
        // A recurring item cannot be deleted while offline; dialog 102 is shown instead.
        // Non-recurring items go to the confirmation dialog either way.
        if (mAppointment.isRecurring() && ! IOUtils.isConnected(this)) {
            showDialog(102);
        } else {
            Dialog dialog = ActivityUtils.getDeleteAppointmentDialog(this, mAppointment, this);
            dialog.show();
        }
    }

    /**
     * Reached only after the user confirms in the delete dialog. This method only records the
     * event and closes with RESULT_OK.
     */
    public void deleteConfirmed() {
        AnalyticsUtils.trackEvent(this, this.tracker, "calendar", "delete");
        
        setResult(Activity.RESULT_OK);
        finish();
    }
    
    private void editAppointment() {
        // Uses the same offline rule for recurring items as deleteAppointment.
        if (mAppointment.isRecurring() && ! IOUtils.isConnected(this)) {
            showDialog(102);
        } else {
            Intent intent = new Intent(this, EditAppointment.class);
            // Uses the series id and the originally selected day, not the occurrence start day.
            intent.putExtra(CalendarItem.class.getName(), mAppointment.getId());
            intent.putExtra(Day.class.getName(),mSelectedDay);
            startActivityForResult(intent,ACTIVITY_EDIT);
            
            AnalyticsUtils.trackPage(this, this.tracker, "/calendar/edit");
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        
        // A saved edit closes this screen as well, while a cancelled edit returns to it.
        if (requestCode == ACTIVITY_EDIT && resultCode == Activity.RESULT_OK) {
            finish();
        }
    }
    
    // Interface methods
    
    @Override
    public ResourceState.CoziDataType[] getDataTypes() {
        // CALENDAR_ITEM is the only data type this screen declares.
        return new ResourceState.CoziDataType[] {ResourceState.CoziDataType.CALENDAR_ITEM};
    }

    @Override
    public void dataUpdated() {
        // Rebuilds every field from the provider. This may finish the activity if the item is
        // gone.
        setupData();
    }
    
    @Override
    protected int getDisconnectedMessageId() {
        // Recurring items get their own offline message.
        return mAppointment.isRecurring() ? R.string.label_offline_recurring : R.string.label_offline_mode;
    }
    
    @Override
    public void checkForErrors() {
        CalendarProvider calendarProvider =  CalendarProvider.getInstance(getApplicationContext());
        // Failed updates are kept in the inherited mUpdateErrors field, and dialog 101 is shown
        // only when the list is non-empty.
        this.mUpdateErrors = calendarProvider.getFailedAppointmentUpdates();
        
        if(this.mUpdateErrors != null && this.mUpdateErrors.size() > 0) {
            showDialog(101);
        }
    }
    
    @Override
    protected void updateErrorDialogDismissed() {
        CalendarProvider calendarProvider =  CalendarProvider.getInstance(getApplicationContext());
        // Clearing the provider's list stops the next checkForErrors from reporting the same
        // failures again.
        calendarProvider.clearFailedAppointmentUpdates();
    }

	@Override
	protected int[] getButtonsToCobrand() {
		// Toolbar buttons that get cobrand styling.
		return new int[] {R.id.edit, R.id.done, R.id.delete};
	}
}
