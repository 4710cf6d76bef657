/*
 * Lazily created singleton that reads the cached pending-reminders model through DataProvider and
 * can wipe the pending-reminders ETag preference file.
 */
package com.cyrazo.androidfree.data;

import android.content.Context;

import com.cyrazo.androidfree.cache.ResourceState;
import com.cyrazo.androidfree.model.PendingReminders;
import com.cyrazo.androidfree.util.PreferencesUtils;

/**
 * Singleton Data Provider for Pending Reminders.
 */
public class PendingRemindersProvider extends DataProvider {

    private static PendingRemindersProvider sInstance = null;

    public static final int PENDING_REMINDERS_DAYS = 14;

    public static PendingRemindersProvider getInstance(Context context) {
        // The first caller's Context builds the instance; later Contexts are ignored.
        if (sInstance == null) {
            sInstance = new PendingRemindersProvider(context);
        }
        return sInstance;
    }

    private PendingRemindersProvider(Context context) {
        super(context);
    }

    /**
     * Replaces the shared instance that later getInstance calls return.
     */
    public static void setInstance(PendingRemindersProvider newInstance) {
        sInstance = newInstance;
    }

    public PendingReminders getPendingReminders() {
        PendingReminders pr = getOldModel(ResourceState.CoziDataType.PENDING_REMINDERS, PendingReminders.class);
        return pr;
    }

    /**
     * Static, so the ETag file can be cleared without creating the provider.
     */
    public static void deletePendingRemindersEtagFromPreferences(Context context) {
        PreferencesUtils.clearPreferenceFile(context,
                PreferencesUtils.CoziPreferenceFile.PENDING_REMINDERS_ETAGS);
    }
}
