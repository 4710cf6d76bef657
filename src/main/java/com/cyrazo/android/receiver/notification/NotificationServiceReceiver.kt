/*
 * Logs every received action but acts only on BOOT_COMPLETED, asking JobDispatcherProvider to
 * schedule the calendar reminder update job after the device restarts.
 */
package com.cyrazo.android.receiver.notification

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.cyrazo.android.notificationservice.JobDispatcherProvider
import com.cyrazo.data.util.LogUtils

/**
 * On boot completed, schedules the calendar reminder update job.
 */
class NotificationServiceReceiver :  BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        LogUtils.d(LOG_TAG, "onReceive intent " + intent.action)
        if (Intent.ACTION_BOOT_COMPLETED == intent.action) {
            JobDispatcherProvider.instance.scheduleCalReminderUpdateJob(context)
        }
    }

    companion object {
        private const val LOG_TAG = "NotificationServiceReceiver"
    }
}
