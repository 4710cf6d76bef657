/*
 * Gives one shared access point to the pending reminders model, reading and refreshing it through
 * DataProvider only when AccountPersonProvider reports that reminders are on the device. Otherwise
 * reads return null and refresh requests do nothing.
 */
package com.cyrazo.android.data;

import android.content.Context;

import com.cyrazo.data.model.PendingReminders;
import com.cyrazo.data.repository.cache.ResourceState;
import com.cyrazo.data.util.sharedPreferences.CoziPreferenceFile;
import com.cyrazo.data.util.sharedPreferences.PreferencesUtils;

public class PendingRemindersProvider extends DataProvider {

    public static final int PENDING_REMINDERS_DAYS = 14; //number of days to lookahead for pending reminders

    private PendingRemindersProvider(Context context) {
        super(context);
    }

    private static PendingRemindersProvider sInstance;

    public static PendingRemindersProvider getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PendingRemindersProvider(context);
        }
        return sInstance;
    }

    /**
     * Replaces the shared instance; passing null makes the next getInstance call build a new one
     * from its context.
     */
    public static void setInstance(PendingRemindersProvider instance) {
        sInstance = instance;
    }

    public PendingReminders getPendingReminders() {
        if (AccountPersonProvider.getInstance(mContext).areRemindersOnDevice()) {
            return getModel(ResourceState.CoziDataType.PENDING_REMINDERS, PendingReminders.class);
        }
        return null;
    }

    public void refreshPendingReminders() {
        if (AccountPersonProvider.getInstance(mContext).areRemindersOnDevice()) {
            refresh(ResourceState.CoziDataType.PENDING_REMINDERS);
        }
    }

    /**
     * Empties the whole PENDING_REMINDERS_ETAGS preference file and needs no instance.
     */
    public static void deletePendingRemindersEtagFromPreferences(Context context) {
        PreferencesUtils.clearPreferenceFile(context, CoziPreferenceFile.PENDING_REMINDERS_ETAGS);
    }

}
