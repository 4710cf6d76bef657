/*
 * Builds and posts calendar reminder notifications. sendNotification puts the event id, date and
 * version into an intent for CalendarActivity and wraps it in an immutable PendingIntent. It then
 * makes sure the calendar_reminder channel exists through initChannel and posts under a random id.
 * initChannel returns early below API 26, where channels do not exist. On later versions it
 * registers the channel with the bundled reminder tone.
 */
package com.cyrazo.android.notificationservice

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.ContentResolver
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.media.AudioAttributes
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import com.cyrazo.android.R
import com.cyrazo.android.data.ClientConfigurationProvider
import com.cyrazo.android.home.calendar.CalendarActivity
import com.cyrazo.android.util.PendingIntentUtil
import com.cyrazo.data.model.CalendarItem
import com.cyrazo.data.model.Day
import com.cyrazo.android.util.StringUtils
import com.newrelic.agent.android.instrumentation.LogInstrumentation
import java.io.Serializable
import java.util.Date
import java.util.Random
import kotlin.jvm.JvmStatic

/**
 * Sends calendar reminder notifications.
 */
class CoziCalendarNotifier(base: Context) : ContextWrapper(base) {
    companion object {
        private const val CALENDAR_REMINDER = "calendar_reminder"
        @JvmStatic
        fun initChannel(
            context: Context,
            channelId: String?,
            channelName: String?,
        ) {
            if (Build.VERSION.SDK_INT < 26) {
                return
            }
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Creating a channel that already exists updates only its name and description, so the
            // sound and badge settings here take effect only on first creation.
            NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT).apply {
                setShowBadge(false)
                // android.resource URI built from the package name and the raw tone's resource id.
                val uri: Uri = Uri.parse(
                    ContentResolver.SCHEME_ANDROID_RESOURCE
                            + "://" +  context.packageName + "/" + R.raw.reminder_tone
                )
                val audioAttributes = AudioAttributes.Builder()
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build()
                setSound(uri, audioAttributes)
            }.also { channel ->
                notificationManager.createNotificationChannel(channel)
            }
        }
    }

    fun sendNotification(
        title: String?,
        description: String?,
        eventId: String,
        eventVersion: Int,
        eventDate: Date?
    ) {
        // Get the notification callback intent
        val intent = Intent(applicationContext, CalendarActivity::class.java)
        intent.putExtra("ExtraCreationContext", "Notification")
        intent.putExtra(CalendarItem::class.java.name, eventId)
        // eventDate may be null; the cast selects the Serializable overload of putExtra.
        intent.putExtra(Day::class.java.name, eventDate as Serializable?)
        intent.putExtra("ExtraCalItemVersion", eventVersion)
        // A null or empty id gives 0; otherwise the id's hashCode is used.
        val requestCode: Int =
            if (StringUtils.isNullOrEmpty(eventId)) 0 else eventId.hashCode()
        // The current time, truncated to Int, is added so request codes differ between calls.
        // Otherwise a new PendingIntent could match an earlier one and reuse its extras.
        val pendingIntent = PendingIntentUtil.getActivityImmutablePendingIntent(
            applicationContext,
            requestCode + System.currentTimeMillis()
                .toInt(), intent
        )

        // Create the notification
        val notificationBuilder = NotificationCompat.Builder(this, CALENDAR_REMINDER).apply {
            // Runs on every send, so the existing channel's name is updated to this title plus "
            // Reminder".
            initChannel(applicationContext, CALENDAR_REMINDER, "$title Reminder")
            setSmallIcon(R.drawable.notification_icon_24)
            setColor(
                ClientConfigurationProvider.getInstance(this@CoziCalendarNotifier).titleBarColor
            )
            setTicker(title)
            setAutoCancel(true)
            setDefaults(Notification.DEFAULT_VIBRATE)
            if (title != null) {
                setContentTitle(title)
            }
            if (description != null) {
                setContentText(description)
                setStyle(
                    NotificationCompat.BigTextStyle()
                        .bigText(description)
                )
            }
            setContentIntent(pendingIntent)
            // The builder's sound applies below API 26; on later versions the channel's sound is
            // used instead.
            setSound(
                Uri.parse("${ContentResolver.SCHEME_ANDROID_RESOURCE}://${applicationContext.packageName}/${R.raw.reminder_tone}")
            )
        }

        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // A random id makes each reminder a separate notification; only an id collision would
        // replace an earlier one.
        notificationManager.notify(
            Random().nextInt(),
            notificationBuilder.build()
        )
        LogInstrumentation.d("Tavish","Notified")
    }
}
