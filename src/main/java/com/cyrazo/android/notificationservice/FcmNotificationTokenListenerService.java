/*
 * Listens for Firebase Cloud Messaging token refreshes and, when device notifications are switched
 * on in preferences, registers the new token against the stored device and member ids.
 * Registration failures are logged rather than propagated out of the callback.
 */
package com.cyrazo.android.notificationservice;

import com.cyrazo.android.data.DeviceNotificationSettingsProvider;
import com.cyrazo.android.util.LogUtils;
import com.cyrazo.android.util.PreferencesUtils;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * The Firebase library calls onTokenRefresh itself; this class keeps no state between calls.
 */
public class FcmNotificationTokenListenerService extends FirebaseInstanceIdService
{
    private static final String LOG_TAG = "FcmNotificationTokenListenerService";

    @Override
    public void onTokenRefresh()
    {
        // Get the updated FCM token
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        LogUtils.i(LOG_TAG, "Obtained FCM token");

        // If device notifications are enabled, send the new FCM token to Cozi.
        updateDeviceNotificationSettings(refreshedToken);
    }

    private void updateDeviceNotificationSettings(String deviceToken)
    {
        // The false default means that if the preference was never set, no registration is
        // attempted.
        if (PreferencesUtils.getBoolean(this, PreferencesUtils.CoziPreference.DEVICE_NOTIFICATIONS_ON, false))
        {
            String deviceId = PreferencesUtils.getString(this, PreferencesUtils.CoziPreference.DEVICE_NOTIFICATIONS_DEVICE_ID, null);
            String memberId = PreferencesUtils.getString(this, PreferencesUtils.CoziPreference.DEVICE_NOTIFICATIONS_MEMBER_ID, null);

            // Both ids must already be in preferences; if either is missing, only an error is
            // logged and the refreshed token is not sent anywhere.
            if (deviceId == null)
            {
                LogUtils.e(LOG_TAG, "Device notifications enabled, but deviceId is null; cannot register pushId");
            }
            else if (memberId == null)
            {
                LogUtils.e(LOG_TAG, "Device notifications enabled, but memberId is null; cannot register pushId");
            }
            else
            {
                try
                {
                    DeviceNotificationSettingsProvider.getInstance(this).registerMember(deviceId, memberId, deviceToken);
                }
                catch (Exception ex)
                {
                    LogUtils.e(LOG_TAG, "Failed to register FCM token as device pushId", ex);
                }
            }
        }
    }
}
