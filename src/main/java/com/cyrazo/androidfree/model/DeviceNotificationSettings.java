package com.cyrazo.androidfree.model;

import org.json.JSONObject;

/**
 * Per-device notification settings with a list of per-member register or deregister actions.
 */
public class DeviceNotificationSettings extends Model {

    private static final String MEMBERS         = "members";
   
    /**
     * Defaults to a fixed ID because there is one settings object per device.
     * setTransactionCacheId can replace it to track a particular cached transaction.
     */
    private String mTransactionCacheId = "deviceNotificationSettingsId";
    
    public DeviceNotificationSettings () { 
        super();
    }
    
    public DeviceNotificationSettings (String obj) { 
        super(obj);
    }
    
    public DeviceNotificationSettings (JSONObject obj) { 
        super(obj);
    }
   
    /**
     * The ID comes from mTransactionCacheId rather than a JSON field, so setId and setRandomId
     * deliberately do nothing.
     */
    @Override
    public String getId() {
        // Device Notification Settings is singular, so generate our own ID
        return mTransactionCacheId;
    }

    @Override
    public void setRandomId() {    
    }

    @Override
    public void setId(String id) {
    }
    
    @Override
    protected String getIdFieldName() {
        return null;
    }

    public void addMemberSetting(MemberSetting value) {
        // The parent is set before the member setting is added to the members array.
        value.setParent(this);
        addChild(MEMBERS, value);
    }
    
    /**
     * Sets the transaction cache ID.  This is needed in conjunction with the 
     * return value from <code>getId()</code> in situations where the calling
     * class needs to track data in transaction cache using an ID other than 
     * what is returned by the ID field of this model.
     * This is needed because device notifications is singular in nature (there
     * is only one class of settings per device), however device notifications
     * still needs to persist data to the transaction cache (for delayed calls)
     * and then delete data from the transaction cache.
     */
    public void setTransactionCacheId(String id) {
        mTransactionCacheId = id;
    }
    
    public class MemberSetting extends Child {

        /**
         * Member settings have no real ID of their own, so a fixed placeholder field name is used
         * as the ID field.
         */
        private static final String FAKE_TRANSACTION_ID_MEMBER_SETTINGS = "fakeTransactionIdMemberSettings";
        private static final String DEVICE_ID = "deviceId";
        private static final String ACTION = "action";
        private static final String MEMBER_ID    = "id";
        
        /**
         * Expected values for setAction.
         */
        public static final String ACTION_REGISTER = "register";
        public static final String ACTION_DEREGISTER = "deregister";

        @Override
        protected String getIdFieldName() {
            return FAKE_TRANSACTION_ID_MEMBER_SETTINGS;
        }

        public String getMemberId() {
            return getString(MEMBER_ID);
        }
        public String getDeviceId() {
            return getString(DEVICE_ID);
        }
        
        public void setMemberId(String id) {
            set(MEMBER_ID, id);
        }
        public void setDeviceId(String id) {
            set(DEVICE_ID, id);
        }
 
        public String getAction() {
            return getString(ACTION);
        }
       
        public void setAction(String action) {
            set(ACTION, action);
        }
    }
}
