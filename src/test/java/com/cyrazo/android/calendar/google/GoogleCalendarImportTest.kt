/*
 * Runs the Google import from the integrations screen through the import screen, the account
 * picker, the calendar list and the attendee screen, with one Google account on the device and two
 * calendars served to the Calendar API. The server's import and auth records are then checked
 * against each other and against the token the auth shadow makes. Reopening the screens in the
 * same process then checks the count, the imported list, and that an imported calendar can't be
 * ticked again.
 */
package com.cyrazo.android.calendar.google

import android.Manifest
import android.accounts.Account
import android.accounts.AccountManager
import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import com.cyrazo.android.AppTest
import com.cyrazo.android.R
import com.cyrazo.android.activity.settings.CalendarIntegrationManager
import com.cyrazo.android.data.ExternalAuthProvider
import com.cyrazo.android.data.ExternalCalendarProvider
import com.cyrazo.android.newProcess
import com.cyrazo.android.startNewProcess
import com.google.api.client.extensions.android.http.AndroidHttp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * A Google calendar is imported from the calendar integrations screen: the Google account
 * on the device is picked, its calendars are listed from the Calendar API, the chosen one goes to
 * the server with the account's authorization; in the same session the app lists it and opens it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PlayServicesShadows.ShadowPlayServicesUtil::class, PlayServicesShadows.ShadowAuthUtil::class])
class GoogleCalendarImportTest {
    /**
     * The `also` block runs after startNewProcess returns, so the providers go to newProcess only
     * once this instance's server is up; JUnit does this afresh for every test method.
     */
    private val server = AppTest.startNewProcess().also {
        AppTest.newProcess(ExternalCalendarProvider::class.java, ExternalAuthProvider::class.java)
    }

    @After
    fun stop() = server.stop()

    @Test
    fun chosenGoogleCalendarIsImportedWithTheAccountsAuthorization() {
        val accountId = AppTest.signIn(server)
        val google = Account("ann.smith@gmail.com", "com.google")
        shadowOf(AccountManager.get(AppTest.app)).addAccount(google)
        shadowOf(AppTest.app).grantPermissions(Manifest.permission.READ_CONTACTS)
        // The linked map keeps its insertion order, which is the row order checked later: each key
        // becomes providerCalendarId on the server, and each value becomes the row label and the
        // stored displayName.
        AndroidHttp.setCalendars(linkedMapOf("ann.smith@gmail.com" to "Ann Smith", "family0xq@group.calendar.google.com" to "Soccer team"))

        // A click only starts an intent; nextStarted takes that intent and launch runs it, so the
        // flow moves one screen per pair of calls.
        val manager = AppTest.launch<CalendarIntegrationManager>(Intent(AppTest.app, CalendarIntegrationManager::class.java))
        manager.findViewById<View>(R.id.button_google_import)!!.performClick()
        val import = AppTest.launch<GoogleImport>(AppTest.nextStarted()!!)
        AppTest.await { import.findViewById<View>(R.id.first_import_wrap)!!.visibility == View.VISIBLE }
        import.findViewById<View>(R.id.confirm)!!.performClick()

        // The account picker Play services shows: the user picks the Google account.
        val choose = AppTest.launch<ImportChooseCalendars>(AppTest.nextStarted()!!)
        // nextStartedActivityForResult is the picker's intent; receiveResult hands back RESULT_OK
        // with KEY_ACCOUNT_NAME set to the device account, which is the reply that picking that
        // account gives.
        val picker = shadowOf(choose).nextStartedActivityForResult
        shadowOf(choose).receiveResult(picker.intent, Activity.RESULT_OK, Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, google.name))
        val rows = choose.findViewById<ViewGroup>(R.id.calendar_list)!!
        // Rows arrive only after the token and the calendar list come back; two rows mean both
        // calendars given to setCalendars are in.
        AppTest.await { rows.childCount == 2 }
        val labels = (0 until rows.childCount).map { rows.getChildAt(it).findViewById<TextView>(R.id.checkbox_label)!!.text.toString() }
        assertEquals(listOf("Ann Smith", "Soccer team"), labels)
        rows.getChildAt(1).findViewById<CheckBox>(R.id.checkbox)!!.performClick()
        choose.findViewById<View>(R.id.confirm)!!.performClick()

        val attendees = AppTest.launch<ImportChooseAttendees>(AppTest.nextStarted()!!)
        attendees.findViewById<View>(R.id.confirm)!!.performClick()

        // Both records are written asynchronously, so each count is awaited before element 0 is
        // read; a count of exactly one also rules out a duplicate.
        AppTest.await { AppTest.serverGet(server, "api/ext/1308/$accountId/calendar/import/").size() == 1 }
        AppTest.await { AppTest.serverGet(server, "api/ext/1308/$accountId/auth/").size() == 1 }
        val calendar = AppTest.serverGet(server, "api/ext/1308/$accountId/calendar/import/")[0]
        val auth = AppTest.serverGet(server, "api/ext/1308/$accountId/auth/")[0]
        assertEquals("Soccer team", calendar.path("displayName").asText())
        assertEquals("family0xq@group.calendar.google.com", calendar.path("providerCalendarId").asText())
        assertEquals(auth.path("authId").asText(), calendar.path("authId").asText())
        // The access_token is what ShadowAuthUtil.getToken returns for the picked account name:
        // its fixed prefix followed by that name.
        assertEquals("{\"access_token\":\"ya29.ann.smith@gmail.com\"}", auth.path("credentials").asText())
        // The status becomes imported only after the record exists, hence its own wait.
        AppTest.await { AppTest.serverGet(server, "api/ext/1308/$accountId/calendar/import/")[0].path("status").asText() == "imported" }

        // In the same session the integrations screen counts it; the import screen lists it and opens it.
        val count = AppTest.launch<CalendarIntegrationManager>(Intent(AppTest.app, CalendarIntegrationManager::class.java))
        assertEquals("1 calendar imported", count.findViewById<TextView>(R.id.google_import_count)!!.text.toString())
        manager.findViewById<View>(R.id.button_google_import)!!.performClick()
        val importAgain = AppTest.launch<GoogleImport>(AppTest.nextStarted()!!)
        assertEquals(View.VISIBLE, importAgain.findViewById<View>(R.id.imported_cals_wrap)!!.visibility)
        importAgain.findViewById<ViewGroup>(R.id.calendar_list)!!.getChildAt(0).performClick()
        val manage = AppTest.launch<ManageImportedCalendar>(shadowOf(importAgain).nextStartedActivityForResult.intent)
        assertTrue(manage.findViewById<TextView>(R.id.message_body_1)!!.text.contains("Soccer team"))

        // Importing another, the imported calendar shows its state and can't be ticked twice.
        importAgain.findViewById<View>(R.id.confirm)!!.performClick()
        val again = AppTest.launch<ImportChooseCalendars>(AppTest.nextStarted()!!)
        shadowOf(again).receiveResult(shadowOf(again).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, google.name))
        val rowsAgain = again.findViewById<ViewGroup>(R.id.calendar_list)!!
        AppTest.await { rowsAgain.childCount == 2 }
        // The calendar not yet imported keeps a visible checkbox; the imported one's is INVISIBLE,
        // so it can't be ticked, and its label adds its state in parentheses.
        assertEquals(View.VISIBLE, rowsAgain.getChildAt(0).findViewById<CheckBox>(R.id.checkbox)!!.visibility)
        assertEquals(View.INVISIBLE, rowsAgain.getChildAt(1).findViewById<CheckBox>(R.id.checkbox)!!.visibility)
        assertTrue(rowsAgain.getChildAt(1).findViewById<TextView>(R.id.checkbox_label)!!.text.startsWith("Soccer team ("))
    }
}
