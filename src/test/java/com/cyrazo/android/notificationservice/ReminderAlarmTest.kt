/*
 * Checks under Robolectric that a reminder on an event stored on the server replacement becomes an
 * exact alarm after a boot broadcast. Firing that alarm posts one notification, and a second
 * wake-up posts nothing more. Construction pins the default time zone to UTC, and stop restores it
 * after stopping the server. signInOnDevice runs first, so the device is registered to the
 * account's adult on the server before the boot broadcast. The notifications and alarms getters
 * read the shadows anew on each use.
 */
package com.cyrazo.android.notificationservice

import android.app.AlarmManager
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import com.cyrazo.android.AppTest
import com.cyrazo.android.data.AccountPersonProvider
import com.cyrazo.android.data.CalendarProvider
import com.cyrazo.android.data.DeviceNotificationSettingsProvider
import com.cyrazo.android.data.PendingRemindersProvider
import com.cyrazo.android.home.calendar.CalendarActivity
import com.cyrazo.android.receiver.notification.CoziNotificationScheduler
import com.cyrazo.android.newProcess
import com.cyrazo.android.startNewProcess
import com.cyrazo.data.util.sharedPreferences.CoziPreferenceKey
import com.cyrazo.data.util.sharedPreferences.PreferencesUtils
import androidx.work.WorkManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * The reminder of an event stored on the server is posted on this device when the exact
 * alarm the app sets for the reminder's time goes off.
 */
@RunWith(RobolectricTestRunner::class)
class ReminderAlarmTest {
    // The server replacement gives reminder times in UTC from the event's wall-clock start.
    private val zone = TimeZone.getDefault().also { TimeZone.setDefault(TimeZone.getTimeZone("UTC")) }
    /**
     * Starts the server replacement, then calls newProcess for the calendar, pending-reminder and
     * device-notification providers, before any test code uses them.
     */
    private val server = AppTest.startNewProcess().also {
        AppTest.newProcess(CalendarProvider::class.java, PendingRemindersProvider::class.java, DeviceNotificationSettingsProvider::class.java)
    }
    /**
     * This is a getter, so each access sees the notifications posted up to that point.
     */
    private val notifications get() = shadowOf(AppTest.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
    private val alarms get() = shadowOf(AppTest.app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)

    @After
    fun stop() {
        // The server is stopped before the zone is restored, the reverse of the order in which
        // they were set up.
        server.stop()
        TimeZone.setDefault(zone)
    }

    /** Signs in and registers this device to the account's adult, as the device settings do; returns the account id. */
    private fun signInOnDevice(): String {
        val accountId = AppTest.signIn(server)
        val persons = AccountPersonProvider.getInstance(AppTest.app)
        // Refreshing is asynchronous, so the adults are awaited before the first one is read.
        persons.refresh()
        AppTest.await { persons.getAdults().isNotEmpty() }
        val memberId = persons.getAdults()[0].id
        // These two preferences are the ones that switching device notifications on for a member
        // would store.
        PreferencesUtils.putBoolean(AppTest.app, CoziPreferenceKey.DEVICE_NOTIFICATIONS_ON, true)
        PreferencesUtils.putString(AppTest.app, CoziPreferenceKey.DEVICE_NOTIFICATIONS_MEMBER_ID, memberId)
        DeviceNotificationSettingsProvider.getInstance(AppTest.app)
            .registerMember(PreferencesUtils.getOrCreateAndGetDeviceId(AppTest.app), memberId, null)
        // Registration counts once the server's registry lists exactly one member.
        AppTest.await { AppTest.serverGet(server, "api/ext/1304/$accountId/notification/registry/").path("members").size() == 1 }
        return accountId
    }

    @Test
    fun reminderOfAServerEventIsPostedWhenItsAlarmGoesOff() {
        val accountId = signInOnDevice()
        // "Dentist" with a reminder ten minutes before: the reminder falls a few seconds from now.
        val start = Calendar.getInstance().apply { add(Calendar.SECOND, 10 * 60 + 12); set(Calendar.MILLISECOND, 0) }
        // Ten minutes is 600,000 ms, so with start at now plus 10 min 12 s, the reminder falls
        // about 12 s from now, on a whole second.
        val reminderAt = start.timeInMillis - 10 * 60_000
        // Another device adds it: the server replacement stores it and gives it its id.
        AppTest.serverSend(server, "POST", "api/ext/2412/$accountId/calendar/item/create",
            String.format("""{"item":{"itemType":"appointment","datetimeStart":"%1${"$"}tFT%1${"$"}tT","datetimeEnd":"%1${"$"}tFT%1${"$"}tT","description":"Dentist","reminders":[{"minutesBefore":10}]}}""", start))

        // The user allows exact alarms; the device restarts, and the app's boot receiver schedules
        // its reminder job, which reads the reminders from the server and sets the next alarm.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        // The boot broadcast is what leads to the alarm being set; the test only waits for it.
        AppTest.app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        AppTest.await { alarms.peekNextScheduledAlarm() != null }
        val alarm = alarms.peekNextScheduledAlarm()!!
        // An exact match needs start to have no milliseconds and the UTC zone set above, because
        // the event's start was sent as wall-clock time.
        assertEquals(reminderAt, alarm.triggerAtTime)
        assertEquals(0, notifications.size)

        // The reminder's time comes and its alarm goes off.
        AppTest.await { System.currentTimeMillis() > reminderAt }
        // The alarm is fired only after the real clock passes the reminder, so this test waits
        // about 12 s.
        alarms.fireAlarm(alarm)
        AppTest.await { notifications.isNotEmpty() }

        val shown = notifications.single()
        // The title is the event's start in US "M/d h:mm a" form, rendered in UTC.
        assertEquals(SimpleDateFormat("M/d h:mm a", Locale.US).format(start.time), shown.extras.getCharSequence("android.title").toString())
        assertEquals("Reminder: Dentist", shown.extras.getCharSequence("android.text").toString())
        assertEquals(CalendarActivity::class.java.name, shadowOf(shown.contentIntent).savedIntent.component!!.className)

        // A reminder is posted once: the next wake-up finds it delivered already.
        alarm.operation!!.send()
        // Waits until every run of the unique show-notification work has finished, so the count
        // below is final.
        AppTest.await {
            WorkManager.getInstance(AppTest.app).getWorkInfosForUniqueWork(CoziNotificationScheduler.ACTION_SHOW_NOTIFICATION).get()
                .let { runs -> runs.isNotEmpty() && runs.all { it.state.isFinished } }
        }
        assertEquals(1, notifications.size)
    }
}
