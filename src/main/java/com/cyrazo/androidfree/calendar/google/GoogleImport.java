package com.cyrazo.androidfree.calendar.google;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.activity.CoziBaseActivity;
import com.cyrazo.androidfree.activity.CoziWebView;
import com.cyrazo.androidfree.cache.ResourceState;
import com.cyrazo.androidfree.data.ExternalCalendarProvider;
import com.cyrazo.androidfree.newmodel.ExternalCalendar;
import com.cyrazo.androidfree.util.ActionBarManager;
import com.cyrazo.androidfree.util.AnalyticsUtils;

import java.util.List;

/** Google calendar import activity. */
public class GoogleImport extends CoziBaseActivity{
    public static final String KEY_ANALYTICS_CONTEXT = "key_analytics_context";
    static final int REQUEST_CODE_RECOVER_FROM_AUTH_ERROR = 1001;
    static final int REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR = 1002;
    static final int REQUEST_CODE_CHOOSE_CALENDARS = 1003;
    static final int REQUEST_CODE_CHOOSE_ATTENDEES = 1004;
    static final int REQUEST_CODE_MANAGE_CALENDAR = 1005;

    private String mAnalyticsContext = null;
    private int mCalendarCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout, content and toolbar layouts. The toolbar holds the confirm and cancel buttons
        // that are cobranded below.
        setContentView(R.layout.google_import, R.layout.google_import_content,
                R.layout.confirm_not_now_toolbar);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mAnalyticsContext = extras.getString(KEY_ANALYTICS_CONTEXT);
        }

        // Setup the layout views and buttons after processing the optional args.
        setupWindowShade();
        setupViews();
        setupActionBar(-1, ActionBarManager.ActionBarType.TITLE_ONLY);
        setActionBarTitle(getString(R.string.header_calendar_import), false);
    }

    /**
     * Called again on data updates and after managing a calendar. It shows one of three states:
     * not yet loaded (null), list present, or first import (empty list).
     */
    private void setupViews() {
        List<ExternalCalendar> externalCals
            = ExternalCalendarProvider.getInstance(this).getExternalCalendars();

        Button confirmButton = (Button) findViewById(R.id.confirm);
        Button cancelButton = (Button) findViewById(R.id.cancel);
        View directionsView = findViewById(R.id.first_import_wrap);
        View importedCalsView = findViewById(R.id.imported_cals_wrap);

        // A null list means the provider has not loaded yet; dataUpdated will call this method
        // again when it does.
        if (externalCals == null) {
            // data hasn't been fetched yet. Hide everything, and show the window
            // shade and don't do anything else
            setWindowShade(true);
            directionsView.setVisibility(View.GONE);
            importedCalsView.setVisibility(View.GONE);
        }
        else if (externalCals.size() > 0) {
            // Show the list of imported calendars.
            setWindowShade(false);
            ViewGroup calList = (ViewGroup) findViewById(R.id.calendar_list);

            // Remove the existing rows and add the new ones.
            calList.removeAllViews();
            // Counts only non-deleted calendars. The count is sent with the analytics events.
            mCalendarCount = 0;
            for (ExternalCalendar cal : externalCals) {
                // Hide any calendars that were deleted from google
                if (cal.isDeleted()) {
                    continue;
                }
                ++mCalendarCount;
                RelativeLayout row = (RelativeLayout)
                        getLayoutInflater().inflate(R.layout.google_import_current_cals_row, calList,
                                false);
                calList.addView(row);

                // Populate the row with the calendar data.
                TextView label = (TextView) row.findViewById(R.id.label_calendar);
                label.setText(cal.getDisplayName());

                TextView statusView = (TextView) row.findViewById(R.id.import_status);
                statusView.setText(cal.getStatusDisplayString(this));

                // Captured as a final local so the click listener gets this row's id, not the
                // loop's last one.
                final String externalCalId = cal.getId();
                if (!cal.isDeleting()) {
                    // Hook up the click listener, but only if the calendar isn't in the middle of
                    // being deleted.
                    row.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // This calendar should be managed.
                            Intent intent = new Intent(GoogleImport.this, ManageImportedCalendar.class);
                            // The extra key must match what ManageImportedCalendar reads.
                            intent.putExtra("key_external_cal_ID", externalCalId);
                            startActivityForResult(intent, REQUEST_CODE_MANAGE_CALENDAR);
                        }
                    });
                }
                else {
                    // Hide the greater than graphic if the calendar is being deleted.
                    View greater = row.findViewById(R.id.greater);
                    greater.setVisibility(View.GONE);
                }
            }

            directionsView.setVisibility(View.GONE);
            importedCalsView.setVisibility(View.VISIBLE);

            // Change the layout of the buttons.
            ViewGroup.LayoutParams lp = confirmButton.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            confirmButton.setLayoutParams(lp);
            confirmButton.setText(R.string.button_import_new_calendar);

            lp = cancelButton.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            cancelButton.setLayoutParams(lp);
            cancelButton.setText(R.string.button_cancel);
        }
        else {
            // show first-time import instructions
            setWindowShade(false);
            directionsView.setVisibility(View.VISIBLE);
            importedCalsView.setVisibility(View.GONE);
        }
    }

    /** Start the choose calendars activity. */
    public void buttonDone(View view) {
        // Track that the user clicked Done
        String[] propKeys = {"Context", "Calendar Count"};
        String[] propVals = {mAnalyticsContext, Integer.toString(mCalendarCount)};
        AnalyticsUtils.trackEvent(this, "Google Import Start", propKeys, propVals);

        Intent intent = new Intent(this, ImportChooseCalendars.class);
        intent.putExtra(KEY_ANALYTICS_CONTEXT, mAnalyticsContext);
        startActivityForResult(intent, REQUEST_CODE_CHOOSE_CALENDARS);
    }

    /** Finish this activity */
    public void buttonCancel(View view) {
        // Track that the user clicked Not Now (cancel)
        String[] propKeys = {"Context", "Calendar Count"};
        String[] propVals = {mAnalyticsContext, Integer.toString(mCalendarCount)};
        AnalyticsUtils.trackEvent(this, "Google Import Not Now", propKeys, propVals);

        setResult(RESULT_CANCELED);
        finish();
    }

    public void onLearnMoreClick(View view) {
        CoziWebView.showWebView(this, getString(R.string.url_help_google_import),
                getResources().getString(R.string.header_internet_calendars));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The chooser's result is passed on to whoever started this activity, and this screen
        // closes.
        if (requestCode == REQUEST_CODE_CHOOSE_CALENDARS) {
            // pass the result of the calendar chooser on and finish
            setResult(resultCode);
            finish();
        }
        else if (requestCode == REQUEST_CODE_MANAGE_CALENDAR) {
            // refresh the list of calendars
            setupViews();
        }
    }

    @Override
    public ResourceState.CoziDataType[] getDataTypes() {
        // Only EXTERNAL_CALENDAR changes trigger dataUpdated here.
        return new ResourceState.CoziDataType[] {ResourceState.CoziDataType.EXTERNAL_CALENDAR};
    }

    @Override
    public void dataUpdated() {
        setupViews();
    }

    @Override
    public void checkForErrors() {
        // ignore errors
    }

    @Override
    protected void updateErrorDialogDismissed() {
        // ignore updates
    }

    @Override
    protected int[] getButtonsToCobrand() {
        return new int[] {R.id.confirm, R.id.cancel};
    }

}
