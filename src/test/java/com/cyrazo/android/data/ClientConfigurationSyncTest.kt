/*
 * Each test signs in through the SignedInAccount rule, counts configuration-updated broadcasts and
 * runs the queued work by hand, so every sync happens at a known step.
 */
package com.cyrazo.android.data

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.cyrazo.android.AppTest
import com.cyrazo.android.SignedInAccount
import com.cyrazo.android.runQueuedWork
import com.cyrazo.data.model.ClientConfiguration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Client configuration and feature gating: the provider's first read queues the sync, the
 * worker fills it from the server, an unchanged configuration answers 304 (no new broadcast), and a
 * subscription given on the server opens its features on the next full load.
 */
@RunWith(RobolectricTestRunner::class)
class ClientConfigurationSyncTest {
    private val app = AppTest.app
    @get:Rule
    val account = SignedInAccount(newProcessAfter = false)
    private val server = account.server
    private val heard = mutableListOf<String>()
    /**
     * A getter, so each use reads the rule's account id when called rather than when this instance
     * was built.
     */
    private val accountId get() = account.accountId

    @Before
    fun listen() {
        // Every broadcast of that action is recorded, so heard.size is the number of configuration
        // updates so far.
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                heard += intent.action!!
            }
        }, IntentFilter("com.cyrazo.android.actions.CLIENT_CONFIGURATION_UPDATED"))
    }

    @Test
    fun configurationSyncsWithEtagAndGatesPaidFeatures() {
        val provider = ClientConfigurationProvider.getInstance(app)
        provider.restClientConfig()
        assertNull(provider.getClientConfigurationAndRefresh())

        AppTest.runQueuedWork()
        assertEquals(1, heard.size)
        assertNotNull(provider.getClientConfiguration())
        // Without a subscription the configuration grants GoogleImport but not AdFree.
        assertTrue(provider.canAccessFeature(ClientConfiguration.Feature.GoogleImport))
        assertFalse(provider.canAccessFeature(ClientConfiguration.Feature.AdFree))

        provider.refresh()
        AppTest.runQueuedWork()
        // The count is still one, which is how the test tells the unchanged answer from a new
        // configuration.
        assertEquals(1, heard.size)

        server.giveSubscription(accountId, "cozi_gold", "gold_annual")
        // Dropping the etag forces a full answer carrying the subscription just given, hence the
        // second broadcast.
        provider.refreshWithNoEtag()
        AppTest.runQueuedWork()
        assertEquals(2, heard.size)
        assertTrue(provider.canAccessFeature(ClientConfiguration.Feature.AdFree))
    }

    @Test
    fun themesSyncAndOnlyTheFreeThemeIsOpenWithoutTheThemesFeature() {
        val provider = ClientConfigurationProvider.getInstance(app)
        provider.restClientConfig()
        assertNull(ThemesProvider.getInstance(app).themes)
        AppTest.runQueuedWork()

        val themes = ThemesProvider.getInstance(app).themes.mThemes
        // Three themes are expected in this order: only the first is open without the themes
        // feature, and this account has no subscription.
        assertEquals(listOf(true, false, false), themes.map { provider.canAccessTheme(it) })
    }
}
