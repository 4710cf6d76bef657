/*
 * Keeps a WorkManager job pending until a local broadcast reports that the reminders update is
 * done. startWork registers a receiver and then asks the calendar provider to refresh. When the
 * done action arrives, the receiver completes the future with success. mReceiver is shared between
 * that callback and onStopped, and whichever runs first unregisters it and clears the field.
 */
package com.cyrazo.android.notificationservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.cyrazo.android.data.CalendarProvider;
import com.google.common.util.concurrent.ListenableFuture;

/**
 * Refreshes the calendar and finishes the work once the reminders update has been broadcast as done.
 */
public class CoziNotificationJobService extends ListenableWorker {

    /**
     * Other code must send this action through LocalBroadcastManager for the work to finish. The
     * filter matches it, and onReceive checks it again.
     */
    public static final String ACTION_UPDATE_REMINDERS_DONE = "ActionUpdateRemindersDone";
    private static final String LOG_TAG = "CoziNotificationJobService";
    private BroadcastReceiver mReceiver;

    @SuppressWarnings("unused")
    public CoziNotificationJobService(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public ListenableFuture<Result> startWork() {
        return CallbackToFutureAdapter.getFuture(completer -> {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_UPDATE_REMINDERS_DONE);

            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent != null && ACTION_UPDATE_REMINDERS_DONE.equals(intent.getAction())) {
                        // The null check skips a second unregister when onStopped has already
                        // removed the receiver.
                        if (mReceiver != null) {
                            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mReceiver);
                            mReceiver = null;
                        }
                        completer.set(ListenableWorker.Result.success());
                    }
                }
            };

            // The receiver is registered before the refresh starts, so a done broadcast sent
            // during the refresh is not missed.
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mReceiver, filter);

            CalendarProvider.getInstance(getApplicationContext()).refreshDateAndNow(null, "");

            // CallbackToFutureAdapter uses the returned object only as a debug label for the
            // future.
            return mReceiver;
        });
    }

    /**
     * Unregisters the receiver so it does not outlive stopped work. The completer is left unset.
     */
    @Override
    public void onStopped() {
        if (mReceiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }
}
