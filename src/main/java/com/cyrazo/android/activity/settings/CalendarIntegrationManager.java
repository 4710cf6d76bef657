package com.cyrazo.android.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyrazo.android.R;
import com.cyrazo.android.activity.CoziBaseActivity;
import com.cyrazo.android.calendar.google.GoogleImport;
import com.cyrazo.android.data.SubscribeICalProvider;
import com.cyrazo.android.util.ActionBarManager;
import com.cyrazo.data.model.SubscribeICal;
import com.cyrazo.data.repository.cache.ResourceState;

import java.util.List;

/**
 * The family's calendar integrations: the subscribed iCal calendars, each with a way to
 * unsubscribe, and the ways to add one (an iCal address, or a Google calendar import).
 */
public class CalendarIntegrationManager extends CoziBaseActivity
{
    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.settings_page, R.layout.calendar_integration_manager_content );

        setupActionBar( ActionBarManager.ActionBarType.TITLE_ONLY );
        setActionBarTitle( getString( R.string.header_calendar_integrations ), false );
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        setupViews();
    }

    @Override
    protected void updateErrorDialogDismissed()
    {
    }

    @Override
    public void dataUpdated( ResourceState.CoziDataType dataType, Intent dataLoadedIntent )
    {
        super.dataUpdated( dataType, dataLoadedIntent );
        if ( ResourceState.CoziDataType.SUBSCRIBE_ICAL == dataType )
        {
            setupViews();
        }
    }

    private void setupViews()
    {
        final SubscribeICalProvider provider = SubscribeICalProvider.getInstance( this );
        List<SubscribeICal> calendars = provider.getSubscribedICal();

        ViewGroup list = (ViewGroup) findViewById( R.id.ical_list );
        list.removeAllViews();
        boolean empty = calendars == null || calendars.isEmpty();
        findViewById( R.id.ical_empty ).setVisibility( empty ? View.VISIBLE : View.GONE );
        if ( empty )
        {
            return;
        }
        for ( final SubscribeICal calendar : calendars )
        {
            View row = getLayoutInflater().inflate( R.layout.calendar_integration_row, list, false );
            String name = calendar.mCalendar.mName;
            ( (TextView) row.findViewById( R.id.ical_name ) ).setText(
                    name == null || name.isEmpty() ? calendar.getId() : name );
            row.findViewById( R.id.ical_remove ).setOnClickListener( new View.OnClickListener()
            {
                @Override
                public void onClick( View v )
                {
                    provider.unsubscribeToIcal( calendar );
                    setupViews();
                }
            } );
            list.addView( row );
        }
    }

    public void onAddICalClick( View view )
    {
        startActivity( new Intent( this, CalendarIntegrationAddICal.class ) );
    }

    public void onGoogleImportClick( View view )
    {
        startActivity( new Intent( this, GoogleImport.class ) );
    }
}
