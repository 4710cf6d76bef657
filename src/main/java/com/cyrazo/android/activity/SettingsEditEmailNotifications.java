/*
 * Builds one row per adult with a daily and a weekly checkbox, each set from the stored agenda
 * settings, and keeps three parallel lists indexed by row. Done rebuilds a complete settings
 * object from those lists, so every adult is sent with both periods explicitly on or off. A data
 * update for either listened type rebuilds the rows from scratch, which drops checkbox changes
 * that have not been saved.
 */
package com.cyrazo.android.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.cyrazo.android.R;
import com.cyrazo.android.data.AccountPersonProvider;
import com.cyrazo.android.data.AgendaEmailSettingsProvider;
import com.cyrazo.android.util.ActionBarManager;
import com.cyrazo.data.model.AgendaEmailSettings;
import com.cyrazo.data.model.HouseholdMember;
import com.cyrazo.data.repository.cache.ResourceState;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings screen for the agenda e-mails: for each adult, whether the daily and the weekly agenda
 * are sent. Done sends the choice as the agenda e-mail settings.
 */
public class SettingsEditEmailNotifications extends CoziBaseActivity {

    /**
     * Kept in step: entry i of each list belongs to the same adult, in getAdults order.
     */
    private final List<String> mMemberIds = new ArrayList<>();
    private final List<CheckBox> mDailyChecks = new ArrayList<>();
    private final List<CheckBox> mWeeklyChecks = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_email_notifications, R.layout.settings_email_notifications_content, R.layout.done_toolbar);
        setupActionBar(ActionBarManager.ActionBarType.TITLE_ONLY);
        setActionBarTitle(getString(R.string.email_notifications), false);
        findViewById(R.id.confirm).setOnClickListener(this::buttonDone);
        setupViews();
    }

    private void setupViews() {
        ViewGroup list = findViewById(R.id.recipient_list);
        // Everything is cleared first because setupViews runs again on every data update; without
        // this, rows and list entries would double.
        list.removeAllViews();
        mMemberIds.clear();
        mDailyChecks.clear();
        mWeeklyChecks.clear();
        AgendaEmailSettings settings = AgendaEmailSettingsProvider.getInstance(this).getAgendaEmailSettings();
        for (HouseholdMember member : AccountPersonProvider.getInstance(this).getAdults()) {
            View row = getLayoutInflater().inflate(R.layout.settings_email_notifications_row, list, false);
            ((TextView) row.findViewById(R.id.name)).setText(member.getName());
            CheckBox daily = row.findViewById(R.id.check_daily);
            CheckBox weekly = row.findViewById(R.id.check_weekly);
            daily.setChecked(isEnabled(settings, member.getId(), AgendaEmailSettings.DAILY_AGENDA));
            weekly.setChecked(isEnabled(settings, member.getId(), AgendaEmailSettings.WEEKLY_AGENDA));
            mMemberIds.add(member.getId());
            mDailyChecks.add(daily);
            mWeeklyChecks.add(weekly);
            list.addView(row);
        }
    }

    /**
     * Returns the flag of the first matching periodical; a missing settings object, recipient,
     * periodical array or period all count as off. Example: recipient m1 with DAILY off and WEEKLY
     * on gives false for DAILY and true for WEEKLY, and any member not listed gives false.
     */
    private static boolean isEnabled(AgendaEmailSettings settings, String memberId, String period) {
        if (settings == null || settings.mRecipients == null) {
            return false;
        }
        for (AgendaEmailSettings.Recipient recipient : settings.mRecipients) {
            // memberId is the receiver of equals, so a recipient with a null id is skipped rather
            // than throwing.
            if (memberId.equals(recipient.recipientId) && recipient.periodicals != null) {
                for (AgendaEmailSettings.Periodical periodical : recipient.periodicals) {
                    if (period.equals(periodical.period)) {
                        return periodical.isEnabled;
                    }
                }
            }
        }
        return false;
    }

    public void buttonDone(View v) {
        AgendaEmailSettings settings = new AgendaEmailSettings();
        // The array is sized to the rows, so only the adults shown on screen appear in the sent
        // settings; with no adults an empty array is sent.
        settings.mRecipients = new AgendaEmailSettings.Recipient[mMemberIds.size()];
        for (int i = 0; i < mMemberIds.size(); i++) {
            AgendaEmailSettings.Recipient recipient = new AgendaEmailSettings.Recipient();
            recipient.recipientId = mMemberIds.get(i);
            // Both periods are always written, so an unticked box is sent as an explicit false
            // rather than left out.
            recipient.periodicals = new AgendaEmailSettings.Periodical[]{
                    periodical(AgendaEmailSettings.DAILY_AGENDA, mDailyChecks.get(i).isChecked()),
                    periodical(AgendaEmailSettings.WEEKLY_AGENDA, mWeeklyChecks.get(i).isChecked())};
            settings.mRecipients[i] = recipient;
        }
        AgendaEmailSettingsProvider.getInstance(this).updateAgendaEmailSettings(settings);
        setResult(RESULT_OK);
        finish();
    }

    private static AgendaEmailSettings.Periodical periodical(String period, boolean enabled) {
        AgendaEmailSettings.Periodical periodical = new AgendaEmailSettings.Periodical();
        periodical.period = period;
        periodical.isEnabled = enabled;
        return periodical;
    }

    @Override
    public void dataUpdated(ResourceState.CoziDataType dataType, android.content.Intent intent) {
        super.dataUpdated(dataType, intent);
        // The rows are rebuilt after the base class has handled the update, so they show the fresh
        // settings and adults.
        setupViews();
    }

    @Override
    public void checkForErrors() {
    }

    @Override
    public ResourceState.CoziDataType[] getDataTypes() {
        // Both types feed the rows: the settings give the checks and the account persons give the
        // adults.
        return new ResourceState.CoziDataType[]{ResourceState.CoziDataType.AGENDA_EMAIL_SETTINGS, ResourceState.CoziDataType.ACCOUNT_PERSON};
    }

    @Override
    protected void updateErrorDialogDismissed() {
    }

    @Override
    protected int[] getButtonsToCobrand() {
        return new int[]{R.id.confirm};
    }
}
