/*
 * Drives the theme picker end to end under Robolectric against the sign-in rule's test server.
 * Each test opens the picker through the launcher's link path, then waits for either the server's
 * themes or the upsell price to load. It then reads rows straight from the list adapter and clicks
 * them. The PlayBilling shadow takes the place of billing, and its recorded started flows show
 * that a purchase began. The chosen theme is read back from the client configuration store, and
 * openPicker must run before any row lookup.
 */
package com.cyrazo.android.purchase.theme

import android.Manifest
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.ListView
import android.widget.TextView
import com.cyrazo.android.AppTest
import com.cyrazo.android.SignedInAccount
import com.cyrazo.android.R
import com.cyrazo.android.account.AccountScreens
import com.cyrazo.android.data.ClientConfigurationProvider
import com.cyrazo.android.home.home.TodayActivity
import com.cyrazo.android.home.mealplanner.Meals
import com.cyrazo.android.main.launcher.LoadingActivity
import com.cyrazo.android.purchase.PlayBilling
import com.cyrazo.android.signInNewProcess
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Themes: the app's themes link (as the settings menu's Themes row) opens the picker, which lists the themes the server
 * offers; with the Themes feature every theme can be picked, without it only the free one, and a paid
 * one starts the purchase of Gold through Google Play's billing service (PlayBilling), which ends unpaid.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PlayBilling.ShadowBuilder::class])
class ThemePickerTest {
    /**
     * The rule signs the account in before each test, online and with notifications marked as
     * recorded. Its server is the one the picker reads its themes from.
     */
    @get:Rule
    val account = SignedInAccount(newProcessAfter = false) { AppTest.signInNewProcess(it, online = true, notificationsRecorded = true) }
    private val server = account.server
    private val accountId get() = account.accountId

    /** Opens the picker as the app's themes link does: the launcher loads the account and its configuration, its area hands the link on. */
    private fun openPicker(): ThemePickerActivity {
        Meals.framesFollowTheClock() // the loader's spinner turns for ever
        shadowOf(AppTest.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // Each launch hands on to the next: the link's loading screen starts Today, and Today
        // starts the picker. Each !! fails the test at once if a screen was never started.
        AppTest.launch<LoadingActivity>(AppTest.link("https://my.cyrazo.com/themes"))
        AppTest.launch<TodayActivity>(AccountScreens.started(TodayActivity::class.java)!!)
        return AppTest.launch(AccountScreens.started(ThemePickerActivity::class.java)!!)
    }

    @After
    fun endScreens() = Meals.endScreens()

    private fun shownRows(picker: ThemePickerActivity): Map<String, View> {
        val list = picker.findViewById<ListView>(android.R.id.list)!!
        // Positions with a negative view type are dropped, so only theme rows remain. Each row is
        // inflated fresh (null convert view) and keyed by its name text, so a duplicate name would
        // keep only the last row.
        return (0 until list.adapter.count).filter { list.adapter.getItemViewType(it) >= 0 }
            .map { list.adapter.getView(it, null, list) }
            .associateBy { it.findViewById<TextView>(R.id.name)!!.text.toString() }
    }

    @Test
    fun goldAccountPicksAnyThemeOfTheServerAndTheAppTakesItsColours() {
        server.giveSubscription(accountId, "cozi_gold", "cozi_gold_google_yearly")
        val picker = openPicker()
        // Three is the number of themes the test server offers. Waiting for that count keeps the
        // lookup from running on an adapter that is still loading.
        Meals.waitFor("the themes", picker) { (picker.findViewById<ListView>(android.R.id.list)!!.adapter?.count ?: 0) == 3 }
        val rows = shownRows(picker)
        assertEquals(listOf("Classic", "Berry", "Forest"), rows.keys.toList())
        // With Gold, every row shows its checkbox, meaning every theme can be picked.
        rows.values.forEach { assertEquals(View.VISIBLE, it.findViewById<View>(R.id.checkbox)!!.visibility) }

        // Clicking the label row applies the theme at once, and the store holds its lower-case
        // key.
        rows.getValue("Berry").findViewById<View>(R.id.label_row)!!.performClick()
        assertEquals("berry", ClientConfigurationProvider.getCurrentTheme(AppTest.app))
        // Rows are rebuilt after the click, so the checkbox states come from the adapter's updated
        // data rather than from the views taken earlier.
        val checked = shownRows(picker).mapValues { it.value.findViewById<CheckBox>(R.id.checkbox)!!.isChecked }
        assertEquals(mapOf("Classic" to false, "Berry" to true, "Forest" to false), checked)
    }

    @Test
    fun withoutGoldOnlyTheFreeThemeCanBePickedAndAPaidOneStartsThePurchase() {
        val picker = openPicker()
        // No subscription is given here, so the upsell shows. Its price text appearing means the
        // subscription prices have loaded.
        Meals.waitFor("the picker", picker) { picker.findViewById<TextView>(R.id.upsell_subscription_description)?.text.toString() == "Gold is \$ 29 a year or \$ 2.42 a month." }
        // For an unpaid account the theme frame stays hidden, while locks show on the paid rows.
        assertEquals(View.GONE, picker.findViewById<View>(R.id.frame_layout_theme_picker)!!.visibility)
        val rows = shownRows(picker)
        assertEquals(View.VISIBLE, rows.getValue("Berry").findViewById<View>(R.id.lock)!!.visibility)
        assertEquals(View.VISIBLE, rows.getValue("Forest").findViewById<View>(R.id.lock)!!.visibility)

        rows.getValue("Classic").findViewById<View>(R.id.label_row)!!.performClick()
        // The free Classic row is stored under the key "default".
        assertEquals("default", ClientConfigurationProvider.getCurrentTheme(AppTest.app))
        rows.getValue("Berry").findViewById<View>(R.id.label_row)!!.performClick()
        // Idling the main looper lets the posted billing flow start before it is counted. The
        // theme stays "default" because the purchase never completes.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, PlayBilling.built.startedFlows.size)
        assertEquals("default", ClientConfigurationProvider.getCurrentTheme(AppTest.app))
    }

    @Test
    fun aLockedThemesLearnAboutGoldButtonStartsThePurchase() {
        val picker = openPicker()
        Meals.waitFor("the picker", picker) { picker.findViewById<TextView>(R.id.upsell_subscription_description)?.text.toString() == "Gold is \$ 29 a year or \$ 2.42 a month." }
        // Each locked row has its own Gold button, and clicking Berry's starts the same single
        // billing flow that clicking the row does.
        val button = shownRows(picker).getValue("Berry").findViewById<View>(R.id.gold_upsell_botton)!!
        assertEquals(View.VISIBLE, button.visibility)
        button.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, PlayBilling.built.startedFlows.size)
    }
}
