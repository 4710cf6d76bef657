/*
 * Feeds hand-built push messages to a newly created FcmNotificationListenerService and checks the
 * notifications that the shadow notification manager records. Only a calendarItemReminder message
 * that carries a calendarItemId posts a notification. Its title and description become the
 * notification's title and text, and its tap intent opens CalendarActivity at that item.
 * Construction pins the default zone to UTC, starts the server and sets up the test WorkManager;
 * stop stops the server and restores the zone.
 */
package com.cyrazo.android.notificationservice

import android.app.NotificationManager
import android.content.Context
import com.cyrazo.android.AppTest
import com.cyrazo.android.testWorkManager
import com.cyrazo.android.home.calendar.CalendarActivity
import com.cyrazo.data.model.CalendarItem
import com.google.firebase.messaging.RemoteMessage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.TimeZone

/**
 * A reminder of an event stored on the server shows as a notification when the reminder
 * alarm fires; the push messages the FCM service handles.
 */
@RunWith(RobolectricTestRunner::class)
class RemindersAndPushTest {
    private val zone = TimeZone.getDefault().also { TimeZone.setDefault(TimeZone.getTimeZone("UTC")) }
    /**
     * The test WorkManager is set up right after the server starts, before any service is created.
     */
    private val server = AppTest.start().also { AppTest.testWorkManager() }
    /**
     * This is a getter, so each assertion reads the current list.
     */
    private val notifications get() = shadowOf(AppTest.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications

    @After
    fun stop() {
        server.stop()
        TimeZone.setDefault(zone)
    }

    @Test
    fun reminderPushShowsANotificationThatOpensTheEvent() {
        // All data values are strings; the item id arrives JSON-quoted, and the version arrives as
        // text.
        val message = RemoteMessage.Builder("sender@fcm.googleapis.com")
            .addData("type", "calendarItemReminder").addData("title", "Today 3:00 PM")
            .addData("description", "Reminder: Swim class").addData("calendarItemId", "\"e42\"")
            .addData("calendarItemVersion", "3").addData("eventDay", "2026-12").build()

        // The message is handled directly on the created service, and the assertions follow with
        // no wait.
        Robolectric.buildService(FcmNotificationListenerService::class.java).create().get().onMessageReceived(message)

        val shown = notifications.single()
        assertEquals("Today 3:00 PM", shown.extras.getCharSequence("android.title").toString())
        assertEquals("Reminder: Swim class", shown.extras.getCharSequence("android.text").toString())
        val opens = shadowOf(shown.contentIntent).savedIntent
        assertEquals(CalendarActivity::class.java.name, opens.component!!.className)
        // The quoted "e42" arrives as "e42-a", under an extra keyed by the CalendarItem class
        // name.
        assertEquals("e42-a", opens.getStringExtra(CalendarItem::class.java.name))
        // The text "3" must come back as the int 3; the default of -1 would reveal a missing
        // extra.
        assertEquals(3, opens.getIntExtra("ExtraCalItemVersion", -1))
    }

    @Test
    fun reminderPushWithoutAnItemIdIsIgnored() {
        // Identical to the message above except that calendarItemId is absent.
        val message = RemoteMessage.Builder("sender@fcm.googleapis.com")
            .addData("type", "calendarItemReminder").addData("title", "Today 3:00 PM")
            .addData("description", "Reminder: Swim class").addData("eventDay", "2026-12").build()

        Robolectric.buildService(FcmNotificationListenerService::class.java).create().get().onMessageReceived(message)

        assertEquals(0, notifications.size)
    }

    @Test
    fun unknownPushTypeShowsNothing() {
        // A message whose type is not a reminder type posts nothing.
        val message = RemoteMessage.Builder("sender@fcm.googleapis.com").addData("type", "newsletter").build()

        Robolectric.buildService(FcmNotificationListenerService::class.java).create().get().onMessageReceived(message)

        assertEquals(0, notifications.size)
    }
}
