/*
 * Creates an account on a LocalServer, signs in through DataGraph, and loads the client
 * configuration through its repository. For an unpaid account the result is a Success whose
 * features list names AdFree, while featureKeys hold Chores but not AdFree.
 */
package com.cyrazo.data.repository

import androidx.test.core.app.ApplicationProvider
import com.cyrazo.data.model.shared.BaseResponse
import kotlinx.coroutines.runBlocking
import localserver.LocalServer
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The client configuration through ClientConfigRepository, on the server replacement. */
@RunWith(RobolectricTestRunner::class)
@Config(application = DataTestApplication::class)
class ClientConfigRepositoryTest {
    private val context = ApplicationProvider.getApplicationContext<DataTestApplication>()
    private val server = LocalServer.start().also { it.pointApp(context) }

    @After
    fun stop() = server.stop()

    @Test
    fun unpaidAccountGetsOnlyTheFreeFeatureKeys() = runBlocking {
        server.createAccount("ann@example.com", "secret1", "The Smiths")
        val graph = DataGraph(context).also { it.signIn(server, "ann@example.com", "secret1") }

        val config = graph.clientConfigRepository.getClientConfiguration()

        // Any other BaseResponse, such as an error from the remote call, fails here before the
        // cast below.
        assertTrue(config is BaseResponse.Success)
        val entity = (config as BaseResponse.Success).data
        assertTrue(entity.features.contains("AdFree"))
        assertTrue(entity.featureKeys.contains("Chores"))
        assertFalse(entity.featureKeys.contains("AdFree"))
    }
}
