/*
 * A lazily created, shared provider for the client status model. It is handled through the
 * inherited DataProvider calls under the CLIENT_STATUS data type: getStatus reads the model,
 * refresh asks for a new copy, and clearStatus drops it.
 */
package com.cyrazo.android.data;

import android.content.Context;

import com.cyrazo.data.model.ClientStatus;
import com.cyrazo.data.repository.cache.ResourceState.CoziDataType;

public class ClientStatusProvider extends DataProvider {

    private static ClientStatusProvider sInstance;
    public static ClientStatusProvider getInstance(final Context context) {
        if(sInstance == null) {
            sInstance = new ClientStatusProvider(context);
        }
        return sInstance;
    }

    private ClientStatusProvider(final Context context) {
        super(context);
    }

    /**
     * Replaces the instance that getInstance returns.
     */
    public static void setInstance(final ClientStatusProvider instance) {
        sInstance = instance;
    }

    public ClientStatus getStatus() {
        return super.getModel(CoziDataType.CLIENT_STATUS, ClientStatus.class);
    }

    public void clearStatus() {
        clear(CoziDataType.CLIENT_STATUS);
    }

    public void refresh() {
        refresh(CoziDataType.CLIENT_STATUS);
    }
}
