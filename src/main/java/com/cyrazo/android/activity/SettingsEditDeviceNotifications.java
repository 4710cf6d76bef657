package com.cyrazo.android.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.cyrazo.android.R;
import com.cyrazo.android.data.AccountPersonProvider;
import com.cyrazo.android.data.DeviceNotificationSettingsProvider;
import com.cyrazo.android.util.ActionBarManager;
import com.cyrazo.data.model.HouseholdMember;
import com.cyrazo.data.util.LogUtils;
import com.cyrazo.data.util.sharedPreferences.CoziPreferenceKey;
import com.cyrazo.data.util.sharedPreferences.PreferencesUtils;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.List;

/**
 * Who uses this device, and whether that member's reminders and notifications are pushed to it.
 */
public class SettingsEditDeviceNotifications extends CoziBaseActivity
{
    private static final String LOG_TAG = "SettingsEditDeviceNotifications";

    private RadioGroup mMembers;
    private CompoundButton mNotificationsOn;
    private List<HouseholdMember> mHouseholdMembers;

    /**
     * Stores the device user and the on/off choice, and registers this device's push id for that
     * member (or deregisters it). A member chosen in place of another is deregistered first.
     */
    public static void saveDeviceNotifications( final Context context, final boolean notificationsOn,
                                                final HouseholdMember deviceUser )
    {
        final String deviceId = PreferencesUtils.getOrCreateAndGetDeviceId( context );
        final String memberId = deviceUser.getId();
        final DeviceNotificationSettingsProvider provider = DeviceNotificationSettingsProvider.getInstance( context );

        String previousMemberId = PreferencesUtils.getString( context, CoziPreferenceKey.DEVICE_NOTIFICATIONS_MEMBER_ID, null );
        if ( previousMemberId != null && ! previousMemberId.equals( memberId ) )
        {
            provider.deregisterMember( deviceId, previousMemberId );
        }
        PreferencesUtils.putString( context, CoziPreferenceKey.DEVICE_NOTIFICATIONS_MEMBER_ID, memberId );
        PreferencesUtils.putBoolean( context, CoziPreferenceKey.DEVICE_NOTIFICATIONS_ON, notificationsOn );

        if ( ! notificationsOn )
        {
            provider.deregisterMember( deviceId, memberId );
            return;
        }
        try
        {
            FirebaseMessaging.getInstance().getToken().addOnSuccessListener(
                    token -> provider.registerMember( deviceId, memberId, token ) );
        }
        catch ( Exception ex )
        {
            // Without a push token the registration waits for the next token refresh.
            LogUtils.e( LOG_TAG, "Failed to get the FCM token for device notifications", ex );
        }
    }

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.settings_page, R.layout.settings_device_notifications_content );

        setupActionBar( ActionBarManager.ActionBarType.TITLE_ONLY );
        setActionBarTitle( getString( R.string.header_device_notifications ), false );

        mMembers = (RadioGroup) findViewById( R.id.device_user_members );
        mNotificationsOn = (CompoundButton) findViewById( R.id.device_notifications_on );

        AccountPersonProvider accountPersonProvider = AccountPersonProvider.getInstance( this );
        HouseholdMember deviceUser = accountPersonProvider.getDeviceUser();
        mHouseholdMembers = accountPersonProvider.getMembers( false );
        for ( int i = 0; i < mHouseholdMembers.size(); i++ )
        {
            HouseholdMember member = mHouseholdMembers.get( i );
            RadioButton button = new RadioButton( this );
            button.setId( View.generateViewId() );
            button.setText( member.getName() );
            mMembers.addView( button );
            if ( deviceUser != null && member.getId().equals( deviceUser.getId() ) )
            {
                mMembers.check( button.getId() );
            }
        }
        mNotificationsOn.setChecked( PreferencesUtils.getBoolean( this, CoziPreferenceKey.DEVICE_NOTIFICATIONS_ON, true ) );
    }

    @Override
    protected void updateErrorDialogDismissed()
    {
    }

    public void onSaveClick( View view )
    {
        int checked = mMembers.indexOfChild( mMembers.findViewById( mMembers.getCheckedRadioButtonId() ) );
        if ( checked >= 0 )
        {
            saveDeviceNotifications( this, mNotificationsOn.isChecked(), mHouseholdMembers.get( checked ) );
            setResult( RESULT_OK );
        }
        finish();
    }
}
