/*
 * Drives the upsell from two entry points. The app is signed in through the SignedInAccount rule,
 * and the billing library's builder is shadowed so it returns PlayBilling. offer() launches the
 * upsell and waits until it shows the priced yearly offer from PlayBilling's catalogue. The tests
 * then check the server's subscription list and the subscription and configuration providers: a
 * failed purchase must leave the account without Gold, while a subscription given on the server
 * must unlock birthdays.
 */
package com.cyrazo.android.purchase

import android.content.Intent
import android.view.View
import com.cyrazo.android.AppTest
import com.cyrazo.android.SignedInAccount
import com.cyrazo.android.CoziApplication
import com.cyrazo.android.R
import com.cyrazo.android.account.AccountScreens
import com.cyrazo.android.activity.settings.FamilySettingActivity
import com.cyrazo.android.data.ClientConfigurationProvider
import com.cyrazo.android.data.SubscriptionProvider
import com.cyrazo.android.home.home.TodayActivity
import com.cyrazo.android.home.lists.ListsActivity
import com.cyrazo.android.purchase.upsell.regular.UpsellActivity
import com.cyrazo.android.runQueuedWork
import com.cyrazo.android.signInNewProcess
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Upgrade to Gold: the settings menu and a locked feature open the upsell, which offers the
 * product Google Play's billing service (PlayBilling) prices; "Buy" ends without a purchase
 * and the account stays unpaid. Only a subscription the service holds (given here by the test)
 * opens the feature.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PlayBilling.ShadowBuilder::class])
class UpsellTest {
    private val app = AppTest.app
    @get:Rule
    val account = SignedInAccount(newProcessAfter = false) { AppTest.signInNewProcess(it, configuration = true) }
    private val server = account.server
    /**
     * A getter, so the id is read from the rule each time it is used, after sign-in, rather than
     * once when the test instance is built.
     */
    private val accountId get() = account.accountId

    private fun lists(): ListsActivity =
        AppTest.launch(CoziApplication.getListsIntent(app, ListsActivity.ListTypeEnum.SHOPPING))

    /** The upsell [started] opens, once it shows the offer of the yearly product at its price. */
    private fun offer(started: Intent): UpsellActivity {
        val upsell = AppTest.launch<UpsellActivity>(started)
        // Matches the whole line as one text, so a change in its wording or in the catalogue's
        // price makes the wait fail here.
        AppTest.await { "\$ 29 a year or \$ 2.42 a month" in AccountScreens.composeTexts(upsell) }
        return upsell
    }

    @Test
    fun settingsMenuGoldRowShowsTheOfferWithItsPrice() {
        val settings = AppTest.launch<FamilySettingActivity>(
            Intent(app, FamilySettingActivity::class.java).putExtra("analyticsContext", "Nav")
        )
        val rows = ArrayList<View>()
        // Finds the row by its visible string; single() fails if the string shows on no row or on
        // more than one.
        settings.window.decorView.findViewsWithText(rows, settings.getString(R.string.family_settings_gold), View.FIND_VIEWS_WITH_TEXT)
        rows.single().performClick()
        // Robolectric does not start the upsell by itself, so it is launched from the intent the
        // settings activity started.
        offer(shadowOf(settings).nextStartedActivity)
    }

    @Test
    fun lockedBirthdaysOpenTheUpsellWhoseBuyEndsUnpaid() {
        // The birthdays row is tapped while the account has no Gold, so the app starts the upsell
        // for that feature instead of the feature itself.
        lists().findViewById<View>(R.id.navRowBirthdays)!!.performClick()
        val started = AppTest.nextStarted()!!
        assertEquals("Birthdays", started.getStringExtra(UpsellActivity.FEATURE_KEY))
        val upsell = offer(started)

        // The buy tap starts a purchase flow, which PlayBilling records and answers with billing
        // unavailable.
        AccountScreens.tapCompose(upsell, app.getString(R.string.upgrade_your_account))
        AppTest.runQueuedWork()
        // Exactly one flow for the single tap, and the upsell stays open after the failure.
        assertEquals(1, PlayBilling.built.startedFlows.size)
        assertFalse(upsell.isFinishing)
        // The server holds no subscription, and a refresh from it must leave the provider with no
        // Gold subscription and birthdays locked.
        assertEquals(0, AppTest.serverGet(server, "api/ext/2004/$accountId/subscription/").size())
        SubscriptionProvider.getInstance(app).refreshSubscription()
        AppTest.runQueuedWork()
        assertNull(SubscriptionProvider.getInstance(app).goldSubscription)
        assertFalse(ClientConfigurationProvider.getInstance(app).canAccessFeature(com.cyrazo.data.model.ClientConfiguration.Feature.Birthdays))
    }

    @Test
    fun aSubscriptionTheServiceHoldsOpensBirthdaysInsteadOfTheUpsell() {
        // The server records Gold under the product id that PlayBilling's catalogue lists; the
        // configuration and the subscription are then refreshed so the app takes in the new answer
        // before the tap.
        server.giveSubscription(accountId, "cozi_gold", "cozi_gold_google_yearly")
        ClientConfigurationProvider.getInstance(app).refreshWithNoEtag()
        SubscriptionProvider.getInstance(app).refreshSubscription()
        AppTest.runQueuedWork()

        lists().findViewById<View>(R.id.navRowBirthdays)!!.performClick()
        val started: Intent = AppTest.nextStarted()!!
        // With Gold held, the tap starts the today activity rather than the upsell.
        assertEquals(TodayActivity::class.java.name, started.component!!.className)
        assertTrue(SubscriptionProvider.getInstance(app).goldSubscription!!.isGoldSubscription)
    }
}
