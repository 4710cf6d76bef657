package com.cyrazo.androidfree.data;

import android.content.Context;

import com.cyrazo.androidfree.cache.ResourceState.CoziDataType;
import com.cyrazo.androidfree.newmodel.ExternalAuth;

import java.util.List;

/**
 * Data provider for ExternalAuth.
 * This class is a singleton.
 */
public class ExternalAuthProvider extends DataProvider {
    /**
     * Lazily created singleton; getInstance is not synchronized.
     */
    private static ExternalAuthProvider sInstance = null;

    /**
     * Gets instance.
     *
     * @param c the context
     * @return the instance of the provider
     */
    public static ExternalAuthProvider getInstance(Context c) {
        if (sInstance == null) {
            sInstance = new ExternalAuthProvider(c);
        }
        return sInstance;
    }

    private ExternalAuthProvider(Context c) {
        super(c);
    }

    /**
     * Set an instance.
     *
     * @param newInstance the new instance
     */
    public static void setInstance(ExternalAuthProvider newInstance) {
        sInstance = newInstance;
    }

    /**
     * Return a list of external auths.
     *
     * @return the list
     */
    public List<ExternalAuth> getExternalAuths() {
        final List<ExternalAuth> auths = getModels(CoziDataType.EXTERNAL_AUTH,
                ExternalAuth.class);
        return auths;
    }

    /**
     * Update an external auth.
     *
     * @param auth the ExternalAuth object to be updated
     */
    public void updateExternalAuth(ExternalAuth auth) {
        // A null auth is ignored and no sync is started.
        if (auth != null) {
            updateModel(CoziDataType.EXTERNAL_AUTH, auth);
        }
    }

    /**
     * Clear the cache.
     */
    public void clearStatus() {
        // Empties the cache and resets the timestamp, so the next read refreshes at once.
        clear(CoziDataType.EXTERNAL_AUTH);
    }

    /**
     * Refresh the data.
     */
    public void refresh() {
        refresh(CoziDataType.EXTERNAL_AUTH);
    }
}
