/*
 * Handles Firebase Cloud Messaging callbacks for token refreshes and incoming data messages. A new
 * token is passed to AppsFlyer and Iterable. If device notifications are switched on in
 * preferences, the token is also registered against the stored device and member ids. Each
 * incoming message is first handed to Iterable and then routed on its "type" data value. Calendar
 * reminder and notification messages become a local notification through CoziCalendarNotifier.
 * "refresh" messages for the calendar domain make CalendarProvider reload the given month, and any
 * other type is logged and dropped.
 */
package com.cyrazo.android.notificationservice

import android.content.Context
import com.appsflyer.AppsFlyerLib
import com.cyrazo.android.data.CalendarProvider
import com.cyrazo.android.data.DeviceNotificationSettingsProvider
import com.cyrazo.data.util.DateFormats
import com.cyrazo.data.util.LogUtils
import com.cyrazo.android.util.StringUtils
import com.cyrazo.data.util.sharedPreferences.CoziPreferenceKey
import com.cyrazo.data.util.sharedPreferences.PreferencesUtils
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.iterable.iterableapi.IterableFirebaseMessagingService
import java.util.Date

class FcmNotificationListenerService : FirebaseMessagingService() {

    override fun onNewToken(fcmToken: String) {
        super.onNewToken(fcmToken)
        AppsFlyerLib.getInstance().updateServerUninstallToken(applicationContext, fcmToken)
        IterableFirebaseMessagingService.handleTokenRefresh()
        LogUtils.i(LOG_TAG, "Obtained FCM token")
        updateDeviceNotificationSettings(fcmToken)
    }

    /**
     * Nothing happens unless DEVICE_NOTIFICATIONS_ON is stored as true, and it defaults to false.
     * A missing device id or member id logs an error and returns before registration. Any
     * exception from registerMember is caught and logged, so a failed registration never escapes
     * onNewToken.
     */
    private fun updateDeviceNotificationSettings(fcmToken: String) {
        // make sure this member is signed up for push
        val notificationsOn: Boolean = PreferencesUtils.getBoolean(this, CoziPreferenceKey.DEVICE_NOTIFICATIONS_ON, false)
        if (notificationsOn) {
            val deviceId: String? = PreferencesUtils.getString(this, CoziPreferenceKey.DEVICE_NOTIFICATIONS_DEVICE_ID, null)
            val memberId: String? = PreferencesUtils.getString(this, CoziPreferenceKey.DEVICE_NOTIFICATIONS_MEMBER_ID, null)

            if (deviceId == null) {
                LogUtils.e(
                    LOG_TAG,
                    "Device notifications enabled, but deviceId is null; cannot register pushId"
                )
                return
            }
            if (memberId == null) {
                LogUtils.e(
                    LOG_TAG,
                    "Device notifications enabled, but memberId is null; cannot register pushId"
                )
                return
            }

            // this is a new token, so we'll need to re-register the PushId against this member accordingly
            try {
                DeviceNotificationSettingsProvider.getInstance(this)
                    .registerMember(deviceId, memberId, fcmToken)
            } catch (ex: Exception) {
                LogUtils.e(LOG_TAG, "Failed to register FCM token as device pushId", ex)
            }
        }
    }

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        IterableFirebaseMessagingService.handleMessageReceived(this, message)

        LogUtils.d(LOG_TAG, "Type: ${message.messageType}")
        LogUtils.d(LOG_TAG, "From: ${message.from}")
        LogUtils.d(LOG_TAG, "Data: ${message.data}")
        LogUtils.d(LOG_TAG, "Noti: ${message.notification}")

        val data = message.data
        // If "type" is absent this is null, which matches no branch and reaches the final warning.
        val notificationType = data["type"]

        // notification
        if ("calendarItemReminder" == notificationType
            || "calendarItemNotification" == notificationType
        ) {
            val title = data["title"]
            val description = data["description"]
            val calendarItemId = data["calendarItemId"]
            // The version stays -1 when calendarItemVersion is missing, empty or not an integer.
            // For example "7" gives 7, while "abc" logs the NumberFormatException and keeps -1.
            var version = -1
            val versionValue = data["calendarItemVersion"]
            if (!StringUtils.isNullOrEmpty(versionValue)) {
                try {
                    version = versionValue!!.toInt()
                } catch (e: NumberFormatException) {
                    LogUtils.log(LOG_TAG, e.message, e)
                }
            }
            var calendarItemIdMod = calendarItemId

            // strip surrounding quotes from the id if present
            if (calendarItemId != null && calendarItemId.startsWith("\"") && calendarItemId.endsWith(
                    "\""
                )
            ) {
                // Drops the first and last characters, so "\"abc\"" becomes "abc".
                calendarItemIdMod = calendarItemId.substring(1, calendarItemId.length - 1)
            }

            // Adds the "-a" suffix once: "abc" becomes "abc-a", and "abc-a" is left unchanged.
            if (calendarItemIdMod != null && !calendarItemIdMod.endsWith("-a")) {
                calendarItemIdMod += "-a"
            }

            // "eventDay" is read as a year-month value and passed to the notifier together with
            // the id and version.
            val eventDate = DateFormats.yearMonthFromString(data["eventDay"])
            // A reminder message without "calendarItemId" is logged and ignored.
            if (calendarItemIdMod == null) {
                LogUtils.w(LOG_TAG, "Notification has no calendarItemId, so don't do anything")
                return
            }
            // A new notifier is built for each message and is given this service as its context.
            CoziCalendarNotifier(this)
                .sendNotification(title, description, calendarItemIdMod, version, eventDate)
        } else if ("refresh" == notificationType) {

            // refresh
            val domain = data["domain"]
            // Refresh messages for any domain other than "calendar" are ignored without logging.
            if (CALENDAR_REFRESH_DOMAIN == domain) {
                val eventDate = data["eventDay"]
                // When "eventDay" is absent, date stays null and is passed to refreshDateAndNow as
                // null, together with the etag, which may also be null.
                var date: Date? = null
                if (eventDate != null) {
                    // "eventDay" is in the yyyy-mm format
                    date = DateFormats.yearMonthFromString(eventDate)
                }

                val etag = data["etag"]
                val calDataProv = CalendarProvider.getInstance(applicationContext)
                calDataProv.refreshDateAndNow(date, etag)
            }
        } else {
            LogUtils.w(LOG_TAG, "Don't recognize notification, so don't do anything")
        }
    }

    companion object {

        private const val LOG_TAG = "FcmNotificationListenerService"
        private const val CALENDAR_REFRESH_DOMAIN = "calendar"
    }
}
