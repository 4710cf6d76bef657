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

import java.util.ArrayList;
import java.util.List;

/**
 * Which family members get the daily and the weekly agenda e-mail.
 */
public class SettingsEditEmailNotifications extends CoziBaseActivity
{
    private final List<String> mMemberIds = new ArrayList<>();
    private final List<CheckBox> mDaily = new ArrayList<>();
    private final List<CheckBox> mWeekly = new ArrayList<>();

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.settings_page, R.layout.settings_email_notifications_content );

        setupActionBar( ActionBarManager.ActionBarType.TITLE_ONLY );
        setActionBarTitle( getString( R.string.header_agenda_emails ), false );

        AgendaEmailSettings settings = AgendaEmailSettingsProvider.getInstance( this ).getAgendaEmailSettings();
        ViewGroup list = (ViewGroup) findViewById( R.id.agenda_recipients );
        for ( HouseholdMember member : AccountPersonProvider.getInstance( this ).getMembers( false ) )
        {
            View row = getLayoutInflater().inflate( R.layout.settings_email_notifications_row, list, false );
            ( (TextView) row.findViewById( R.id.agenda_member_name ) ).setText( member.getName() );
            CheckBox daily = (CheckBox) row.findViewById( R.id.agenda_daily );
            CheckBox weekly = (CheckBox) row.findViewById( R.id.agenda_weekly );
            daily.setChecked( isEnabled( settings, member.getId(), AgendaEmailSettings.DAILY_AGENDA ) );
            weekly.setChecked( isEnabled( settings, member.getId(), AgendaEmailSettings.WEEKLY_AGENDA ) );
            mMemberIds.add( member.getId() );
            mDaily.add( daily );
            mWeekly.add( weekly );
            list.addView( row );
        }
    }

    @Override
    protected void updateErrorDialogDismissed()
    {
    }

    private static boolean isEnabled( AgendaEmailSettings settings, String memberId, String period )
    {
        if ( settings == null || settings.mRecipients == null )
        {
            return false;
        }
        for ( AgendaEmailSettings.Recipient recipient : settings.mRecipients )
        {
            if ( memberId.equals( recipient.recipientId ) && recipient.periodicals != null )
            {
                for ( AgendaEmailSettings.Periodical periodical : recipient.periodicals )
                {
                    if ( period.equals( periodical.period ) )
                    {
                        return periodical.isEnabled;
                    }
                }
            }
        }
        return false;
    }

    private static AgendaEmailSettings.Periodical periodical( String period, boolean enabled )
    {
        AgendaEmailSettings.Periodical periodical = new AgendaEmailSettings.Periodical();
        periodical.period = period;
        periodical.isEnabled = enabled;
        return periodical;
    }

    public void onSaveClick( View view )
    {
        AgendaEmailSettings settings = new AgendaEmailSettings();
        settings.mRecipients = new AgendaEmailSettings.Recipient[mMemberIds.size()];
        for ( int i = 0; i < mMemberIds.size(); i++ )
        {
            AgendaEmailSettings.Recipient recipient = new AgendaEmailSettings.Recipient();
            recipient.recipientId = mMemberIds.get( i );
            recipient.periodicals = new AgendaEmailSettings.Periodical[] {
                    periodical( AgendaEmailSettings.DAILY_AGENDA, mDaily.get( i ).isChecked() ),
                    periodical( AgendaEmailSettings.WEEKLY_AGENDA, mWeekly.get( i ).isChecked() ) };
            settings.mRecipients[i] = recipient;
        }
        AgendaEmailSettingsProvider.getInstance( this ).updateAgendaEmailSettings( settings );
        setResult( RESULT_OK );
        finish();
    }
}
