/*
 * Robolectric tests that sign in against the local server, drive the device-notification and
 * agenda e-mail settings screens, then read back what the server stored to check what each screen
 * sent. Every test follows a tap with AppTest.await polling, because the stored result can appear
 * only after the click returns.
 */
package com.cyrazo.android.activity

import android.content.Intent
import android.widget.CheckBox
import com.cyrazo.android.AppTest
import com.cyrazo.android.testWorkManager
import com.cyrazo.android.R
import com.cyrazo.android.data.AccountPersonProvider
import com.cyrazo.data.util.sharedPreferences.CoziPreferenceKey
import com.cyrazo.data.util.sharedPreferences.PreferencesUtils
import com.google.firebase.FirebaseApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The device notification and agenda e-mail settings screens the settings page opens. */
@RunWith(RobolectricTestRunner::class)
class NotificationSettingsTest {
    /**
     * JUnit creates one instance per test, so each test gets its own server and test work manager
     * from this initializer, and stop() below shuts that server down after the test.
     */
    private val server = AppTest.start().also { AppTest.testWorkManager() }

    @After
    fun stop() = server.stop()

    @Test
    fun deviceNotificationsRegisterThisDeviceForTheChosenMember() {
        val accountId = AppTest.signIn(server)
        AccountPersonProvider.getInstance(AppTest.app).refresh()
        // refresh() fills the adults later, so the test waits for a non-empty list; otherwise [0]
        // would throw. The first adult is the member the registry must name.
        AppTest.await { AccountPersonProvider.getInstance(AppTest.app).getAdults().isNotEmpty() }
        val memberId = AccountPersonProvider.getInstance(AppTest.app).getAdults()[0].id

        // No Firebase project here: the device has no push token, as without Google Play services.
        FirebaseApp.getInstance().delete()
        val screen = AppTest.launch<SettingsEditDeviceNotifications>(Intent(AppTest.app, SettingsEditDeviceNotifications::class.java))
        screen.findViewById<CheckBox>(R.id.device_notifications_on)!!.isChecked = true
        screen.findViewById<android.view.View>(R.id.confirm)!!.performClick()

        val deviceId = PreferencesUtils.getOrCreateAndGetDeviceId(AppTest.app)
        // The first read only gives the var a value. Each poll reads again, so after the wait
        // registry holds the response with exactly one member.
        var registry = AppTest.serverGet(server, "api/ext/1304/$accountId/notification/registry/")
        AppTest.await {
            registry = AppTest.serverGet(server, "api/ext/1304/$accountId/notification/registry/")
            registry.path("members").size() == 1
        }
        // The one registered entry must carry this device's id and the first adult's id, and the
        // same choice is kept locally.
        assertEquals(deviceId, registry.path("members")[0].path("deviceId").asText())
        assertEquals(memberId, registry.path("members")[0].path("id").asText())
        assertEquals(memberId, PreferencesUtils.getString(AppTest.app, CoziPreferenceKey.DEVICE_NOTIFICATIONS_MEMBER_ID, null))
    }

    /** The family lists a child before its adult: the adult is chosen at first, and a tap on the child's row chooses the child. */
    @Test
    fun deviceNotificationsGoToTheTappedChildListedBeforeTheAdult() {
        val accountId = AppTest.signIn(server)
        val persons = "api/ext/2004/$accountId/account/person/"
        val ann = AppTest.serverGet(server, persons)[0]
        val annId = ann.path("accountPersonId").asText()
        val kidId = AppTest.serverSend(server, "POST", persons, """{"name":"Kid","colorIndex":3}""").path("accountPersonId").asText()
        AppTest.serverSend(server, "DELETE", persons + annId, "{}") // back under her id, after the child
        AppTest.serverSend(server, "PUT", persons + annId, ann.toString())
        AccountPersonProvider.getInstance(AppTest.app).refresh()
        // The refresh is asynchronous, so the test waits until the members read exactly Kid then
        // Ann. Opening the screen earlier could build the recipient rows from the old order.
        AppTest.await { AccountPersonProvider.getInstance(AppTest.app).getMembers(false).map { it.id } == listOf(kidId, annId) }

        FirebaseApp.getInstance().delete()
        val screen = AppTest.launch<SettingsEditDeviceNotifications>(Intent(AppTest.app, SettingsEditDeviceNotifications::class.java))
        screen.findViewById<CheckBox>(R.id.device_notifications_on)!!.isChecked = true
        // The recipient dialog holds one row per member. The Kid row is found by its name text,
        // not its position, since listing order is what this test varies.
        screen.findViewById<android.view.View>(R.id.recipient_display)!!.performClick()
        val dialog = ShadowDialog.getLatestDialog()!!
        val rows = dialog.findViewById<android.view.ViewGroup>(R.id.recipients_wrapper)!!
        (0 until rows.childCount).map { rows.getChildAt(it) }
            .first { it.findViewById<android.widget.TextView>(R.id.name)?.text == "Kid" }.performClick()
        dialog.findViewById<android.view.View>(R.id.done)!!.performClick()
        screen.findViewById<android.view.View>(R.id.confirm)!!.performClick()

        assertEquals(kidId, PreferencesUtils.getString(AppTest.app, CoziPreferenceKey.DEVICE_NOTIFICATIONS_MEMBER_ID, null))
    }

    @Test
    fun agendaEmailSettingsAreSavedForEachAdult() {
        val accountId = AppTest.signIn(server)
        val screen = AppTest.launch<SettingsEditEmailNotifications>(Intent(AppTest.app, SettingsEditEmailNotifications::class.java))
        // The list fills after loading, so the test waits for exactly one row before reading child
        // 0.
        AppTest.await { screen.findViewById<android.view.ViewGroup>(R.id.recipient_list)!!.childCount == 1 }
        val row = screen.findViewById<android.view.ViewGroup>(R.id.recipient_list)!!.getChildAt(0)
        row.findViewById<CheckBox>(R.id.check_weekly)!!.isChecked = true
        screen.findViewById<android.view.View>(R.id.confirm)!!.performClick()

        // The wait only needs some periodical to be enabled. The assertion below, on a fresh read,
        // requires that weeklyagenda alone is enabled and all others are off, and prints the
        // periodicals JSON on failure.
        AppTest.await {
            val recipients = AppTest.serverGet(server, "api/ext/1606/$accountId/messaging/settings").path("recipients")
            recipients.size() == 1 && recipients[0].path("periodicals").any { it.path("enabled").asBoolean() }
        }
        val periodicals = AppTest.serverGet(server, "api/ext/1606/$accountId/messaging/settings").path("recipients")[0].path("periodicals")
        assertTrue(periodicals.toString(), periodicals.all { it.path("enabled").asBoolean() == (it.path("periodical").asText() == "weeklyagenda") })
    }
}
