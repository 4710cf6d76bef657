/*
 * Signs in against the server replacement, then renames the account twice: once directly through
 * the singleton component's account repository, and once through the debug screen's ViewModel.
 * Each rename is checked by reading the account back from the server with the app's stored token.
 * The second rename is not awaited, so the test polls and drains the main looper each round.
 */
package com.cyrazo.android

import android.os.Looper
import androidx.lifecycle.ViewModelProvider
import com.cyrazo.android.data.AccountFacade
import com.cyrazo.android.settings.debug.DebugActivity
import com.cyrazo.android.settings.debug.DebuggingViewModel
import com.cyrazo.data.analytics.SegmentAnalyticsImpl
import com.cyrazo.data.model.shared.BaseResponse
import dagger.hilt.EntryPoints
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The app's own Hilt graph from the process start: CoziApplication builds
 * DaggerCoziApplication_HiltComponents_SingletonC, its repositories talk to the server replacement,
 * and an @AndroidEntryPoint screen gets its @Inject ViewModel through HiltViewModelFactory.
 */
@RunWith(RobolectricTestRunner::class)
class AppGraphTest {
    /**
     * JUnit makes a new instance for each test, so each test starts its own server, which stop
     * then shuts down.
     */
    private val server = AppTest.start()

    @After
    fun stop() = server.stop()

    @Test
    fun appComponentServesRepositoriesAndScreenViewModels() = runBlocking {
        AppTest.newProcess()
        val accountId = AppTest.signIn(server)
        val component = AppTest.app.generatedComponent()
        assertTrue(component is CoziApplication_HiltComponents.SingletonC)
        // The SingletonC instance is a nested class of the generated Dagger class, so its
        // enclosing class names the real component.
        assertEquals(DaggerCoziApplication_HiltComponents_SingletonC::class.java, component.javaClass.enclosingClass)

        val accounts = EntryPoints.get(AppTest.app, SegmentAnalyticsImpl.AccountRepositoryProvider::class.java).getAccountRepository()
        // The cast throws if the call did not succeed, which fails the test there.
        val info = (accounts.getAccountInfo() as BaseResponse.Success).data
        assertTrue(accounts.setAccountName(info, "The Joneses") is BaseResponse.Success)
        assertEquals("The Joneses", serverAccount(accountId).getString("name"))

        // The screen's own ViewModel factory (Hilt_DebugActivity's), as its `by viewModels()` uses it.
        val screen = Robolectric.buildActivity(DebugActivity::class.java).create().get()
        ViewModelProvider(screen)[DebuggingViewModel::class.java].changeAccountName()
        var name = "The Joneses"
        // At most 100 rounds of 50 ms each, about five seconds.
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            name = serverAccount(accountId).getString("name")
            // Returning from runBlocking ends the test as passed as soon as the name has moved.
            if (name != "The Joneses") return@runBlocking
            Thread.sleep(50)
        }
        assertNotEquals("The Joneses", name)
    }

    /** The account as the server replacement keeps it, read with the token the app stored. */
    private fun serverAccount(accountId: String): JSONObject {
        val token = EntryPoints.get(AppTest.app, AccountFacade.AuthLocalDataSourceEntryPoint::class.java).getAuthLocalSource().getAuthToken()
        // baseUrl is joined to the path with no slash added, so it must end with one.
        val request = Request.Builder().url(server.baseUrl() + "api/ext/2004/$accountId/account/")
            .header("Authorization", "Bearer $token").build()
        return OkHttpClient().newCall(request).execute().use { JSONObject(it.body!!.string()) }
    }
}
