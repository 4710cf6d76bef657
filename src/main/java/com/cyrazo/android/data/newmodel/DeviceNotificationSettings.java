/*
 * Carries one device's push registration for a member (member id, device id, push type, push id
 * and action), sent as the "members" array. The outer object stores at most one MemberSetting:
 * both the JSON setter and addMemberSetting write into slot 0 of a one-element array, and
 * getMemberSetting reads that slot back. Every instance reports the id
 * "deviceNotificationSettingsId".
 */
package com.cyrazo.android.data.newmodel;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public class DeviceNotificationSettings extends Model {

    private final String mTransactionCacheId;

    public DeviceNotificationSettings() {
        mTransactionCacheId = "deviceNotificationSettingsId";
    }

    public static class MemberSetting {

        /**
         * String values available for pushType and action.
         */
        public static final String PUSH_TYPE = "fcm-android";
        public static final String ACTION_REGISTER = "register";
        public static final String ACTION_DEREGISTER = "deregister";

        @JsonProperty("id")
        public String getMemberId() {
            return mMemberId;
        }

        @JsonProperty("id")
        public void setMemberId(String memberId) {
            mMemberId = memberId;
        }

        private String mMemberId;

        @JsonProperty("deviceId")
        public String getDeviceId() {
            return mDeviceId;
        }

        @JsonProperty("deviceId")
        public void setDeviceId(String deviceId) {
            mDeviceId = deviceId;
        }

        private String mDeviceId;

        @JsonProperty("pushType")
        public String getPushType() {
            return mPushType;
        }

        @JsonProperty("pushType")
        public void setPushType(String pushType) {
            mPushType = pushType;
        }

        private String mPushType;

        @JsonProperty("pushId")
        public String getPushId() {
            return mPushId;
        }

        @JsonProperty("pushId")
        public void setPushId(String pushId) {
            mPushId = pushId;
        }

        private String mPushId;

        @JsonProperty("action")
        public String getAction() {
            return mAction;
        }

        @JsonProperty("action")
        public void setAction(String action) {
            mAction = action;
        }

        private String mAction;
    }

    private MemberSetting[] mMemberSetting;

    /**
     * Returns null until a setting has been added.
     */
    @JsonIgnore
    public MemberSetting getMemberSetting() {
        if (mMemberSetting == null) {
            return null;
        } else {
            return mMemberSetting[0];
        }
    }

    /**
     * Keeps only the first incoming entry, so reading {"members": [a, b]} leaves [a]. A null or
     * empty array leaves the current value untouched.
     */
    @JsonProperty("members")
    public void setMemberSetting(MemberSetting[] memberSettings) {
        if (memberSettings != null && memberSettings.length > 0) {
            addMemberSetting(memberSettings[0]);
        }
    }

    /**
     * Overwrites rather than appends; a second call replaces the first setting.
     */
    @JsonIgnore
    public void addMemberSetting(MemberSetting memberSetting) {
        if (mMemberSetting == null) {
            mMemberSetting = new MemberSetting[1];
        }

        mMemberSetting[0] = memberSetting;
    }

    /**
     * Serializes the same array under "members", so a round trip yields at most one entry.
     */
    @JsonProperty("members")
    public MemberSetting[] getMemberSettings() {
        return mMemberSetting;
    }

    @Override
    public String getId() {
        return "deviceNotificationSettingsId";
    }

}
