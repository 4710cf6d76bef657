/*
 * Gives shared access to the cached GDPR consent record. It reads, updates, clears and refreshes
 * the GDPR_CONSENT_CHECK data type through the base DataProvider methods, and the consent dialogs
 * use getStatus and updateGdprConsent to read and modify it.
 */
package com.cyrazo.android.data;

import android.content.Context;

import com.cyrazo.data.repository.cache.ResourceState;
import com.cyrazo.data.model.GDPRConsent;

public class GDPRConsentProvider extends DataProvider {
    private static GDPRConsentProvider sInstance;

    /**
     * Creates the single instance on first call; the context passed later is ignored.
     */
    public static GDPRConsentProvider getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GDPRConsentProvider(context);
        }
        return sInstance;
    }

    private GDPRConsentProvider(Context context){
        super(context);
    }

    public static void setInstance(GDPRConsentProvider newInstance) {
        sInstance = newInstance;
    }

    public GDPRConsent getStatus() {
        return getModel(ResourceState.CoziDataType.GDPR_CONSENT_CHECK, GDPRConsent.class);
    }
    /**
     * Stores the whole consent object, so callers pass the full record returned by getStatus with
     * their changes applied.
     */
    public void updateGdprConsent(GDPRConsent update){ updateModel(ResourceState.CoziDataType.GDPR_CONSENT_CHECK, update); }

    public void clearStatus() {
        clear(ResourceState.CoziDataType.GDPR_CONSENT_CHECK);
    }

    public void refresh(){
        refresh(ResourceState.CoziDataType.GDPR_CONSENT_CHECK);
    }
}
