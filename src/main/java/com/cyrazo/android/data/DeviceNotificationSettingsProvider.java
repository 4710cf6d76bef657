/*
 * Turns device push registration and deregistration into DEVICE_NOTIFICATION_SETTINGS change
 * records that hold one member setting. registerMember and deregisterMember write an UPDATE record
 * to the cache through DataProvider and start local-change processing. Registration also stores
 * the current app version in preferences and refreshes the account person.
 * createUpdateResourceState builds a CREATE record but does not store or process it, which is left
 * to the caller.
 */
package com.cyrazo.android.data;

import android.content.Context;

import com.cyrazo.data.model.DeviceNotificationSettings;
import com.cyrazo.data.repository.cache.ResourceState;
import com.cyrazo.data.util.LogUtils;
import com.cyrazo.data.util.sharedPreferences.CoziPreferenceKey;
import com.cyrazo.data.util.sharedPreferences.PreferencesUtils;

public class DeviceNotificationSettingsProvider extends DataProvider {
    private static DeviceNotificationSettingsProvider sInstance;

    /**
     * Lazily created singleton; setInstance can replace it, and the check is not synchronized.
     */
    public static DeviceNotificationSettingsProvider getInstance(Context context) {
        if(sInstance == null) {
            sInstance = new DeviceNotificationSettingsProvider(context);
        }
        return sInstance;
    }

    public static void setInstance(DeviceNotificationSettingsProvider instance) {
        DeviceNotificationSettingsProvider.sInstance = instance;
    }

    private DeviceNotificationSettingsProvider(Context context) {
        super(context);
    }

    /**
     * The UPDATE record takes its id from the settings object, and processing is started before
     * the app version is saved.
     */
    public void registerMember(String deviceId, String memberId, String pushId) {
        DeviceNotificationSettings updateObject = createDeviceNotificationSettingsObject(deviceId,memberId,pushId,"register");
        updateModel(ResourceState.CoziDataType.DEVICE_NOTIFICATION_SETTINGS, updateObject);
        
        // record the app version the registration was made with and refresh the account person
        int appVersion = LogUtils.getAppVersion(mContext);
        PreferencesUtils.putInt(mContext, CoziPreferenceKey.DEVICE_NOTIFICATIONS_RECORDED_APP_VERSION, appVersion);
        AccountPersonProvider.getInstance(mContext).refresh();
    }

    public void deregisterMember(String deviceId, String memberId) {
        // Passes a null push id, so the setting carries no push id or push type.
        DeviceNotificationSettings updateObject = createDeviceNotificationSettingsObject(deviceId,memberId,null,"deregister");
        updateModel(ResourceState.CoziDataType.DEVICE_NOTIFICATION_SETTINGS, updateObject);
    }

    private static DeviceNotificationSettings createDeviceNotificationSettingsObject(String deviceId, String memberId, String pushId, String action) {
        DeviceNotificationSettings updateObject         = new DeviceNotificationSettings();
        DeviceNotificationSettings.MemberSetting setting = new DeviceNotificationSettings.MemberSetting();
        setting.setMemberId(memberId);
        setting.setDeviceId(deviceId);
        setting.setAction(action);
        if (pushId != null) {
            setting.setPushId(pushId);
            // The push type is set only together with a push id.
            setting.setPushType("fcm-android");
        }
        updateObject.addMemberSetting(setting);

        return updateObject;
    }

    /**
     * Returns the record without writing it to the TransactionCache, so nothing is queued until
     * the caller stores it.
     */
    public static ResourceState createUpdateResourceState(String deviceId, String memberId, String pushId, String action) {

        // THis is special case, inorder to have unique new created resource state, set the member id as the resource id
        ResourceState update = new ResourceState(memberId);
        update.setDataType(ResourceState.CoziDataType.DEVICE_NOTIFICATION_SETTINGS);
        update.setChangeType(ResourceState.ChangeType.CREATE);

        DeviceNotificationSettings updateObject = createDeviceNotificationSettingsObject(deviceId,memberId,pushId,action);
        update.setJson(updateObject.getJSONString());

        return update;

    }
}
