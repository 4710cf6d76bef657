/*
 * Drives the signed-in app under Robolectric through three consent paths: the do-not-sell action
 * on the shopping list, the CCPA message from the settings web page, and a refresh of the EU
 * location status. Each test launches a screen with AppTest.launch and then takes the intent it
 * started from AppTest.nextStarted. The launch and nextStarted calls must therefore follow the
 * order in which the screens start one another. The EU test also sets the reply on the account
 * rule's server before asking for the status.
 */
package com.cyrazo.android.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.preference.PreferenceManager
import android.text.Spanned
import android.text.style.ClickableSpan
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.cyrazo.android.AppTest
import com.cyrazo.android.SignedInAccount
import com.cyrazo.android.CoziApplication
import com.cyrazo.android.R
import com.cyrazo.android.activity.CoziWebView
import com.cyrazo.android.activity.DialogCCPAActivity
import com.cyrazo.android.activity.MoziWebView
import com.cyrazo.android.data.EULocationStatusProvider
import com.cyrazo.android.home.lists.ListsActivity
import com.cyrazo.android.signInNewProcess
import com.cyrazo.data.repository.cache.ResourceState
import com.cyrazo.data.repository.cache.TransactionCache
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Privacy consent: the "do not sell" screen and its privacy page, the settings page's CCPA
 * choice kept where the ad SDK reads it, and the EU location check, which asks the server the app is
 * pointed at.
 */
@RunWith(RobolectricTestRunner::class)
class ConsentTest {
    private val app = AppTest.app
    /**
     * As a JUnit rule it wraps every test, so each test starts signed in through
     * AppTest.signInNewProcess with configuration = true.
     */
    @get:Rule
    val account = SignedInAccount(newProcessAfter = false) { AppTest.signInNewProcess(it, configuration = true) }
    /**
     * Read during construction, so it must stay declared after the rule field it reads from.
     */
    private val server = account.server

    @Test
    fun doNotSellOpensTheCcpaScreenWhosePrivacyLinkLoadsInTheApp() {
        val lists: ListsActivity = AppTest.launch(CoziApplication.getListsIntent(app, ListsActivity.ListTypeEnum.SHOPPING))
        // The handler gets null in place of a clicked view. Its effect is a started
        // DialogCCPAActivity intent, which nextStarted returns.
        lists.onDoNotSellClick(null)
        val started = AppTest.nextStarted()!!
        assertEquals(DialogCCPAActivity::class.java.name, started.component!!.className)

        val ccpa = AppTest.launch<DialogCCPAActivity>(started)
        val paragraph = ccpa.findViewById<TextView>(R.id.dialog_ccpa_paragraph3)!!
        val text = paragraph.text as Spanned
        val links = text.getSpans(0, text.length, ClickableSpan::class.java)
        assertEquals(2, links.size)
        assertTrue(text.toString().contains(app.getString(R.string.dialog_ccpa_privacy_policy)))
        // The paragraph holds two clickable spans. minByOrNull on the span start picks the one
        // that comes first in the text, which must be the privacy-policy link for the next checks
        // to pass.
        links.minByOrNull { text.getSpanStart(it) }!!.onClick(paragraph)

        val page = AppTest.nextStarted()!!
        assertEquals(CoziWebView::class.java.name, page.component!!.className)
        // The web view is given the privacy URL with the client query parameters appended.
        // Changing those parameters breaks this exact match.
        assertEquals(CoziWebView.PRIVACY_POLICY_URL + "?mobile-client=1&laf=0", page.getStringExtra(CoziWebView.KEY_URL))

        // Confirming ends the dialog. isFinishing turns true as soon as finish is called, before
        // the activity is destroyed.
        ccpa.findViewById<android.view.View>(R.id.confirm_consent_button)!!.performClick()
        assertTrue(ccpa.isFinishing)
    }

    @Test
    fun theSettingsPagesDoNotSellChoiceIsStoredForTheAdSdk() {
        val lists: ListsActivity = AppTest.launch(CoziApplication.getListsIntent(app, ListsActivity.ListTypeEnum.SHOPPING))
        // The family settings button starts the MoziWebView that hosts the settings page. That
        // page is launched from the started intent.
        lists.findViewById<android.view.View>(R.id.family_settings_button)!!.performClick()
        val settings = AppTest.launch<MoziWebView>(AppTest.nextStarted()!!)
        val adPreferences = PreferenceManager.getDefaultSharedPreferences(app)

        // postMessage delivers the page's message to the activity. ccpa:false stores 1 under
        // gad_rdp in the default preferences and ccpa:true stores 0. The -1 default exposes a
        // write that never happened.
        settings.postMessage("ccpa:false")
        assertEquals(1, adPreferences.getInt("gad_rdp", -1))
        settings.postMessage("ccpa:true")
        assertEquals(0, adPreferences.getInt("gad_rdp", -1))
    }

    @Test
    fun euLocationCheckAsksTheServerTheAppIsPointedAt() {
        // The country the server reports for this device, which the status below must read as
        // inside the EU.
        server.setDeviceCountry("DE")
        val heard = mutableListOf<String>()
        // The receiver is registered before refresh so neither reply can be missed. It listens for
        // both the update and the error action, so a failed load shows up as a wrong list instead
        // of a timeout.
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                heard += intent.action!!
            }
        }, IntentFilter().apply {
            addAction("com.cyrazo.android.actions.ACTION_IS_IN_EU_UPDATED")
            addAction("com.cyrazo.android.actions.LOAD_ERROR")
        })

        val provider = EULocationStatusProvider.getInstance(app)
        provider.refresh()
        // refresh returns before the server answers, so the test waits for the first broadcast.
        AppTest.await { heard.isNotEmpty() }
        assertEquals(listOf("com.cyrazo.android.actions.ACTION_IS_IN_EU_UPDATED"), heard)
        assertTrue(provider.status.mIsEU)
        // A successful check also records the EU check as loaded in TransactionCache.
        assertTrue(TransactionCache.getInstance(app).hasLoadedData(ResourceState.CoziDataType.EU_LOCATION_CHECK))
    }
}
