package com.cyrazo.data.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Device notification settings.
 */
public class DeviceNotificationSettings extends Model
{
    /**
     * Every instance uses the same fixed cache id.
     */
    private final String mTransactionCacheId;
    private MemberSetting[] mMemberSetting;

    public DeviceNotificationSettings()
    {
        super();
        mTransactionCacheId = "deviceNotificationSettingsId";
    }

    @Override
    public String getId()
    {
        return mTransactionCacheId;
    }

    /**
     * Gets the member setting.
     * @return member setting.
     */
    @JsonIgnore
    public MemberSetting getMemberSetting()
    {
        // An empty array here would throw, but the setters shown only ever create a one-element
        // array.
        if (mMemberSetting == null)
        {
            return null;
        }

        return mMemberSetting[0];
    }

    @JsonProperty("members")
    public void setMemberSetting(MemberSetting[] newMemberSetting)
    {
        // Only the first member sent is kept; the others are dropped, and a null or empty array
        // leaves the current value unchanged.
        if (newMemberSetting != null && newMemberSetting.length > 0)
        {
            addMemberSetting(newMemberSetting[0]);
        }
    }

    @JsonIgnore
    public void addMemberSetting(MemberSetting newMemberSetting)
    {
        if (mMemberSetting == null)
        {
            // The array is always one slot long; adding replaces the slot instead of appending.
            mMemberSetting = new MemberSetting[1];
        }

        mMemberSetting[0] = newMemberSetting;
    }

    /**
     * Gets the array of member setting.
     * @return MemberSetting array
     */
    @JsonProperty("members")
    public MemberSetting[] getMemberSettings()
    {
        // Returns the internal array itself, so changes by the caller are seen here.
        return mMemberSetting;
    }

    /**
     * The action is ACTION_REGISTER or ACTION_DEREGISTER; the push type is PUSH_TYPE for this
     * client.
     */
    public static class MemberSetting
    {
        /**
         * Registration action.
         */
        public static final String ACTION_REGISTER = "register";

        /**
         * De-registration action.
         */
        public static final String ACTION_DEREGISTER = "deregister";

        /**
         * Push type.
         */
        public static final String PUSH_TYPE = "fcm-android";

        /**
         * Member ID.
         */
        private String mMemberId;

        /**
         * Device ID.
         */
        private String mDeviceId;

        /**
         * Push type.
         */
        private String mPushType;

        /**
         * Push ID.
         */
        private String mPushId;

        /**
         * Action.
         */
        private String mAction;

        /**
         * Get the member ID.
         * @return member ID.
         */
        @JsonProperty("id")
        public String getMemberId()
        {
            return mMemberId;
        }

        /**
         * Sets member ID.
         *
         * @param newId Member ID.
         */
        @JsonProperty("id")
        public void setMemberId(String newId)
        {
            mMemberId = newId;
        }

        /**
         * Gets device ID.
         * @return device ID.
         */
        @JsonProperty("deviceId")
        public String getDeviceId()
        {
            return mDeviceId;
        }

        /**
         * Sets the device ID.
         * @param newDeviceId Device ID.
         */
        @JsonProperty("deviceId")
        public void setDeviceId(String newDeviceId)
        {
            mDeviceId = newDeviceId;
        }

        /**
         * Gets push type.
         * @return push type.
         */
        @JsonProperty("pushType")
        public String getPushType()
        {
            return mPushType;
        }

        /**
         * Sets the push type.
         * @param newType Push type.
         */
        @JsonProperty("pushType")
        public void setPushType(String newType)
        {
            mPushType = newType;
        }

        /**
         * Gets push ID.
         * @return push id.
         */
        @JsonProperty("pushId")
        public String getPushId()
        {
            return mPushId;
        }

        /**
         * Sets push id.
         * @param newPushId Push id.
         */
        @JsonProperty("pushId")
        public void setPushId(String newPushId)
        {
            mPushId = newPushId;
        }

        /**
         * Gets action.
         * @return action.
         */
        @JsonProperty("action")
        public String getAction()
        {
            return mAction;
        }

        /**
         * Sets the action.
         * @param action New action.
         */
        @JsonProperty("action")
        public void setAction(String action)
        {
            mAction = action;
        }
    }
}
