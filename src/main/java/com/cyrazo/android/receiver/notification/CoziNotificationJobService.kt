/*
 * Runs a one-off WorkManager job that asks CalendarProvider to refresh, and completes only when a
 * local ACTION_UPDATE_REMINDERS_DONE broadcast arrives. startWork registers the receiver with
 * LocalBroadcastManager before starting the refresh, so a done signal sent during the refresh is
 * not lost. On that signal the receiver unregisters itself and completes the future with success.
 * If the work is stopped first, onStopped unregisters the same receiver through the shared
 * mReceiver field.
 */
package com.cyrazo.android.receiver.notification

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.work.ListenableWorker
import androidx.work.WorkerParameters

import com.cyrazo.android.data.CalendarProvider
import com.google.common.util.concurrent.ListenableFuture

/**
 * Worker that refreshes the calendar reminders and completes once the
 * ACTION_UPDATE_REMINDERS_DONE broadcast is received.
 */
class CoziNotificationJobService(appContext: Context, params: WorkerParameters) : ListenableWorker(appContext, params) {
    /**
     * Non-null only while registered; completion and onStopped both clear it, so the receiver is
     * not unregistered twice.
     */
    var mReceiver: BroadcastReceiver? = null

    override fun startWork(): ListenableFuture<Result> {
        return CallbackToFutureAdapter.getFuture { completer: CallbackToFutureAdapter.Completer<Result> ->
            val filter = IntentFilter()
            filter.addAction(ACTION_UPDATE_REMINDERS_DONE)
            mReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    if (ACTION_UPDATE_REMINDERS_DONE == intent.action) {
                        if (mReceiver != null) {
                            val localBroadCastMgr = LocalBroadcastManager.getInstance(applicationContext)
                            localBroadCastMgr.unregisterReceiver(mReceiver!!)
                            mReceiver = null
                        }
                        completer.set(Result.success())
                    }
                }
            }
            val localBroadCastMgr = LocalBroadcastManager.getInstance(applicationContext)
            localBroadCastMgr.registerReceiver(mReceiver!!, filter)
            CalendarProvider.getInstance(applicationContext).refreshDateAndNow(null, "")
            // The value returned from this lambda serves only as a debug label for the future.
            mReceiver
        }

    }

    override fun onStopped() {
        if (mReceiver != null) {
            val localBroadCastMgr = LocalBroadcastManager.getInstance(applicationContext)
            localBroadCastMgr.unregisterReceiver(mReceiver!!)
        }
        mReceiver = null
    }

    companion object {
        const val ACTION_UPDATE_REMINDERS_DONE = "ActionUpdateRemindersDone"
    }
}
