/*
 * Follows the family settings web view from the calendar drawer and from the settings menu. The
 * test checks the loaded site URL, the bridge interface and the injected user object. It then
 * posts bridge messages as the page would, using started() to catch the screen each message opens.
 * Logout is checked by the stored credentials becoming null. Each test signs in against its own
 * server with notification settings recorded, account info refreshed and queued work run.
 */
package com.cyrazo.android.settings

import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.webkit.WebView
import android.widget.Button
import com.cyrazo.android.AppTest
import com.cyrazo.android.CoziApplication
import com.cyrazo.android.R
import com.cyrazo.android.activity.MoziWebView
import com.cyrazo.android.activity.SettingsEditEmailNotifications
import com.cyrazo.android.activity.settings.CalendarIntegrationManager
import com.cyrazo.android.activity.settings.FamilySettingActivity
import com.cyrazo.android.data.AccountInfoProvider
import com.cyrazo.android.home.calendar.CalendarActivity
import com.cyrazo.android.notificationSettingsRecorded
import com.cyrazo.android.purchase.theme.ThemePickerActivity
import com.cyrazo.android.runQueuedWork
import com.cyrazo.android.testWorkManager
import com.cyrazo.android.util.ActivityUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The family's web settings: the drawer's family button, its label readable on the drawer,
 * opens the settings site in the web view with the signed-in account handed to the page; the page's
 * bridge messages open the screens they name, and "logout" signs the device out.
 */
@RunWith(RobolectricTestRunner::class)
class FamilySettingsWebTest {
    private val server = AppTest.start().also { AppTest.testWorkManager() }
    private lateinit var accountId: String

    @Before
    fun signIn() {
        AppTest.notificationSettingsRecorded()
        accountId = AppTest.signIn(server)
        AccountInfoProvider.getInstance(AppTest.app).refresh()
        AppTest.runQueuedWork()
    }

    @After
    fun stop() = server.stop()

    @Test
    fun drawerFamilyButtonOpensTheSettingsSiteAndTheBridgeOpensWhatThePageAsks() {
        val calendar = AppTest.launch<CalendarActivity>(CoziApplication.getCalendarItemsIntent(AppTest.app))
        val familyButton = calendar.findViewById<Button>(R.id.family_settings_button)!!
        // Its label takes the title-bar colour, as its outline does: the button's inside stays clear.
        assertEquals(Color.TRANSPARENT, (familyButton.background as? GradientDrawable)?.color?.defaultColor)
        familyButton.performClick()
        // started() skips any other activities the click starts on the way.
        val web = AppTest.launch<MoziWebView>(started(MoziWebView::class.java.name))
        val webView = shadowOf(web.findViewById<WebView>(R.id.webview)!!)
        assertEquals(MoziWebView.MOZI_URL, webView.lastLoadedUrl)
        // The activity itself is the bridge object the page calls under this name.
        assertSame(web, webView.getJavascriptInterface("ReactNativeWebView"))
        // The user object is injected after the page loads, so the test waits for that script. On
        // failure, the assertion message shows the whole script.
        AppTest.await { webView.lastEvaluatedJavascript?.contains("window.CoziUser=") == true }
        assertTrue(webView.lastEvaluatedJavascript, webView.lastEvaluatedJavascript.contains("accountId:\"$accountId\""))

        web.postMessage("{\"type\":\"chooseTheme\"}")
        // Messages are posted directly, as the page would send them. started() fails the test if
        // the named screen does not start within its wait.
        assertEquals(ThemePickerActivity::class.java.name, started(ThemePickerActivity::class.java.name).component!!.className)
        web.postMessage("{\"type\":\"chooseManageCalendars\"}")
        started(CalendarIntegrationManager::class.java.name)
        web.postMessage("{\"type\":\"chooseAgendaEmail\"}")
        started(SettingsEditEmailNotifications::class.java.name)

        web.postMessage("{\"type\":\"logout\"}")
        // Sign-out runs in the background, so the test waits until no credentials remain.
        AppTest.await { ActivityUtils.ACCOUNT_FACADE.getCredentials(AppTest.app) == null }
    }

    @Test
    fun agendaEmailLinkOfTheSettingsMenuLoadsItsPageOfTheSite() {
        val settings = AppTest.launch<FamilySettingActivity>(
            Intent(AppTest.app, FamilySettingActivity::class.java).putExtra("analyticsContext", "Nav")
        )
        val rows = ArrayList<View>()
        // single() fails if the label text matches no row or several.
        settings.window.decorView.findViewsWithText(rows, settings.getString(R.string.family_settings_agenda_emails), View.FIND_VIEWS_WITH_TEXT)
        rows.single().performClick()
        val web = AppTest.launch<MoziWebView>(started(MoziWebView::class.java.name))
        // This row loads the site at its agenda email path rather than at the root.
        assertEquals(MoziWebView.MOZI_URL + "/settings/agendaemail", shadowOf(web.findViewById<WebView>(R.id.webview)!!).lastLoadedUrl)
    }
}
