/*
 * Shows one row per Google calendar chosen for import and lets the user pick attendees for each.
 * The calendars come in the intent extras as JSON strings, with an auth token. Each string is
 * parsed into an ExternalCalendar, and an EditAttendeesDialog is tied to its row and to that
 * calendar object. Pressing Done or Back builds a single Google ExternalAuth from the token and
 * saves it. It then sets that auth id on every calendar, saves the calendars, logs an analytics
 * event and finishes with RESULT_OK.
 */
package com.cyrazo.androidfree.calendar.google;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.activity.CoziBaseActivity;
import com.cyrazo.androidfree.cache.ResourceState;
import com.cyrazo.androidfree.data.ExternalAuthProvider;
import com.cyrazo.androidfree.data.ExternalCalendarProvider;
import com.cyrazo.androidfree.newmodel.ExternalAuth;
import com.cyrazo.androidfree.newmodel.ExternalCalendar;
import com.cyrazo.androidfree.newmodel.Model;
import com.cyrazo.androidfree.util.ActionBarManager;
import com.cyrazo.androidfree.util.AnalyticsUtils;
import com.cyrazo.androidfree.widget.EditAttendeesDialog;

import java.util.ArrayList;
import java.util.List;

/** Activity for choosing the attendees of the Google calendars being imported. */
public class ImportChooseAttendees extends CoziBaseActivity{

    /**
     * Extra holding a list of ExternalCalendar objects, each as a JSON string.
     */
    static final String KEY_EXTERNAL_CALS = "key_external_cals";
    static final String KEY_AUTH_TOKEN = "key_auth_token";

    private ScrollView mScrollView;
    private ViewGroup mCalList;

    private String mAnalyticsContext = null;
    List<ExternalCalendar> mCals = null;
    /**
     * Raw token from the intent; it is turned into an ExternalAuth only when Done is pressed.
     */
    String mAuthToken = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.google_import_choose_attendees,
                R.layout.google_import_choose_attendees_content, R.layout.done_toolbar);
        mScrollView = (ScrollView) findViewById(R.id.scroll_view);
        mCalList = (ViewGroup) findViewById(R.id.calendar_list);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Filled with one dialog per calendar, in the same order as mCals.
            mDialogs = new ArrayList<>();

            mAnalyticsContext = extras.getString(GoogleImport.KEY_ANALYTICS_CONTEXT);
            mAuthToken = extras.getString(KEY_AUTH_TOKEN);

            ArrayList<String> externalCals = extras.getStringArrayList(KEY_EXTERNAL_CALS);
            // When extras are present, the calendar list extra is expected to be there too.
            mCals = new ArrayList<ExternalCalendar>(externalCals.size());
            for (String calJson : externalCals) {
                ExternalCalendar cal = Model.parseObject(calJson, ExternalCalendar.class);
                mCals.add(cal);

                RelativeLayout row = (RelativeLayout) getLayoutInflater().
                        inflate(R.layout.google_import_attendee_row, mCalList, false);
                mCalList.addView(row);

                // Populate the row with the calendar data.
                TextView label = (TextView) row.findViewById(R.id.label_calendar);
                label.setText(cal.getDisplayName());
                // The index is the dialog's position in mDialogs, so the first calendar gets 0,
                // the second 1, and so on. It is passed the same calendar object that is stored in
                // mCals.
                EditAttendeesDialog attendeesDialog = new EditAttendeesDialog(this, mDialogs.size(),
                        mScrollView, row, false, cal);
                mDialogs.add(attendeesDialog);
            }
        }

        // Setup the layout views and buttons after processing the optional args.
        setupActionBar(-1, ActionBarManager.ActionBarType.TITLE_ONLY);
        setActionBarTitle(getString(R.string.header_calendar_import), false);
    }

    /** Save the auth and the chosen calendars, then finish. */
    public void buttonDone(View view) {
        // Create the oauth2 auth token for all the cals. We do this once for the user, rather than
        // once for each calendar.
        ExternalAuth auth = ExternalAuth.getGoogleExternalAuth(mAuthToken,
                "oauth2: https://www.googleapis.com/auth/calendar.readonly");

        // Save the auth token to the external auth provider.
        ExternalAuthProvider externalAuthProvider = ExternalAuthProvider.getInstance(this);
        // The auth is saved first, and its id is then set on each calendar, so every calendar
        // saved below points to this one auth.
        externalAuthProvider.updateExternalAuth(auth);

        // Save each calendar, with their associated authId.
        for (ExternalCalendar cal : mCals) {
            cal.setAuthId(auth.getAuthId());
        }
        ExternalCalendarProvider externalCalProvider = ExternalCalendarProvider.getInstance(this);
        // All calendars are saved in a single call, after every one has its auth id.
        externalCalProvider.updateExternalCalendars(mCals);

        String[] propKeys = {"Context", "Calendar Count"};
        String[] propVals = {mAnalyticsContext, Integer.toString(mCals.size())};
        AnalyticsUtils.trackEvent(this, "Google Import Finish", propKeys, propVals);

        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back does not cancel here; it saves the same way Done does and ends with RESULT_OK.
        buttonDone(null);
    }


    /**
     * Returning null means no cached data type is watched, which is why dataUpdated is left empty.
     */
    @Override
    public ResourceState.CoziDataType[] getDataTypes() {
        // No model data types
        return null;
    }

    @Override
    public void dataUpdated() {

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
        // Only the Done button is cobranded, since this screen's toolbar has no cancel button.
        return new int[] {R.id.confirm};
    }

}
