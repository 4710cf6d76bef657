package com.cyrazo.android.purchase

import android.content.Intent
import com.cyrazo.android.AppTest
import com.cyrazo.android.SignedInAccount
import com.cyrazo.android.CoziApplication
import com.cyrazo.android.R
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

/**
 * Job 49, upgrade to Gold: a locked feature opens the upsell; without Google Play no purchase can
 * start and the account stays unpaid. Only a subscription the service holds (given here by the
 * test) opens the feature.
 */
@RunWith(RobolectricTestRunner::class)
class UpsellTest {
    private val app = AppTest.app
    @get:Rule
    val account = SignedInAccount(newProcessAfter = false) { AppTest.signInNewProcess(it, configuration = true) }
    private val server = account.server
    private val accountId get() = account.accountId

    private fun lists(): ListsActivity =
        AppTest.launch(CoziApplication.getListsIntent(app, ListsActivity.ListTypeEnum.SHOPPING))

    @Test
    fun lockedBirthdaysOpenTheUpsellAndWithoutPlayTheAccountStaysUnpaid() {
        lists().findViewById<android.view.View>(R.id.navRowBirthdays)!!.performClick()
        val started = AppTest.nextStarted()!!
        assertEquals(UpsellActivity::class.java.name, started.component!!.className)
        assertEquals("Birthdays", started.getStringExtra(UpsellActivity.FEATURE_KEY))

        // Play Billing is unavailable here: the upsell waits for Play's product details, no
        // purchase can start and the account stays unpaid.
        val upsell = AppTest.launch<UpsellActivity>(started)
        AppTest.runQueuedWork()
        assertTrue(BillingManager.getCachedSkuDetails().isNullOrEmpty())
        assertFalse(upsell.isFinishing)
        assertEquals(0, AppTest.serverGet(server, "api/ext/2004/$accountId/subscription/").size())
        SubscriptionProvider.getInstance(app).refreshSubscription()
        AppTest.runQueuedWork()
        assertNull(SubscriptionProvider.getInstance(app).goldSubscription)
        assertFalse(ClientConfigurationProvider.getInstance(app).canAccessFeature(com.cyrazo.data.model.ClientConfiguration.Feature.Birthdays))
    }

    @Test
    fun aSubscriptionTheServiceHoldsOpensBirthdaysInsteadOfTheUpsell() {
        server.giveSubscription(accountId, "cozi_gold", "cozi_gold_google_yearly")
        ClientConfigurationProvider.getInstance(app).refreshWithNoEtag()
        SubscriptionProvider.getInstance(app).refreshSubscription()
        AppTest.runQueuedWork()

        lists().findViewById<android.view.View>(R.id.navRowBirthdays)!!.performClick()
        val started: Intent = AppTest.nextStarted()!!
        assertEquals(TodayActivity::class.java.name, started.component!!.className)
        assertTrue(SubscriptionProvider.getInstance(app).goldSubscription!!.isGoldSubscription)
    }
}
