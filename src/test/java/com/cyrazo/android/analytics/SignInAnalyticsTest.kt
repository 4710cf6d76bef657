/*
 * Tests that, once the app has loaded a signed-in account, the member is identified to Segment,
 * AppsFlyer and Iterable, and that a new push token updates the device's registry entry and
 * AppsFlyer's stored data. The server starts in a new process, and newProcess is given the two
 * Segment classes whose instances the first test reads. The first test reads the Segment user
 * straight from the client's store through reflection, because the SDK's events can stall. The
 * second test registers a device first and then hands a token to the FCM service.
 */
package com.cyrazo.android.analytics

import android.Manifest
import android.content.Intent
import com.appsflyer.AppsFlyerProperties
import com.cyrazo.analytics.libs.SegmentApi
import com.cyrazo.android.AppTest
import com.cyrazo.android.data.AccountPersonProvider
import com.cyrazo.android.data.DeviceNotificationSettingsProvider
import com.cyrazo.android.home.mealplanner.Meals
import com.cyrazo.android.main.launcher.LoadingActivity
import com.cyrazo.android.notificationservice.FcmNotificationListenerService
import com.cyrazo.android.newProcess
import com.cyrazo.android.startNewProcess
import com.cyrazo.android.util.ActivityUtils
import com.cyrazo.data.analytics.SegmentAnalyticsImpl
import com.cyrazo.data.util.sharedPreferences.CoziPreferenceKey
import com.cyrazo.data.util.sharedPreferences.PreferencesUtils
import com.fasterxml.jackson.databind.ObjectMapper
import com.iterable.iterableapi.IterableApi
import com.segment.analytics.kotlin.core.Analytics
import com.segment.analytics.kotlin.core.UserInfo
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.net.HttpURLConnection
import java.net.URL
import java.util.Base64

/**
 * Once the app has loaded the signed-in account, the family member on this device is
 * identified to the analytics client (Segment, when the account has analytics on), to attribution
 * (AppsFlyer) and to marketing messages (Iterable, with its JWT); a new push token goes to
 * attribution too.
 */
@RunWith(RobolectricTestRunner::class)
class SignInAnalyticsTest {
    private val server = AppTest.startNewProcess().also {
        AppTest.newProcess(SegmentAnalyticsImpl::class.java, SegmentApi::class.java)
    }

    @After
    fun stop() {
        // endScreens runs only when the choreographer is paused, as it is after
        // framesFollowTheClock in the first test; the server stops in either case.
        if (ShadowChoreographer.isPaused()) Meals.endScreens()
        server.stop()
    }

    /** The app's own Segment client (the one it creates on loading). */
    private fun segmentClient(): Analytics {
        // Calling getInstance first makes the app build its client, so the SegmentApi singleton
        // holds one when its field is read below.
        SegmentAnalyticsImpl.getInstance(AppTest.app)
        // analytics is a private field, so isAccessible is set before reading it from the
        // SegmentApi singleton and casting it to the SDK's Analytics.
        return SegmentApi::class.java.getDeclaredField("analytics").apply { isAccessible = true }.get(SegmentApi.getInstance()) as Analytics
    }

    /**
     * The user that the client's store holds: identify sets it there at once, while its event (and
     * `userId()`, which its plugins set from that event) waits in the SDK's startup queue, which now
     * and then misses its own start signal (two store notifications delivered out of order) and
     * holds events for good.
     */
    private fun Analytics.storedUser(): UserInfo? = runBlocking { store.currentState(UserInfo::class) }

    /** The account's privacy choice, as the web settings page saves it. */
    private fun setAnalyticsOn(accountId: String, on: Boolean) {
        val connection = URL(server.baseUrl() + "api/ext/2004/$accountId/account/").openConnection() as HttpURLConnection
        connection.requestMethod = "PUT"
        connection.doOutput = true
        // The PUT is authorised with the signed-in user's bearer token from the account facade;
        // the !! fails the test if no credentials are stored.
        connection.setRequestProperty("Authorization", "Bearer " + ActivityUtils.ACCOUNT_FACADE.getCredentials(AppTest.app)!!.authToken)
        connection.setRequestProperty("Content-Type", "application/json")
        // use closes the body stream after the JSON is written; reading responseCode then
        // completes the request, and the test fails unless the server answers 200.
        connection.outputStream.use { it.write("{\"analyticsOn\":$on}".toByteArray()) }
        assertEquals(200, connection.responseCode)
    }

    @Test
    fun familyMemberOnThisDeviceIsIdentifiedToAnalyticsAttributionAndMessaging() {
        val accountId = AppTest.signIn(server)
        val personId = ActivityUtils.ACCOUNT_FACADE.getLoggedInUserId(AppTest.app)
        // Analytics is turned on for the account before loading, since Segment identification
        // depends on that setting.
        setAnalyticsOn(accountId, true)
        val segment = segmentClient()
        shadowOf(AppTest.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // The loading screen's spinner animates for ever: frames come only as the clock moves.
        Meals.framesFollowTheClock()

        // Loading the account is what triggers identification; the wait polls the store until a
        // userId is set, not the SDK's event queue.
        AppTest.launch<LoadingActivity>(Intent(AppTest.app, LoadingActivity::class.java))
        AppTest.await { segment.storedUser()?.userId != null }

        val user = segment.storedUser()!!
        assertEquals(personId, user.userId)
        // Traits are JSON elements, so jsonPrimitive.content yields the bare string to compare.
        assertEquals(accountId, user.traits!!["accountId"]!!.jsonPrimitive.content)
        assertEquals("ann@example.com", user.traits!!["email"]!!.jsonPrimitive.content)
        // AppsFlyer and Iterable must both receive the same person id Segment got.
        assertEquals(personId, AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.APP_USER_ID))
        assertEquals(personId, IterableApi.getInstance().userId)
        // the messaging SDK got this member's JWT from the account's services
        AppTest.await { IterableApi.getInstance().authToken != null }
        // The token is a JWT: the second dot-separated part is base64url-encoded JSON claims,
        // decoded and parsed here to check the userId claim.
        val claims = ObjectMapper().readTree(Base64.getUrlDecoder().decode(IterableApi.getInstance().authToken.split(".")[1]))
        assertEquals(personId, claims.path("userId").asText())
    }

    @Test
    fun newPushTokenIsHandedToAttributionAndRegisteredForThisDevice() {
        val accountId = AppTest.signIn(server)
        val persons = AccountPersonProvider.getInstance(AppTest.app)
        // Adults load asynchronously; the refresh plus await guarantees one exists before its id
        // is read.
        persons.refresh()
        AppTest.await { persons.getAdults().isNotEmpty() }
        val memberId = persons.getAdults()[0].id
        val deviceId = PreferencesUtils.getOrCreateAndGetDeviceId(AppTest.app)
        // Notifications turned on and the member id stored locally make this device look already
        // set up, so the new token has a registration to update.
        PreferencesUtils.putBoolean(AppTest.app, CoziPreferenceKey.DEVICE_NOTIFICATIONS_ON, true)
        PreferencesUtils.putString(AppTest.app, CoziPreferenceKey.DEVICE_NOTIFICATIONS_MEMBER_ID, memberId)
        // The member is registered with a null push id; the wait below confirms the registry holds
        // one member before any token arrives.
        DeviceNotificationSettingsProvider.getInstance(AppTest.app).registerMember(deviceId, memberId, null)
        AppTest.await { AppTest.serverGet(server, "api/ext/1304/$accountId/notification/registry/").path("members").size() == 1 }

        // Firebase hands the app a new push token.
        Robolectric.buildService(FcmNotificationListenerService::class.java).create().get().onNewToken("fcm-token-7")

        // Polls until the first registry member's pushId equals the token given to onNewToken,
        // showing the token was re-registered for this device.
        AppTest.await {
            AppTest.serverGet(server, "api/ext/1304/$accountId/notification/registry/").path("members")[0].path("pushId").asText() == "fcm-token-7"
        }
        // The attribution SDK keeps the token it reports for uninstall tracking.
        assertEquals("fcm-token-7", AppTest.app.getSharedPreferences("appsflyer-data", 0).getString("afUninstallToken", null))
    }
}
