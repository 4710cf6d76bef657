/*
 * Checks three navigation-drawer rows: Share, Help and Live simply. Share and Help are tapped on
 * the shopping-list screen, and what they start is read back with AppTest.nextStarted. Live simply
 * goes through the full launcher start-up to the Today screen, so the service configuration is
 * loaded, and its screens are found with AccountScreens.started. Pages are checked by the last URL
 * that Robolectric's WebView shadow recorded; nothing is really loaded.
 */
package com.cyrazo.android.util

import android.Manifest
import android.content.Intent
import android.webkit.WebView
import com.cyrazo.android.AppTest
import com.cyrazo.android.SignedInAccount
import com.cyrazo.android.CoziApplication
import com.cyrazo.android.R
import com.cyrazo.android.activity.CoziWebView
import com.cyrazo.android.account.AccountScreens
import com.cyrazo.android.home.calendar.CalendarTestSupport
import com.cyrazo.android.home.home.TodayActivity
import com.cyrazo.android.home.mealplanner.Meals
import com.cyrazo.android.main.launcher.LoadingActivity
import com.cyrazo.android.home.lists.ListsActivity
import com.cyrazo.android.signInNewProcess
import com.cyrazo.data.util.sharedPreferences.CoziPreferenceKey
import com.cyrazo.data.util.sharedPreferences.PreferencesUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * From the drawer: Share offers the app's message through the system chooser; Help
 * opens the help page in the app's web view, whose allow-list sends other sites to the browser;
 * "Live simply" opens the editorial page the service's configuration names.
 */
@RunWith(RobolectricTestRunner::class)
class DrawerLinksTest {
    private val app = AppTest.app
    /**
     * As a JUnit rule it wraps every test, so each test starts signed in, with
     * notificationsRecorded = true passed to the sign-in.
     */
    @get:Rule
    val account = SignedInAccount(newProcessAfter = false) { AppTest.signInNewProcess(it, notificationsRecorded = true) }

    /**
     * Opens the shopping list, whose drawer carries the Share and Help rows tapped below.
     */
    private fun lists(): ListsActivity =
        AppTest.launch(CoziApplication.getListsIntent(app, ListsActivity.ListTypeEnum.SHOPPING))

    @Test
    fun shareOffersTheAppMessageThroughTheChooser() {
        lists().findViewById<android.view.View>(R.id.navRowShare)!!.performClick()

        val chooser = AppTest.nextStarted()!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser's target intent is read with the older getParcelableExtra overload, which is
        // why the deprecation warning is suppressed.
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("text/plain", send.type)
        assertEquals(app.getString(R.string.share_content), send.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals(app.getString(R.string.share_subject), send.getStringExtra(Intent.EXTRA_SUBJECT))
        // Sharing by hand ends the "tell a friend" prompts.
        assertTrue(PreferencesUtils.getBoolean(app, CoziPreferenceKey.DONT_PROMPT_TELL_A_FRIEND, false))
    }

    @Test
    fun liveSimplyFromTheLaunchersConfigurationOpensItsPage() {
        Meals.framesFollowTheClock() // the loader's spinner turns for ever
        // POST_NOTIFICATIONS is granted before launch, so start-up runs with the permission
        // already held.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // The launcher intent runs the loading screen, which goes on to start TodayActivity.
        // AccountScreens.started then finds that intent.
        AppTest.launch<LoadingActivity>(AppTest.launcher())
        val today = AppTest.launch<TodayActivity>(AccountScreens.started(TodayActivity::class.java)!!)
        val row = today.findViewById<android.view.View>(R.id.navRowLiveSimply)!!
        // CalendarTestSupport.texts collects the texts inside the row, and the row must hold
        // exactly one label.
        assertEquals(listOf("Live simply"), CalendarTestSupport.texts(row))
        row.performClick()

        val page = AppTest.launch<CoziWebView>(AccountScreens.started(CoziWebView::class.java)!!)
        // The page address comes from the configuration loaded at start-up. It carries the same
        // client query parameters as the other in-app pages.
        assertEquals("https://www.planner.example/live-simply?mobile-client=1&laf=0", shadowOf(page.findViewById<WebView>(R.id.webview)!!).lastLoadedUrl)
        Meals.endScreens()
    }

    @Test
    fun helpLoadsInTheAppsWebViewAndAnOutsideLinkGoesToTheBrowser() {
        lists().findViewById<android.view.View>(R.id.navRowHelp)!!.performClick()

        val started = AppTest.nextStarted()!!
        assertEquals(CoziWebView::class.java.name, started.component!!.className)
        val page = AppTest.launch<CoziWebView>(started)
        val webView = page.findViewById<WebView>(R.id.webview)!!
        assertEquals("https://www.planner.example/help-mobile?mobile-client=1&laf=0", shadowOf(webView).lastLoadedUrl)

        // A link on the page to a site off the allow-list opens in the browser, not here.
        val outside = "https://www.organizer.example/privacy-policy"
        // Calling the web view client's shouldOverrideUrlLoading directly acts as a tap on the
        // link. Returning true means the web view does not load the URL itself.
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, outside))
        // The override passes the outside address to an ACTION_VIEW intent carrying it as data.
        val browser = AppTest.nextStarted()!!
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals(outside, browser.dataString)
        // The help page is still the last URL the web view loaded, so the outside site never
        // opened inside it.
        assertEquals("https://www.planner.example/help-mobile?mobile-client=1&laf=0", shadowOf(webView).lastLoadedUrl)
    }
}
