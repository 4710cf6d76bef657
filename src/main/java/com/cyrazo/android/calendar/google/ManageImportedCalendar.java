/*
 * Shows the state of one imported external calendar, found by the ID in the launching intent's
 * extras. onCreate picks the message text and button visibility from whether the calendar is
 * importing, imported, failed or deleting, and closes the screen for any other state. The imported
 * and partial-failure messages use getAttendeeString for the member names. The remove button opens
 * a confirmation dialog, and only its OK handler deletes the calendar through
 * ExternalCalendarProvider and finishes with RESULT_OK.
 */
package com.cyrazo.android.calendar.google;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cyrazo.android.R;
import com.cyrazo.android.activity.CoziBaseActivity;
import com.cyrazo.android.data.AccountPersonProvider;
import com.cyrazo.android.data.ExternalCalendarProvider;
import com.cyrazo.android.util.ActionBarManager;
import com.cyrazo.android.widget.CoziAlertDialog;
import com.cyrazo.data.model.ExternalCalendar;
import com.cyrazo.data.model.HouseholdMember;
import com.cyrazo.data.repository.cache.ResourceState;
import com.cyrazo.data.util.DateFormats;
import com.cyrazo.android.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class ManageImportedCalendar extends CoziBaseActivity {

    /**
     * Intent extra key whose string value is the calendar ID handed to ExternalCalendarProvider in
     * onCreate.
     */
    static final String KEY_EXTERNAL_CAL_ID = "key_external_cal_ID";

    /**
     * Set in onCreate from the extras; deleteConfirmed later passes it to the provider, so removal
     * relies on onCreate having looked the calendar up first.
     */
    protected ExternalCalendar mExternalCal = null;

    @Override
    public ResourceState.CoziDataType[] getDataTypes() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.google_import_manage_calendar, R.layout.google_import_manage_calendar_content, R.layout.done_toolbar);

        setupActionBar(ActionBarManager.ActionBarType.TITLE_ONLY);
        setActionBarTitle(getString(R.string.header_calendar_import), false);

        // Adjust width of done button to fit necessary text
        Button button =  findViewById(R.id.confirm);
        ViewGroup.LayoutParams layoutParams = button.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        button.setLayoutParams(layoutParams);
        button.setText(R.string.button_remove_calendar);

        TextView message1 = findViewById(R.id.message_body_1);
        TextView message2 = findViewById(R.id.message_body_2);
        TextView message3 = findViewById(R.id.message_body_3);

        Bundle extras = getIntent().getExtras();
        // With no extras there is no calendar ID, so the screen keeps its layout defaults and
        // mExternalCal stays null.
        if (extras == null) {
            return;
        }

        mDialogs = new ArrayList<>();

        String externalCalId = extras.getString(KEY_EXTERNAL_CAL_ID);
        mExternalCal = ExternalCalendarProvider.getInstance(this).getExternalCalendar(externalCalId);

        // States are tested in the order importing, imported, failed, deleting, and the first
        // match alone decides the text.
        if (mExternalCal.isImporting()) {
            message1.setText(
                    getString(R.string.message_google_import_manage_cal_processing_1, mExternalCal.getDisplayName()));
            message2.setVisibility(View.GONE);
            // The remove button is hidden while the import is still running.
            button.setVisibility(View.GONE);
        } else if (mExternalCal.isImported()) {
            String attendees;
            attendees = getAttendeeString();
            message1.setText(getString(R.string.message_google_import_manage_cal_1, mExternalCal.getDisplayName(),
                mExternalCal.getImportedDateDisplayString(this), attendees));

        } else if (mExternalCal.isImportFailed()) {
           //import partially succeed. Parse list of unprocessed days and present to user
            List<Date> failures = mExternalCal.getFailureDates();
            // The partial-failure view is used only for 1 to 9 failure dates; null, an empty list
            // or 10 or more fall through to the total-failure text, so 3 dates give the detailed
            // view and 12 give the generic one.
            if (failures != null && failures.size() > 0 && failures.size() < 10) {
                String attendees = getAttendeeString();

                message1.setText(
                        getString(R.string.message_google_import_manage_cal_partial_failure_1, mExternalCal.getDisplayName(), attendees));

                Resources resources = getResources();
                String and = resources.getString(R.string.message_and);

                // The singular string is chosen only when exactly one appointment was imported; 0
                // or 2 use the plural form.
                int line2Id = (mExternalCal.getImportedAppointments() == 1) ? R.string.message_google_import_manage_cal_partial_failure_2_singular :
                    R.string.message_google_import_manage_cal_partial_failure_2_plural;
                message2.setText(getString(line2Id, mExternalCal.getImportedAppointments()));

                int line3Id = (failures.size() == 1) ? R.string.message_google_import_manage_cal_partial_failure_3_singular :
                    R.string.message_google_import_manage_cal_partial_failure_3_plural;
                // Each failed date is formatted briefly and the dates are joined with the
                // localized "and" word as the separator.
                List<String> failedDay = new LinkedList<>();
                for (Date failure : failures) {
                    failedDay.add(DateFormats.formatDateBrief(this, failure));
                }
                String failedDayString = StringUtils.join(and, failedDay);
                String line3 = getString(line3Id, failures.size(), failedDayString);

                message3.setVisibility(View.VISIBLE);
                message3.setText(line3);
                // Returning here keeps the total-failure text below from overwriting the
                // partial-failure messages.
                return;
            }

            //total failure
            message1.setText(getString(R.string.message_google_import_manage_cal_failure_1, mExternalCal.getDisplayName()));
            message2.setText(R.string.message_google_import_manage_cal_failure_2);

            String errorAction = mExternalCal.getErrorAction();
            // When the error action is "re-auth" the third message is left as the layout has it;
            // any other value, null included, shows the failure_3 text.
            if (!"re-auth".equals(errorAction)) {
                message3.setVisibility(View.VISIBLE);
                message3.setText(R.string.message_google_import_manage_cal_failure_3);
            }
        } else if (mExternalCal.isDeleting()) {
            message1.setText(R.string.message_google_import_delete_processing);
            message2.setVisibility(View.GONE);
            button.setVisibility(View.GONE);
        } else {
            // Not importing, not imported, not deleting: exit
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Names come from getAttendeeSet given all household members and getMembers(false), and are
     * joined with the localized "and" word; if the join yields null or empty, for example with no
     * attendees, the all-members label is used instead.
     */
    private String getAttendeeString() {
        AccountPersonProvider provider = AccountPersonProvider.getInstance(this);

        List<String> attendeeNames = new ArrayList<>();
        for (HouseholdMember m : mExternalCal.getAttendeeSet(provider.getAllHouseholdMember(),
                provider.getMembers(false), false)) {
            attendeeNames.add(m.getName());
        }
        Resources resources = getResources();
        String and = resources.getString(R.string.message_and);
        String attendeeString = StringUtils.join(and, attendeeNames);
        if (StringUtils.isNullOrEmpty(attendeeString)) {
            attendeeString = getString(R.string.label_all_members);
        }
        return attendeeString;
    }

    @Override
    public void checkForErrors() {
        // Error handling is skipped on this screen
    }

    @Override
    protected void updateErrorDialogDismissed() {
        // Error handling is skipped on this screen
    }

    /**
     * Get finish button and cobrand it.
     */
    @Override
    protected int[] getButtonsToCobrand() {
        return new int[] {R.id.confirm};
    }

    /**
     * Handler for the confirm button, which onCreate relabels as remove; it only opens the
     * confirmation dialog and deletes nothing itself.
     */
    public void buttonDone(View view) {
        deleteExternalCalendar();
    }

    private void deleteExternalCalendar() {
        CoziAlertDialog dialog = new CoziAlertDialog(this, true, true);
        dialog.setOkButtonText(R.string.button_remove);
        dialog.setTitle(R.string.message_google_import_delete_title);
        dialog.setMessage(R.string.message_google_import_delete_msg);
        dialog.setOkHandler(new CoziAlertDialog.AlertButtonHandler() {
            @Override
            public void onButtonClick() {
                deleteConfirmed();
            }
        });
        dialog.show();
    }

    /**
     * Runs from the dialog's OK handler; RESULT_OK lets the caller tell a removal from the
     * RESULT_CANCELED exit in onCreate.
     */
    public void deleteConfirmed() {
        ExternalCalendarProvider.getInstance(this).deleteExternalCalendar(mExternalCal);
        setResult(RESULT_OK);
        finish();
    }
}
