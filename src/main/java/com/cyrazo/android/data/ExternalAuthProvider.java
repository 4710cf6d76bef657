/*
 * Thin singleton over DataProvider for the EXTERNAL_AUTH type. Reads return every cached entry and
 * may start a refresh. Updates ignore null and otherwise queue an UPDATE and start processing.
 * clearStatus wipes the cache and timestamps so the next read refreshes, and refresh always
 * requests new data whatever the window.
 */
package com.cyrazo.android.data;

import android.content.Context;

import com.cyrazo.data.model.ExternalAuth;
import com.cyrazo.data.repository.cache.ResourceState;

import java.util.List;

public class ExternalAuthProvider extends DataProvider {
    private static ExternalAuthProvider sInstance;

    public static ExternalAuthProvider getInstance(Context context) {
        if(sInstance == null) {
            sInstance = new ExternalAuthProvider(context);
        }
        return sInstance;
    }

    public static void setInstance(ExternalAuthProvider instance) {
        ExternalAuthProvider.sInstance = instance;
    }

    private ExternalAuthProvider(Context context) {
        super(context);
    }

    public List<ExternalAuth> getExternalAuths() {
        return getModels(ResourceState.CoziDataType.EXTERNAL_AUTH, ExternalAuth.class);
    }

    public void updateExternalAuth(ExternalAuth externalAuth) {
        if(externalAuth != null) {
            updateModel(ResourceState.CoziDataType.EXTERNAL_AUTH, externalAuth);
        }
    }

    public void clearStatus() {
        clear(ResourceState.CoziDataType.EXTERNAL_AUTH);
    }

    public void refresh() {
        refresh(ResourceState.CoziDataType.EXTERNAL_AUTH);
    }
}
