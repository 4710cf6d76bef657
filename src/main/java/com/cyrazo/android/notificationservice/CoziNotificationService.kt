/*
 * Handles ACTION_SHOW_NOTIFICATION intents on an IntentService thread, following the same reminder
 * flow as CalendarWorker. It delivers reminders due after the stored last-delivery time and
 * re-arms itself with an alarm that restarts this service for the next future reminder. The alarm
 * uses the PendingIntent from createShowIntent, and cancelPendingNotificationAlarms cancels by
 * rebuilding that same PendingIntent. The two must therefore keep the same target, action and
 * request code. Unlike the worker, it schedules with elapsed-realtime offsets and has no
 * exact-alarm permission check.
 */
package com.cyrazo.android.notificationservice

import android.app.AlarmManager
import android.app.IntentService
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.SystemClock
import android.text.format.DateFormat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.cyrazo.android.R
import com.cyrazo.android.data.CalendarProvider
import com.cyrazo.android.data.PendingRemindersProvider
import com.cyrazo.android.util.ActivityUtils
import com.cyrazo.android.util.PendingIntentUtil
import com.cyrazo.data.model.CalendarItem
import com.cyrazo.data.model.PendingReminders
import com.cyrazo.data.util.DateFormats
import com.cyrazo.data.util.LogUtils
import com.cyrazo.android.util.StringUtils
import com.cyrazo.data.util.sharedPreferences.CoziPreferenceKey
import com.cyrazo.data.util.sharedPreferences.PreferencesUtils
import java.util.Date

/**
 * For generating notifications for calendar reminders.
 */
class CoziNotificationService :
    IntentService(CoziNotificationService::class.java.name) {
    companion object {
        private const val LOG_TAG = "CoziNotificationService"
        /**
         * CalendarWorker also uses this value as its unique work name.
         */
        const val ACTION_SHOW_NOTIFICATION = "com.cyrazo.android.actions.SHOW_NOTIFICATION"

        /**
         * When true, incoming intents are ignored.
         */
        var sIgnoreIntents = false
    }

    /**
     * Delivers due reminders and schedules the next one, or cancels pending alarms when logged out.
     */
    override fun onHandleIntent(workIntent: Intent?) {
        // A null intent returns without sending the refresh broadcast.
        if (sIgnoreIntents || workIntent == null) {
            return
        }
        if (ActivityUtils.ACCOUNT_FACADE.getCredentials(this) != null) {
            val action = workIntent.action
            LogUtils.d(this, LOG_TAG, "Handling intent: $action")
            // While logged in, any other action is only logged, though the broadcast below is
            // still sent.
            if (ACTION_SHOW_NOTIFICATION == action) {
                showNotifications()
            }
        } else {
            LogUtils.d(this, LOG_TAG, "User is logged out, stopping.")
            // Logging out cancels the pending alarm so the service is not restarted.
            cancelPendingNotificationAlarms()
        }
        // Used by UI to proactively refresh reminder list
        val intent = Intent("ActionUpdateRemindersDone")
        LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
    }

    /**
     * Parses a UTC time string.
     */
    private fun convertUTCTime(utcTimeStr: String): Date? {
        return DateFormats.yearMonthTimeWithTZUTCFromString(utcTimeStr)
    }

    private fun showNotifications() {
        val lastReminderTime = PreferencesUtils.getLong(this, CoziPreferenceKey.NOTIFICATION_SERVICE_LAST_DELIVERY_TIME, 0L)
        LogUtils.d(this, LOG_TAG, "Displaying notifications and scheduling next show, lst reminder time: " + lastReminderTime)
        val memberIdToDeliver: String? = PreferencesUtils.getString(this, CoziPreferenceKey.DEVICE_NOTIFICATIONS_MEMBER_ID, null)
        LogUtils.d(this, LOG_TAG, "Member ID to deliver: $memberIdToDeliver")
        if (StringUtils.isNullOrEmpty(memberIdToDeliver)) {
            LogUtils.d(this, LOG_TAG, "No member ID, giving up!")
            return
        }
        val pendingReminders = PendingRemindersProvider.getInstance(this).pendingReminders
        // A null list leaves the stored delivery time unchanged.
        pendingReminders?.let { plist->
            val reminders: List<PendingReminders.Reminder> = plist.reminders
            val systemTimeMs = System.currentTimeMillis()
            var timeToUpdate = lastReminderTime

            for (reminder in reminders) {
                val reminderDateTime = convertUTCTime(reminder.utcTime)
                if (reminderDateTime == null) {
                    LogUtils.d(
                        this,
                        LOG_TAG,
                        "Failed to convert date: " + reminder.utcTime
                    )
                    continue
                }
                val reminderTimeMs: Long = reminderDateTime.time
                // Same rule as the worker: strictly after the stored time. Reminders due by now
                // are delivered, and the first later one is scheduled.
                if (reminderTimeMs > lastReminderTime) {
                    if (reminderTimeMs < systemTimeMs) {
                        // Deliver it now
                        deliverCalendarReminder(reminder, reminderDateTime, memberIdToDeliver)
                        timeToUpdate = reminderTimeMs
                    } else {
                        // Schedule this reminder
                        val offsetTimeMs = reminderTimeMs - systemTimeMs
                        val no = getSystemService(ALARM_SERVICE) as AlarmManager
                        // The indexed assignment calls AlarmManager.set(type, triggerAt,
                        // operation) through Kotlin's set-operator convention; set is inexact from
                        // API 19, so delivery may be delayed.
                        no[AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + offsetTimeMs] =
                            createShowIntent()
                        LogUtils.d(
                            this,
                            LOG_TAG,
                            "Before setting new wakeup time, offset: " + offsetTimeMs + ", systemTime: " + SystemClock.elapsedRealtime()
                        )
                        LogUtils.d(
                            this,
                            LOG_TAG,
                            "Setting new wakeup time: " + (SystemClock.elapsedRealtime() + offsetTimeMs)
                        )
                        // Only the first future reminder is scheduled; its alarm's run handles the
                        // rest.
                        break
                    }
                }
            }
            // Saved whether or not anything was delivered.
            PreferencesUtils.putLong(this, CoziPreferenceKey.NOTIFICATION_SERVICE_LAST_DELIVERY_TIME, timeToUpdate)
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
        val calendarId = reminder.calendarItemId

        // A null parse result falls back to the reminder time.
        var eventTime: Date? = convertUTCTime(reminder.utcEventTime)
        if (eventTime == null) {
            eventTime =
                reminderTime // The reminderTime is used as the default value for the calendar item
        }
        var titleText: String = getString(R.string.label_notification_title)
        var mainText: String = getString(R.string.label_default_notification_text)
        var calendarItem: CalendarItem? = null

        // Update with specific calendar item content, if possible
        if (eventTime != null && !StringUtils.isNullOrEmpty(calendarId)) {
            // The check above rejects null ids, so the non-null assertion holds.
            calendarItem = getCalendarItem(calendarId!!, eventTime)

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
            if (DateFormat.is24HourFormat(this)) {
                titleText =
                    DateFormats.notificationDate24HourToString(calendarItem.startDateTime) ?: titleText
            } else {
                titleText =
                    DateFormats.notificationDateToString(calendarItem.startDateTime) ?: titleText
            }
            mainText = getString(
                R.string.label_reminder
            ) + ": " + calendarItem.description
        }
        // Uses the service itself as the notifier's base context.
        val notifier = CoziCalendarNotifier(this)
        notifier.sendNotification(titleText, mainText, calendarId, -1, eventTime)
    }

    /**
     * Looks up the calendar item under its "-a" (all items) id.
     */
    private fun getCalendarItem(calendarItemId: String, eventTime: Date): CalendarItem {
        // Appends "-a" unless present, e.g. "123" becomes "123-a".
        return CalendarProvider.getInstance(applicationContext).getCalendarItem(
            if (!calendarItemId.endsWith("-a")) calendarItemId + "-a" else calendarItemId,
            eventTime,
            CalendarProvider.SelectedCalendarAPI.ALL_ITEMS_API, -1
        )
    }

    /**
     * Target, action and request code 0 are fixed. Each call therefore returns a PendingIntent
     * equal to earlier ones, which lets a new alarm replace the old one and lets cancel match it.
     */
    private fun createShowIntent(): PendingIntent {
        val service = Intent(this, CoziNotificationService::class.java)
        service.action = ACTION_SHOW_NOTIFICATION
        return PendingIntentUtil.getServiceImmutablePendingIntent(applicationContext, 0, service)
    }

    /**
     * Cancels whatever alarm was set with the PendingIntent from createShowIntent.
     */
    private fun cancelPendingNotificationAlarms() {
        (this.getSystemService(ALARM_SERVICE) as AlarmManager).cancel(createShowIntent())
    }
}
