/*
 * Singleton front for phone settings and carrier information. Its getters read cached models
 * through DataProvider, and its refresh and update methods pass the matching data type to
 * DataProvider. Failed phone-settings updates are read from and cleared in the shared
 * TransactionCache. A resend of the activation message is handed to CoziRestService as an Intent.
 */
package com.cyrazo.androidfree.data;

import android.content.Context;
import android.content.Intent;

import com.cyrazo.androidfree.cache.ResourceState;
import com.cyrazo.androidfree.cache.TransactionCache;
import com.cyrazo.androidfree.model.CarrierInformation;
import com.cyrazo.androidfree.model.PhoneSettings;
import com.cyrazo.androidfree.service.CoziRestService;

import java.util.List;

public class PhoneSettingsProvider extends DataProvider {
        private static PhoneSettingsProvider sInstance = null;

        public static PhoneSettingsProvider getInstance(Context context) {
            // Only the first Context passed is used to build the instance.
            if (sInstance == null) {
                sInstance = new PhoneSettingsProvider(context);
            }
            return sInstance;
        }

        private PhoneSettingsProvider(Context context) {
            super(context);
        }

        public static void setInstance(PhoneSettingsProvider newInstance) {
            sInstance = newInstance;
        }
        
        public CarrierInformation getCarrierInformation() {
            CarrierInformation ci = getOldModel(ResourceState.CoziDataType.CARRIER_INFORMATION, CarrierInformation.class);
            return ci;
        }

        public void refreshCarrierInformation() {
            refresh(ResourceState.CoziDataType.CARRIER_INFORMATION);
        }

        public PhoneSettings getPhoneSettings() {
            PhoneSettings ps = getOldModel(ResourceState.CoziDataType.PHONE_SETTINGS, PhoneSettings.class);
            return ps;
           
        }

        public void refreshPhoneSettings() {
            refresh(ResourceState.CoziDataType.PHONE_SETTINGS);
        }
        
        public List<UpdateError> getFailedPhoneSettingUpdates() {
            TransactionCache cache = TransactionCache.getInstance(mContext);
            // Only errors for the PHONE_SETTINGS data type are returned, not those of other types
            // in the cache.
            List<UpdateError> errs = cache.getUpdateErrors(new ResourceState.CoziDataType[]{ResourceState.CoziDataType.PHONE_SETTINGS});
            return errs;
        }
        
        public void clearFailedPhoneSettingUpdates() {
            TransactionCache cache = TransactionCache.getInstance(mContext);
            // Clears the failed status only for PHONE_SETTINGS entries, the same set
            // getFailedPhoneSettingUpdates reads.
            cache.clearFailedErrorStatus(new ResourceState.CoziDataType[]{ResourceState.CoziDataType.PHONE_SETTINGS});
        }
        
        public void updatePhoneSettings(PhoneSettings ps) {
            updateModel(ResourceState.CoziDataType.PHONE_SETTINGS, ps);
        }
        
        public void resendActivationMessage(String phoneNumberKey) {
            // The work runs in CoziRestService rather than on the caller's thread. The Intent is
            // addressed by package and class name and carries the key in the "phoneNumberKey"
            // extra.
            Intent intent = new Intent();
            intent.setAction("com.cyrazo.androidfree.actions.RESEND_PHONE_ACTIVATION");
            intent.putExtra("phoneNumberKey", phoneNumberKey);
            intent.setClassName("com.cyrazo.androidfree", CoziRestService.class.getName());
            mContext.startService(intent);
        }
}
