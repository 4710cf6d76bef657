/*
 * A menu screen of settings links: each on...Click handler either opens another screen or defers
 * to the base activity. The analytics context arrives as an intent extra in onCreate and is
 * forwarded to the web settings pages. Those handlers therefore rely on onCreate having run first.
 */
package com.cyrazo.android.activity.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cyrazo.android.R;
import com.cyrazo.android.activity.CoziBaseActivity;
import com.cyrazo.android.activity.MoziWebView;
import com.cyrazo.android.util.ActionBarManager;
import com.cyrazo.data.repository.cache.ResourceState;

/**
 * The family settings reached from the navigation drawer: the family's web settings (members,
 * account, agenda e-mails), calendar integrations, themes and the Gold subscription.
 */
public class FamilySettingActivity extends CoziBaseActivity
{
    private static final String EXTRA_ANALYTICS_CONTEXT = "analyticsContext";
    private static final String AGENDA_EMAIL_PATH = "/settings/agendaemail";

    private String mAnalyticsContext;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.settings_page, R.layout.family_settings_content );
        // Null when the launching intent has no such extra; it is passed on unchanged either way.
        mAnalyticsContext = getIntent().getStringExtra( EXTRA_ANALYTICS_CONTEXT );

        setupActionBar( ActionBarManager.ActionBarType.TITLE_ONLY );
        setActionBarTitle( getString( R.string.header_settings ), false );
    }

    @Override
    protected void updateErrorDialogDismissed()
    {
    }

    @Override
    public void checkForErrors()
    {
    }

    /** A menu of links: it shows no synced data, so it takes no data broadcasts. */
    @Override
    public ResourceState.CoziDataType[] getDataTypes()
    {
        return null;
    }

    public void onFamilyMembersClick( View view )
    {
        // Opens the web settings with only the analytics context, unlike onAgendaEmailsClick,
        // which also sets a deep-link path and a title.
        MoziWebView.showWebView( this, mAnalyticsContext );
    }

    /**
     * Opens the agenda e-mail page of the web settings; also reached through the
     * communication settings link.
     */
    public void onAgendaEmailsClick( View view )
    {
        Intent intent = new Intent( this, MoziWebView.class );
        intent.putExtra( EXTRA_ANALYTICS_CONTEXT, mAnalyticsContext );
        // A path rather than a full URL, handed to the web view under its deep-link extra.
        intent.putExtra( MoziWebView.EXTRA_DEEPLINK_URL, AGENDA_EMAIL_PATH );
        // The page title reuses the settings header string.
        intent.putExtra( "title", getString( R.string.header_settings ) );
        startActivity( intent );
    }

    public void onCalendarIntegrationsClick( View view )
    {
        startActivity( new Intent( this, CalendarIntegrationManager.class ) );
    }

    public void onThemesClick( View view )
    {
        // Themes and Gold both go through the base activity's shared actions.
        performThemesClick();
    }

    public void onGoldClick( View view )
    {
        performGoldUpsellClick();
    }
}
