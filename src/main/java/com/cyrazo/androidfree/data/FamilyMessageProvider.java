package com.cyrazo.androidfree.data;

import android.content.Context;

import com.cyrazo.androidfree.cache.ResourceState.CoziDataType;
import com.cyrazo.androidfree.model.FamilyMessage;

/**
 * The FamilyMessageProvider acts as the single place to access / store all Family Message data.
 * We will pass the data down to the REST calls on the method calls.
 */
public class FamilyMessageProvider extends DataProvider {
    /**
     * Lazily created singleton; getInstance is not synchronized.
     */
    private static FamilyMessageProvider sInstance = null;

    /**
     * Gets instance.
     *
     * @param c the context
     * @return the instance of the provider
     */
    public static FamilyMessageProvider getInstance(Context c) {
        if (sInstance == null) {
            sInstance = new FamilyMessageProvider(c);
        }
        return sInstance;
    }

    private FamilyMessageProvider(Context c) {
        super(c);
    }

    /**
     * Set an instance.
     *
     * @param newInstance the new instance
     */
    public static void setInstance(FamilyMessageProvider newInstance) {
        sInstance = newInstance;
    }

    /**
     * Send a message.
     *
     * @param familyMessage the message
     */
    public void sendMessage(FamilyMessage familyMessage) {
        // Sending queues the message as an UPDATE change and starts a sync at once.
        updateModel(CoziDataType.FAMILY_MESSAGE, familyMessage);
    }

    /**
     * Clear messages.
     */
    public void clearMessages() {
        // Clearing also resets the timestamp, so the next read refreshes at once.
        clear(CoziDataType.FAMILY_MESSAGE);
    }
}
