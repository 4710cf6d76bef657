/*
 * Opens the shopping list screen for a signed-in account and inspects its ad state. It checks the
 * ad thread, the adsEnabled flag, the ad container and banner views, and what the close button
 * starts. The Gold test gives the subscription on the server and loads it into the subscription
 * provider before opening the screen, so the screen sees it from creation. The display qualifiers
 * make the screen tall enough that the list page's height is not taken for an open keyboard.
 */
package com.cyrazo.android.util

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.cyrazo.android.AppTest
import com.cyrazo.android.SignedInAccount
import com.cyrazo.android.CoziApplication
import com.cyrazo.android.R
import com.cyrazo.android.data.AccountInfoProvider
import com.cyrazo.android.data.SubscriptionProvider
import com.cyrazo.android.home.lists.ListsActivity
import com.cyrazo.android.purchase.upsell.regular.UpsellActivity
import com.cyrazo.android.runQueuedWork
import com.cyrazo.android.signInNewProcess
import com.google.android.gms.ads.doubleclick.PublisherAdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/**
 * Ads: an unpaid account's list screen runs the ad thread; the ad server can't be had, so
 * the request fails and the banner's placeholder shows. A Gold account gets no ads.
 * On a phone's screen: the page takes a screen shorter than 80% of the display for an open
 * keyboard and pauses the ads (Robolectric's default 470-dp display leaves the list page 358 dp).
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class AdvertisingTest {
    private val app = AppTest.app
    @get:Rule
    val account = SignedInAccount(newProcessAfter = false) {
        // Sign-in in a new process also loads the service configuration and refreshes account
        // info.
        AppTest.signInNewProcess(it, configuration = true) { AccountInfoProvider.getInstance(app).refresh() }
    }
    private val server = account.server
    private val accountId get() = account.accountId

    private fun lists(): ListsActivity =
        AppTest.launch(CoziApplication.getListsIntent(app, ListsActivity.ListTypeEnum.SHOPPING))

    @Test
    fun unpaidListsRequestABannerWhoseFailureShowsThePlaceholder() {
        val lists = lists()
        // The ad thread is started after the screen is created, so the test waits for it.
        AppTest.await { lists.advertisingThread != null }
        assertTrue(lists.adsEnabled)
        assertEquals(View.VISIBLE, lists.findViewById<View>(R.id.ad_container)!!.visibility)

        val banner = lists.findViewById<ViewGroup>(R.id.ad_banner_dfp)!!
        // single() requires the banner to hold exactly one ad view among its children.
        val adView = (0 until banner.childCount).map { banner.getChildAt(it) }.filterIsInstance<PublisherAdView>().single()
        assertEquals("/YOUR_DFP_NETWORK_ID/app.example/shopping", adView.adUnitId)
        // The ad loop polls every half second until the advertising-id lookup (on its own thread)
        // is done, then the request (with its listener) goes to the ad SDK, which can't reach an ad
        // server: no ad loads and the placeholder stays.
        AppTest.await { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); adView.adListener != null }
        assertEquals(View.VISIBLE, banner.findViewById<View>(R.id.bannerplaceholder)!!.visibility)
    }

    @Test
    fun everyThirdCloseOfTheAdOpensTheAdFreeUpsellTheOthersHideTheAd() {
        // Each of the first two closes, on separate screen openings, only hides the ad. The count
        // carries across screens, so the close on the third opening goes to the upsell.
        repeat(2) {
            val lists = lists()
            lists.findViewById<View>(R.id.ad_x)!!.performClick()
            assertFalse(lists.adsEnabled)
            assertEquals(View.GONE, lists.findViewById<View>(R.id.ad_container)!!.visibility)
        }
        // No activity was started by the first two closes.
        assertNull(shadowOf(app).nextStartedActivity)

        lists().findViewById<View>(R.id.ad_x)!!.performClick()
        // The third close starts the upsell for the AdFree feature.
        val upsell = AppTest.nextStarted()!!
        assertEquals(UpsellActivity::class.java.name, upsell.component!!.className)
        assertEquals("AdFree", upsell.getStringExtra(UpsellActivity.FEATURE_KEY))
    }

    @Test
    fun goldListsShowNoAds() {
        server.giveSubscription(accountId, "cozi_gold", "cozi_gold_google_yearly")
        // Refreshing and running queued work loads the subscription before the screen opens, and
        // assertNotNull confirms it.
        SubscriptionProvider.getInstance(app).refreshSubscription()
        AppTest.runQueuedWork()
        assertNotNull(SubscriptionProvider.getInstance(app).goldSubscription)

        val lists = lists()
        // Queued work runs after opening, so any subscription check the screen makes has finished
        // before the assertions.
        AppTest.runQueuedWork()
        assertFalse(lists.adsEnabled)
        assertNull(lists.advertisingThread)
        assertEquals(View.GONE, lists.findViewById<View>(R.id.ad_container)!!.visibility)
    }
}
