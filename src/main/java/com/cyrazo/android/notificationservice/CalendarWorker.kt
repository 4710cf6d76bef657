/*
 * Runs as a WorkManager worker that turns the stored pending-reminder list into calendar
 * notifications. doWork checks for credentials, then showNotifications walks the reminders. Each
 * reminder that fell due after the stored last-delivery time goes to deliverCalendarReminder. The
 * first future reminder that can be scheduled gets an exact alarm aimed at
 * CoziNotificationScheduler. The last delivered time is kept in shared preferences between runs,
 * so reminders at or before it are skipped later. deliverCalendarReminder fills the text from the
 * matching calendar item and drops reminders for events the stored member does not attend.
 */
package com.cyrazo.android.notificationservice

import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.format.DateFormat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.cyrazo.android.R
import com.cyrazo.android.data.CalendarProvider
import com.cyrazo.android.data.PendingRemindersProvider
import com.cyrazo.android.receiver.notification.CoziNotificationScheduler
import com.cyrazo.android.util.ActivityUtils
import com.cyrazo.android.util.PendingIntentUtil
import com.cyrazo.data.model.CalendarItem
import com.cyrazo.data.model.PendingReminders
import com.cyrazo.data.util.DateFormats
import com.cyrazo.data.util.LogUtils
import com.cyrazo.android.util.StringUtils
import com.cyrazo.data.util.sharedPreferences.CoziPreferenceKey
import com.cyrazo.data.util.sharedPreferences.PreferencesUtils
import com.google.firebase.crashlytics.FirebaseCrashlytics
import java.util.Date

/**
 * For generating notifications for calendar reminders.
 */
class CalendarWorker(context: Context, workerParams: WorkerParameters) :
    Worker(context, workerParams) {


    /**
     * Companion fields are shared by every worker instance in the process, so setting
     * sIgnoreIntents affects all later runs.
     */
    companion object {
        private const val LOG_TAG = "CoziCalendarWorker"

        /**
         * When true, the worker does nothing and reports failure.
         */
        var sIgnoreIntents = false
    }

    /**
     * Delivers due reminders and schedules the next one, or cancels the work when logged out.
     */
    override fun doWork(): ListenableWorker.Result {
        // Success is built up front but returned only if the try block completes; the early exit
        // and any thrown error give failure instead.
        val result = Result.success()
        // isStopped is true once WorkManager has asked this work to stop, so nothing is delivered
        // then.
        if (sIgnoreIntents || this.isStopped) {
            return Result.failure()
        }
        return try {
            // Null credentials are taken to mean the user is logged out.
            if (ActivityUtils.ACCOUNT_FACADE.getCredentials(applicationContext) != null) {
                LogUtils.d(applicationContext, LOG_TAG, "Handling work: ${CoziNotificationService.ACTION_SHOW_NOTIFICATION}")
                showNotifications(applicationContext)
            } else {
                LogUtils.d(applicationContext, LOG_TAG, "User is logged out, stopping.")
                cancelWork()
            }
            // Used by UI to proactively refresh reminder list
            val intent = Intent("ActionUpdateRemindersDone")
            // Sent on both branches, logged in or not, but skipped when an exception escapes the
            // branch above.
            LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
            result
        } catch (th: Throwable) {
            LogUtils.i(LOG_TAG, th.toString())
            FirebaseCrashlytics.getInstance().recordException(th)
            Result.failure()
        }
    }

    /**
     * Parses a UTC time string; null input gives null.
     */
    private fun convertUTCTime(utcTimeStr: String?): Date? {
        return if (utcTimeStr != null) {
            DateFormats.yearMonthTimeWithTZUTCFromString(utcTimeStr)
        } else {
            null
        }
    }

    /**
     * Reads the last delivery time, which is 0 when none is stored, so on a first run every past
     * reminder counts as new. It also reads the member id and returns without touching preferences
     * when that id is null or empty.
     */
    private fun showNotifications(context: Context) {
        val lastReminderTime = PreferencesUtils.getLong(context, CoziPreferenceKey.NOTIFICATION_SERVICE_LAST_DELIVERY_TIME, 0L)
        LogUtils.d(context, LOG_TAG, "Displaying notifications and scheduling next show, last reminder time: " + lastReminderTime)
        val memberIdToDeliver: String? = PreferencesUtils.getString(context,
            CoziPreferenceKey.DEVICE_NOTIFICATIONS_MEMBER_ID, null)
        LogUtils.d(context, LOG_TAG, "Member ID to deliver: $memberIdToDeliver")
        if (StringUtils.isNullOrEmpty(memberIdToDeliver)) {
            LogUtils.d(context, LOG_TAG, "No member ID, giving up!")
            return
        }
        // A null list leaves the stored delivery time unchanged.
        val pendingReminders = PendingRemindersProvider.getInstance(context).pendingReminders
        pendingReminders?.let { plist ->
            val reminders: List<PendingReminders.Reminder> = plist.reminders
            val systemTimeMs = System.currentTimeMillis()
            // Starts from the stored value, so a run that delivers nothing writes the same time
            // back.
            var timeToUpdate = lastReminderTime

            for (reminder in reminders) {
                LogUtils.d("cozi-test3", "reminder ${reminder.getJSONString()}")
                val reminderDateTime = convertUTCTime(reminder.utcTime)
                LogUtils.d("cozi-test3", "reminderDateTime $reminderDateTime")

                if (reminderDateTime == null) {
                    LogUtils.d(
                        context,
                        LOG_TAG,
                        "Failed to convert date: ${reminder.utcTime}"
                    )
                    continue
                }
                val reminderTimeMs: Long = reminderDateTime.time
                // Only reminders strictly later than the stored time count. Example: stored 1000,
                // now 3000, reminders at 900, 1500 and 5000. 900 is skipped, 1500 is delivered and
                // becomes timeToUpdate, and 5000 gets the alarm, after which the loop ends.
                if (reminderTimeMs > lastReminderTime) {
                    if (reminderTimeMs < systemTimeMs) {
                        LogUtils.d("cozi-test3", "deliver the reminder now")
                        // Deliver it now
                        deliverCalendarReminder(reminder, reminderDateTime, memberIdToDeliver)
                        // Overwritten by each delivered reminder, so the saved value is the last
                        // one delivered in list order.
                        timeToUpdate = reminderTimeMs
                    } else {
                        val sdkInt = Build.VERSION.SDK_INT
                        // From SDK 31 exact alarms need permission; without it this future
                        // reminder is skipped and the loop goes on to later ones, so nothing may
                        // get scheduled.
                        if (sdkInt < Build.VERSION_CODES.S ||
                            (context.getSystemService(Context.ALARM_SERVICE) as AlarmManager).canScheduleExactAlarms()
                        ) {
                            // Schedule this reminder
                            val service = Intent(context, CoziNotificationScheduler::class.java)
                            service.action = CoziNotificationService.ACTION_SHOW_NOTIFICATION
                            // The target, action and request code are the same on every run, so
                            // this is the same PendingIntent each time and the alarm below
                            // replaces any earlier one rather than adding another.
                            val signalService =
                                PendingIntentUtil.getBroadcastImmutablePendingIntent(
                                context, 0,
                                    service
                            )

                            val no: AlarmManager =
                                context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                            // RTC_WAKEUP takes the wall-clock reminder time directly and wakes the
                            // device; the AllowWhileIdle variant may also fire during Doze.
                            no.setExactAndAllowWhileIdle(
                                AlarmManager.RTC_WAKEUP,
                                reminderTimeMs,
                                signalService
                            )
                            LogUtils.d(context, "cozi-test3", "Setting new wakeup time: $reminderTimeMs")
                            // Only one future reminder is armed per run; when that alarm fires,
                            // the next run delivers it and arms the one after.
                            break;
                        }
                    }
                }
            }
            // Written after the loop whether or not anything was delivered.
            PreferencesUtils.putLong(context, CoziPreferenceKey.NOTIFICATION_SERVICE_LAST_DELIVERY_TIME, timeToUpdate)
        }
    }

    /**
     * Generate a notification for the specified calendar reminder
     */
    private fun deliverCalendarReminder(
        reminder: PendingReminders.Reminder,
        reminderTime: Date,
        memberId: String?
    ) {
        val context = applicationContext
        val calendarId = reminder.calendarItemId

        // A null or unparsable event time falls back to the reminder time, so eventTime is
        // non-null from here on.
        var eventTime: Date? = convertUTCTime(reminder.utcEventTime)
        if (eventTime == null) {
            eventTime =
                reminderTime // The reminderTime is used as the default value for the calendar item
        }
        // These defaults are used when there is no calendar id or no item is found.
        var titleText: String = context.getString(R.string.label_notification_title)
        var mainText: String = context.getString(R.string.label_default_notification_text)
        var calendarItem: CalendarItem? = null

        // Update with specific calendar item content, if possible
        if (eventTime != null && !StringUtils.isNullOrEmpty(calendarId)) {
            // The attendance check below only applies when an item is found; a missing item still
            // gets the default notification.
            calendarItem = getCalendarItem(calendarId, eventTime)

            // Skip events the member does not attend
            if (calendarItem != null && memberId != null && !calendarItem.hasAttendeeOrIsAll(
                    memberId
                )
            ) {
                // Return out, do not deliver the reminder.
                return
            }
        }

        // Got a calendar item, update the strings
        if (calendarItem != null) {
            // Matches the device's 12/24-hour setting; a null formatting result keeps the default
            // title.
            if (DateFormat.is24HourFormat(context)) {
                titleText =
                    DateFormats.notificationDate24HourToString(calendarItem.startDateTime) ?: titleText
            } else {
                titleText =
                    DateFormats.notificationDateToString(calendarItem.startDateTime) ?: titleText
            }
            // Main text becomes the reminder label, a colon and the item description.
            mainText = context.getString(
                R.string.label_reminder
            ) + ": " + calendarItem.description
        }
        val notifier = CoziCalendarNotifier(context)
        // Passes -1 as the event version.
        notifier.sendNotification(titleText, mainText, calendarId, -1, eventTime)
    }

    /**
     * Looks up the calendar item under its "-a" (all items) id.
     */
    private fun getCalendarItem(calendarItemId: String, eventTime: Date): CalendarItem? {
        // Appends "-a" unless already present: "123" becomes "123-a", while "123-a" is unchanged.
        return CalendarProvider.getInstance(applicationContext).getCalendarItem(
            if (!calendarItemId.endsWith("-a")) calendarItemId + "-a" else calendarItemId,
            eventTime,
            CalendarProvider.SelectedCalendarAPI.ALL_ITEMS_API, -1
        )
    }

    private fun cancelWork() {
        // Cancels only unique work enqueued under the ACTION_SHOW_NOTIFICATION name.
        WorkManager.getInstance(applicationContext).cancelUniqueWork(CoziNotificationService.ACTION_SHOW_NOTIFICATION)
    }
}
