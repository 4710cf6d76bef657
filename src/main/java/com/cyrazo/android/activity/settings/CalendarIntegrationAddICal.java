package com.cyrazo.android.activity.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.cyrazo.android.R;
import com.cyrazo.android.activity.CoziBaseActivity;
import com.cyrazo.android.data.SubscribeICalProvider;
import com.cyrazo.android.util.ActionBarManager;
import com.cyrazo.data.model.SubscribeICal;

/**
 * Subscribes the family to an iCal calendar by its address; a subscription link hands the address
 * in as the "url" extra.
 */
public class CalendarIntegrationAddICal extends CoziBaseActivity
{
    public static final String EXTRA_URL = "url";

    private EditText mUrl;
    private EditText mName;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.settings_page, R.layout.calendar_integration_add_ical_content );

        setupActionBar( ActionBarManager.ActionBarType.TITLE_ONLY );
        setActionBarTitle( getString( R.string.header_add_ical ), false );

        mUrl = (EditText) findViewById( R.id.ical_url );
        mName = (EditText) findViewById( R.id.ical_name );
        String url = getIntent().getStringExtra( EXTRA_URL );
        if ( url != null && savedInstanceState == null )
        {
            mUrl.setText( url );
        }
    }

    @Override
    protected void updateErrorDialogDismissed()
    {
    }

    public void onSubscribeClick( View view )
    {
        String url = mUrl.getText().toString().trim();
        if ( url.isEmpty() )
        {
            mUrl.setError( getString( R.string.ical_url_missing ) );
            return;
        }
        SubscribeICalProvider.getInstance( this ).subscribeToIcal(
                SubscribeICal.getNewSubscribeICal( url, mName.getText().toString().trim() ) );
        finish();
    }
}
