/*
 * Schedules the reminder-update background work. A lazily created singleton exposes one method
 * that enqueues CoziNotificationJobService as unique periodic work, repeating every 30 minutes,
 * under the name "reminder-update-job".
 */
package com.cyrazo.android.notificationservice

import android.content.Context
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.cyrazo.android.receiver.notification.CoziNotificationJobService
import java.util.concurrent.TimeUnit

class JobDispatcherProvider private constructor() {

    fun scheduleCalReminderUpdateJob(context: Context) {
        val workRequest = PeriodicWorkRequest.Builder(
            CoziNotificationJobService::class.java,
            30,
            TimeUnit.MINUTES
        )
            .addTag(sUniqueWorkerName)
            .build()
        // With REPLACE, calling this again cancels the existing work of the same name and enqueues
        // the new request. Only one schedule exists, but its period restarts.
        WorkManager.getInstance(context)
            .enqueueUniquePeriodicWork(
                sUniqueWorkerName,
                ExistingPeriodicWorkPolicy.REPLACE,
                workRequest
            )
    }

    companion object {
        private var sInstance: JobDispatcherProvider? = null
        /**
         * This value serves as both the unique work name and the tag, and reassigning it affects
         * both for later calls.
         */
        var sUniqueWorkerName = "reminder-update-job"

        val instance: JobDispatcherProvider
            get() {
                if (sInstance == null) {
                    sInstance = JobDispatcherProvider()
                }

                return sInstance!!
            }
    }
}
