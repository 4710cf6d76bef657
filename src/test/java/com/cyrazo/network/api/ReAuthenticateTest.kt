/*
 * Checks token renewal against a local server under Robolectric. A new account signs in, and the
 * server expires its access tokens. AccountApi is then refused with 401, AuthApi.reAuthenticate
 * trades the refresh token for a new one, and that token reads the account. Properties initialize
 * in declaration order, so pointApp has already run on the context before retrofit reads the
 * domain from DomainPreferences. Each test instance starts its own server, which stop shuts down
 * after the test.
 */
package com.cyrazo.network.api

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.cyrazo.network.model.ReAuthRequestDto
import com.cyrazo.network.okhttp.HeadersInterceptor
import com.cyrazo.network.okhttp.HttpClientModule
import com.cyrazo.network.okhttp.domain.DomainPreferences
import com.cyrazo.network.okhttp.domain.DomainResolver
import kotlinx.coroutines.runBlocking
import localserver.LocalServer
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/** An access token the server no longer takes is renewed with the refresh token. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ReAuthenticateTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val server = LocalServer.start().also { it.pointApp(context) }

    @After
    fun stop() = server.stop()

    /** The Retrofit stack as NetworkModule builds it, on the domain the app's preferences hold. */
    private val retrofit: Retrofit = DomainPreferences(context).let { domainPreferences ->
        Retrofit.Builder()
            .baseUrl(domainPreferences.getDomain()!!)
            .addConverterFactory(GsonConverterFactory.create())
            .client(HttpClientModule(HeadersInterceptor(context, DomainResolver(domainPreferences))).getHttpClient())
            .build()
    }

    /** The sign-in RestCaller.authenticate sends; the legacy client is not in the build yet. */
    private fun signIn(email: String, password: String): JSONObject {
        val body = JSONObject().put("username", email).put("password", password).toString()
        // The URL is built by plain concatenation, so baseUrl() must end with a slash for this
        // path to land right.
        val request = Request.Builder().url(server.baseUrl() + "api/ext/1707/auth/")
            .post(body.toRequestBody("application/json".toMediaType())).build()
        // A bare OkHttpClient without the app's interceptor. use closes the response, and the JSON
        // it returns carries the accessToken and refreshToken the test reads later.
        return OkHttpClient().newCall(request).execute().use { JSONObject(it.body!!.string()) }
    }

    @Test
    fun expiredAccessTokenIsRenewedWithTheRefreshToken() = runBlocking {
        val accountId = server.createAccount("ann@example.com", "secret1", "The Smiths")
        val auth = signIn("ann@example.com", "secret1")
        val accountApi = retrofit.create(AccountApi::class.java)
        server.expireAccessTokens(accountId)
        // With Retrofit's Response return type, an HTTP error does not throw, so the 401 is read
        // from code().
        assertEquals(401, accountApi.getAccountInfo(accountId, auth.getString("accessToken"), "").code())

        // body() is null when the refresh is refused, so the !! fails the test at this point.
        val renewed = retrofit.create(AuthApi::class.java)
            .reAuthenticate(ReAuthRequestDto(auth.getString("refreshToken"))).body()!!
        // The renewed token must belong to the same account the server created.
        assertEquals(accountId, renewed.accountId)
        val account = accountApi.getAccountInfo(accountId, renewed.accessToken, "")
        assertEquals(200, account.code())
        assertEquals("The Smiths", account.body()!!.name)
    }
}
