/*
 * Lists the family's external calendars: a count of imported Google calendars and one row per
 * subscribed internet calendar, each row with a remove button. onCreate wires the two add buttons
 * to their own screens, then builds the views once. setupViews rebuilds everything from the two
 * providers. It runs again after each removal, and whenever dataUpdated reports a change to one of
 * the two data types that getDataTypes names.
 */
package com.cyrazo.android.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrazo.android.R;
import com.cyrazo.android.activity.CoziBaseActivity;
import com.cyrazo.android.calendar.google.GoogleImport;
import com.cyrazo.android.data.ExternalCalendarProvider;
import com.cyrazo.android.data.SubscribeICalProvider;
import com.cyrazo.android.util.ActionBarManager;
import com.cyrazo.data.model.ExternalCalendar;
import com.cyrazo.data.model.SubscribeICal;
import com.cyrazo.data.repository.cache.ResourceState;

import java.util.List;

/**
 * The calendars brought into the family calendar: imported Google calendars (managed in
 * GoogleImport) and subscribed internet calendars, each of which can be removed here.
 */
public class CalendarIntegrationManager extends CoziBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar_integration_manager, R.layout.calendar_integration_manager_content, 0);
        setupActionBar(ActionBarManager.ActionBarType.TITLE_ONLY);
        setActionBarTitle(getString(R.string.header_internet_calendars), false);
        findViewById(R.id.button_google_import).setOnClickListener(v -> startActivity(new Intent(this, GoogleImport.class)));
        findViewById(R.id.button_add_ical).setOnClickListener(v -> startActivity(new Intent(this, CalendarIntegrationAddICal.class)));
        setupViews();
    }

    /**
     * Rebuilds from scratch, so it can be called any number of times: the count is recomputed and
     * the iCal list is emptied before rows are added. A null list from either provider counts as
     * zero calendars or no rows.
     */
    private void setupViews() {
        int imported = 0;
        List<ExternalCalendar> externalCalendars = ExternalCalendarProvider.getInstance(this).getExternalCalendars();
        if (externalCalendars != null) {
            for (ExternalCalendar calendar : externalCalendars) {
                // Calendars marked deleted stay in the provider's list but are not counted; e.g.
                // three entries with one deleted show a count of 2.
                if (!calendar.isDeleted()) {
                    imported++;
                }
            }
        }
        ((TextView) findViewById(R.id.google_import_count)).setText(
                getResources().getQuantityString(R.plurals.calendar_integration_imported, imported, imported));

        ViewGroup list = findViewById(R.id.ical_list);
        // Without this, each refresh would append a second copy of every row.
        list.removeAllViews();
        List<SubscribeICal> subscriptions = SubscribeICalProvider.getInstance(this).getSubscribedICal();
        if (subscriptions != null) {
            for (final SubscribeICal subscription : subscriptions) {
                // attachToRoot is false, so the row takes the list's layout params but is attached
                // only by the addView call below.
                View row = getLayoutInflater().inflate(R.layout.calendar_integration_row, list, false);
                ((TextView) row.findViewById(R.id.label_calendar)).setText(subscription.mCalendar.mName);
                row.findViewById(R.id.button_remove).setOnClickListener(v -> {
                    SubscribeICalProvider.getInstance(this).unsubscribeToIcal(subscription);
                    // Redraws at once, so the removed row disappears without waiting for a data
                    // broadcast.
                    setupViews();
                });
                list.addView(row);
            }
        }
    }

    @Override
    public void dataUpdated(ResourceState.CoziDataType dataType, Intent intent) {
        super.dataUpdated(dataType, intent);
        // Runs after the base handling for the types from getDataTypes, and rebuilds the count and
        // rows from the providers' current data.
        setupViews();
    }

    @Override
    public void checkForErrors() {
    }

    @Override
    public ResourceState.CoziDataType[] getDataTypes() {
        // These two types decide which data broadcasts reach dataUpdated here.
        return new ResourceState.CoziDataType[]{ResourceState.CoziDataType.EXTERNAL_CALENDAR, ResourceState.CoziDataType.SUBSCRIBE_ICAL};
    }

    @Override
    protected void updateErrorDialogDismissed() {
    }

    @Override
    protected int[] getButtonsToCobrand() {
        // The ids of both add buttons, handed to the base class for cobranding.
        return new int[]{R.id.button_google_import, R.id.button_add_ical};
    }
}
