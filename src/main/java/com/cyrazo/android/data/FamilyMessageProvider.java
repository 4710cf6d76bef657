/*
 * Singleton provider that passes family messages to the inherited DataProvider storage under the
 * FAMILY_MESSAGE data type and can clear that type. Both message model variants go through the
 * same updateModel call.
 */
package com.cyrazo.android.data;

import android.content.Context;

import com.cyrazo.data.repository.cache.ResourceState;
import com.cyrazo.android.newmodel.FamilyMessage;

public class FamilyMessageProvider extends DataProvider {
    private static FamilyMessageProvider sInstance = null;

    public static FamilyMessageProvider getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FamilyMessageProvider(context);
        }
        return sInstance;
    }

    private FamilyMessageProvider(Context context) {
        super(context);
    }

    /**
     * Replaces the shared instance. Later getInstance calls return it, and passing null makes the
     * next call build a fresh one.
     */
    public static void setInstance(FamilyMessageProvider newInstance) {
        sInstance = newInstance;
    }

    public void sendMessage(FamilyMessage message) {
        updateModel(ResourceState.CoziDataType.FAMILY_MESSAGE, message);
    }

    public void sendMessageOld(com.cyrazo.android.model.FamilyMessage message) {
        updateModel(ResourceState.CoziDataType.FAMILY_MESSAGE, message);
    }

    public void clearMessages() {
        clear(ResourceState.CoziDataType.FAMILY_MESSAGE);
    }
}
