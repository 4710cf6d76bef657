package com.cyrazo.androidfree.data;

import android.content.Context;

import com.cyrazo.androidfree.cache.ResourceState;
import com.cyrazo.androidfree.cache.ResourceState.ChangeType;
import com.cyrazo.androidfree.cache.ResourceState.CoziDataType;
import com.cyrazo.androidfree.model.DeviceNotificationSettings;

/**
 * The DeviceNotificationSettingsProvider acts as the single place to access / store all
 * device notification settings data (for push notifications). We will pass the data down to
 * the REST calls in the method calls.
 */
public class DeviceNotificationSettingsProvider extends DataProvider {
    /**
     * Lazily created singleton; getInstance is not synchronized.
     */
    private static DeviceNotificationSettingsProvider sInstance = null;

    /**
     * Gets instance.
     *
     * @param c the application context
     * @return the instance of the provider
     */
    public static DeviceNotificationSettingsProvider getInstance(Context c) {
        if (sInstance == null) {
            sInstance = new DeviceNotificationSettingsProvider(c);
        }
        return sInstance;
    }

    private DeviceNotificationSettingsProvider(Context c) {
        super(c);
    }

    /**
     * Set an instance.
     *
     * @param newInstance the new instance
     */
    public static void setInstance(DeviceNotificationSettingsProvider newInstance) {
        // Replaces the shared instance used by getInstance, for example with a substitute
        // instance.
        sInstance = newInstance;
    }

    /**
     * Register a member.
     *
     * @param deviceId the device id
     * @param memberId the member id
     */
    public void registerMember(String deviceId, String memberId) {
        registerOrDeregister(deviceId, memberId, "register");
    }

    /**
     * Deregister a member.
     *
     * @param deviceId the device id
     * @param memberId the member id
     */
    public void deregisterMember(String deviceId, String memberId) {
        registerOrDeregister(deviceId, memberId, "deregister");
    }

    private static DeviceNotificationSettings createDeviceNotificationSettingsObject(
                                            String deviceId, String memberId, String action) {
        DeviceNotificationSettings deviceNotificationSettings = new DeviceNotificationSettings();
        final DeviceNotificationSettings.MemberSetting memberSetting = deviceNotificationSettings.
                                                            new MemberSetting();

        memberSetting.setMemberId(memberId);
        // The member id is the cache key, so a later register or deregister for the same member
        // replaces the earlier queued change.
        deviceNotificationSettings.setTransactionCacheId(memberId);
        memberSetting.setDeviceId(deviceId);
        memberSetting.setAction(action);
        deviceNotificationSettings.addMemberSetting(memberSetting);
        return deviceNotificationSettings;
    }

    private void registerOrDeregister(String deviceId, String memberId, String action) {
        final DeviceNotificationSettings settings =
                createDeviceNotificationSettingsObject(deviceId, memberId, action);
        updateModel(CoziDataType.DEVICE_NOTIFICATION_SETTINGS, settings);
    }

    /**
     * Builds the same register or deregister payload as a CREATE change without storing it, so the
     * caller decides when to queue it.
     */
    public static ResourceState createUpdateResourceState(
            String deviceId, String memberId, String action) {
        ResourceState update = new ResourceState(memberId);
        update.setDataType(CoziDataType.DEVICE_NOTIFICATION_SETTINGS);
        update.setChangeType(ChangeType.CREATE);
        update.setJson(createDeviceNotificationSettingsObject(
                deviceId, memberId, action).getJSONString());
        return update;
    }
}
