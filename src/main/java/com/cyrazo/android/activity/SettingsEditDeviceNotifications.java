/*
 * Shows a checkbox preloaded from the DEVICE_NOTIFICATIONS_ON preference and a recipients dialog,
 * and on Done passes both to saveDeviceNotifications. That static method changes the on flag, the
 * stored member id and the server registration together. Being public and static, it needs only an
 * activity and none of this screen's state.
 */
package com.cyrazo.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ScrollView;

import com.cyrazo.android.R;
import com.cyrazo.android.data.DeviceNotificationSettingsProvider;
import com.cyrazo.android.notificationservice.JobDispatcherProvider;
import com.cyrazo.android.util.ActionBarManager;
import com.cyrazo.android.widget.EditDeviceNotificationsRecipientsDialog;
import com.cyrazo.data.model.HouseholdMember;
import com.cyrazo.data.repository.cache.ResourceState;
import com.cyrazo.data.util.sharedPreferences.CoziPreferenceKey;
import com.cyrazo.data.util.sharedPreferences.PreferencesUtils;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Settings screen: whether this device shows event reminders and pushes, and for which family
 * member. Done saves the choice and registers the device for that member.
 */
public class SettingsEditDeviceNotifications extends CoziBaseActivity {

    /**
     * Dialog id passed to the recipients dialog and matched in onCreateDialog.
     */
    private static final int DIALOG_RECIPIENT = 1;

    private CheckBox mNotificationsOn;
    private EditDeviceNotificationsRecipientsDialog mRecipientsDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_device_notifications, R.layout.settings_device_notifications_content, R.layout.done_toolbar);
        setupActionBar(ActionBarManager.ActionBarType.TITLE_ONLY);
        setActionBarTitle(getString(R.string.device_notifications), false);

        mNotificationsOn = findViewById(R.id.device_notifications_on);
        // Defaults to off when the preference was never written.
        mNotificationsOn.setChecked(PreferencesUtils.getBoolean(this, CoziPreferenceKey.DEVICE_NOTIFICATIONS_ON, false));
        mRecipientsDialog = new EditDeviceNotificationsRecipientsDialog(this, DIALOG_RECIPIENT,
                (ScrollView) findViewById(R.id.scroll_view), (ViewGroup) findViewById(R.id.recipient_display));
        findViewById(R.id.confirm).setOnClickListener(this::buttonDone);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        if (id == DIALOG_RECIPIENT) {
            // The same dialog instance is returned every time; it was built once in onCreate.
            return mRecipientsDialog;
        }
        return super.onCreateDialog(id);
    }

    public void buttonDone(View v) {
        HouseholdMember member = mRecipientsDialog.getSelectedMember();
        // Without a member there is nobody to notify, so the setting can only be switched off.
        saveDeviceNotifications(this, mNotificationsOn.isChecked() && member != null, member);
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Stores the choice and tells the server: the member the device was registered to before is
     * deregistered when it changes or notifications go off; when on, the device is registered to
     * the member (with its push token when there is one) and the reminder update job is scheduled.
     */
    public static void saveDeviceNotifications(Activity activity, boolean on, HouseholdMember member) {
        final Context context = activity.getApplicationContext();
        // The device id is created on first use, so registration and deregistration always have
        // one.
        final String deviceId = PreferencesUtils.getOrCreateAndGetDeviceId(context);
        final DeviceNotificationSettingsProvider provider = DeviceNotificationSettingsProvider.getInstance(context);
        String previousMemberId = PreferencesUtils.getString(context, CoziPreferenceKey.DEVICE_NOTIFICATIONS_MEMBER_ID, null);
        // Example: the previous member is A. Saving on with member B deregisters A, saving on with
        // A keeps A, and saving off deregisters A. When on is true, member must be non-null or
        // getId throws.
        if (previousMemberId != null && (!on || !previousMemberId.equals(member.getId()))) {
            provider.deregisterMember(deviceId, previousMemberId);
        }
        // The flag is written on every save, after any deregistration has been requested.
        PreferencesUtils.putBoolean(context, CoziPreferenceKey.DEVICE_NOTIFICATIONS_ON, on);
        if (on) {
            final String memberId = member.getId();
            // The member id is stored before registering so the next save can find it and
            // deregister it.
            PreferencesUtils.putString(context, CoziPreferenceKey.DEVICE_NOTIFICATIONS_MEMBER_ID, memberId);
            // Without a Firebase app there is no push token yet: the device is registered for
            // reminders now, and FcmNotificationListenerService.onNewToken adds the token later.
            if (FirebaseApp.getApps(context).isEmpty()) {
                provider.registerMember(deviceId, memberId, null);
            } else {
                // Registration waits for the token and happens later, on the success callback; a
                // failed token request registers nothing here.
                FirebaseMessaging.getInstance().getToken()
                        .addOnSuccessListener(token -> provider.registerMember(deviceId, memberId, token));
            }
            // Scheduled on every save that leaves notifications on, without waiting for the token.
            JobDispatcherProvider.Companion.getInstance().scheduleCalReminderUpdateJob(context);
        } else {
            // Clearing the id means the next save has no previous member to deregister.
            PreferencesUtils.putString(context, CoziPreferenceKey.DEVICE_NOTIFICATIONS_MEMBER_ID, null);
        }
    }

    @Override
    public void checkForErrors() {
    }

    @Override
    public ResourceState.CoziDataType[] getDataTypes() {
        // ACCOUNT_PERSON is the only data type this screen listens for.
        return new ResourceState.CoziDataType[]{ResourceState.CoziDataType.ACCOUNT_PERSON};
    }

    @Override
    protected void updateErrorDialogDismissed() {
    }

    @Override
    protected int[] getButtonsToCobrand() {
        return new int[]{R.id.confirm};
    }
}
