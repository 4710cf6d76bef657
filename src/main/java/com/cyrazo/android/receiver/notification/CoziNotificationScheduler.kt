/*
 * Turns any received broadcast into a single CalendarWorker run through WorkManager; the intent's
 * action and extras are not read.
 */
package com.cyrazo.android.receiver.notification

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import com.cyrazo.android.notificationservice.CalendarWorker
import com.cyrazo.data.util.LogUtils

import kotlin.jvm.JvmStatic

/**
 * Simply handles intent and schedules worker job to execute a
 * single notification update process.
 */
class CoziNotificationScheduler : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        LogUtils.d("CoziNotificationScheduler", "Handle intent")
        startNotificationWorkRequest(context)
    }

    companion object {
        const val ACTION_SHOW_NOTIFICATION = "com.cyrazo.android.actions.SHOW_NOTIFICATION"

        @JvmStatic
        fun startNotificationWorkRequest(context: Context) {
            // Uses unique work named ACTION_SHOW_NOTIFICATION with REPLACE, so a new request
            // cancels any pending or running one under that name and rapid triggers collapse into
            // the latest run. Being static, it can also be called directly without a broadcast.
            WorkManager.getInstance(context)
                .beginUniqueWork(ACTION_SHOW_NOTIFICATION, ExistingWorkPolicy.REPLACE, OneTimeWorkRequest.from(CalendarWorker::class.java))
                .enqueue()
        }
    }
}
