/*
 * Wraps a single device push-registration record for JSON exchange under the "members" array.
 * Jackson fills it through setMemberSetting and writes it back through getMemberSettings, while
 * code reads and replaces the record through getMemberSetting and addMemberSetting. All four share
 * one array that is created with length 1 on the first add and never grows. getId returns a fixed
 * cache key, so every instance shares the same ID.
 */
package com.cyrazo.android.newmodel;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

public class DeviceNotificationSettings extends Model
{
    public static class MemberSetting
    {
        /**
         * String constants for callers to pass to setAction and setPushType; the class itself
         * never checks these fields against them.
         */
        public static final String ACTION_REGISTER = "register";
        public static final String ACTION_DEREGISTER = "deregister";
        public static final String PUSH_TYPE = "fcm-android";

        @JsonProperty("id")
        public String getMemberId()
        {
            return mMemberId;
        }

        @JsonProperty("id")
        public void setMemberId(String memberId)
        {
            mMemberId = memberId;
        }

        @JsonProperty("deviceId")
        public String getDeviceId()
        {
            return mDeviceId;
        }

        @JsonProperty("deviceId")
        public void setDeviceId(String deviceId)
        {
            mDeviceId = deviceId;
        }

        @JsonProperty("pushType")
        public String getPushType() {return mPushType;}

        @JsonProperty("pushType")
        public void setPushType(String pushType)
        {
            mPushType = pushType;
        }

        @JsonProperty("pushId")
        public String getPushId()
        {
            return mPushId;
        }

        @JsonProperty("pushId")
        public void setPushId(String pushId)
        {
            mPushId = pushId;
        }

        @JsonProperty("action")
        public String getAction() {return mAction;}

        @JsonProperty("action")
        public void setAction(String action)
        {
            mAction = action;
        }

        private String mMemberId;
        private String mDeviceId;
        private String mPushType;
        private String mPushId;
        private String mAction;
    }

    @JsonIgnore
    public MemberSetting getMemberSetting()
    {
        // Returns null until a setting has been added, and after that element 0 of the one-slot
        // array.
        return mMemberSetting == null ? null : mMemberSetting[0];
    }

    /**
     * Keeps only the first element of incoming JSON; an empty array is ignored.
     */
    @JsonProperty("members")
    public void setMemberSetting(MemberSetting[] setting)
    {
        // For incoming [a, b] only a is stored; null or [] leave any previously stored setting in
        // place.
        if(setting != null && setting.length > 0)
        {
            addMemberSetting(setting[0]);
        }
    }

    @JsonIgnore
    public void addMemberSetting(MemberSetting setting)
    {
        if(mMemberSetting == null)
        {
            mMemberSetting = new MemberSetting[1];
        }
        // A later add overwrites slot 0 instead of appending, so at most one setting is kept.
        mMemberSetting[0] = setting;
    }

    @JsonProperty("members")
    public MemberSetting[] getMemberSettings()
    {
        return mMemberSetting;
    }

    @Override
    public String getId()
    {
        return mTransactionCacheId;
    }

    private final String mTransactionCacheId = "deviceNotificationSettingsId";
    private MemberSetting[] mMemberSetting;
}
