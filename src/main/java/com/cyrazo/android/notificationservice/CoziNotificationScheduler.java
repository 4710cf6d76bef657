/*
 * Turns any received broadcast into a WorkManager request that runs CalendarWorker once. The
 * unique work name with REPLACE cancels an unfinished earlier request, so after repeated
 * broadcasts only the newest request remains.
 */
package com.cyrazo.android.notificationservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.cyrazo.android.util.LogUtils;

public class  CoziNotificationScheduler extends BroadcastReceiver {

    public static final String ACTION_SHOW_NOTIFICATION = "com.cyrazo.android.actions.SHOW_NOTIFICATION";
    private static final String LOG_TAG = "CoziNotificationScheduler";

    @Override
    public void onReceive(final Context context, Intent intent) {
        LogUtils.d(LOG_TAG, "Handle intent");
        startNotificationWorkRequest(context);
    }

    /**
     * Static, so code that has only a Context can queue the same work without a broadcast.
     */
    public static void startNotificationWorkRequest(Context context) {
        WorkManager.getInstance(context).beginUniqueWork(
                ACTION_SHOW_NOTIFICATION,
                ExistingWorkPolicy.REPLACE,
                OneTimeWorkRequest.from(CalendarWorker.class)).enqueue();
    }
}
