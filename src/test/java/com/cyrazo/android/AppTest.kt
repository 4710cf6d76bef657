/*
 * Builds a Robolectric process that holds the app the way a device would. start() creates the
 * merged manifest's content providers and a LocalServer the app is pointed at, signIn goes through
 * the account facade, and launch, nextStarted and await drive activities and the main looper. The
 * JUnit rules wrap this for each test: SignedInAccount signs in first and stops the server
 * afterwards, FailsOnCrash collects uncaught app exceptions, and CrashHandlerListener installs one
 * handler for the whole run. Between tests, newProcess nulls static singleton fields by
 * reflection, since statics outlive a test in the shared JVM. runQueuedWork needs testWorkManager
 * to have run first, because it uses its test driver.
 */
package com.cyrazo.android

import android.app.Activity
import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.appsflyer.AppsFlyerLib
import com.cyrazo.android.data.rest.RestCaller
import com.cyrazo.android.data.AccountInfoProvider
import com.cyrazo.android.data.AccountPersonProvider
import com.cyrazo.android.data.ClientConfigurationProvider
import com.cyrazo.android.data.EULocationStatusProvider
import com.cyrazo.android.data.ListProvider
import com.cyrazo.android.data.RecipeProvider
import com.cyrazo.android.data.SubscriptionProvider
import com.cyrazo.android.data.ThemesProvider
import com.cyrazo.android.service.CoziRestService
import com.cyrazo.android.util.ActivityUtils
import com.cyrazo.android.util.RetrofitRestApi
import com.cyrazo.data.repository.cache.TransactionCache
import com.cyrazo.data.util.LogUtils
import com.cyrazo.data.util.sharedPreferences.CoziPreferenceKey
import com.cyrazo.data.util.sharedPreferences.PreferencesUtils
import localserver.LocalServer
import org.junit.rules.TestRule
import org.junit.runner.Description
import org.junit.runner.notification.RunListener
import org.junit.runners.model.Statement
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import java.net.HttpURLConnection
import java.net.URL
import java.lang.reflect.Modifier
import java.util.Collections

/**
 * What the app's tests share: the process start Android does before the first screen (the merged
 * manifest's content providers: WorkManager, Firebase ...), the server replacement the app is pointed
 * at, an account signed in through the app's own AccountFacade, and following the activities it starts.
 */
object AppTest {
    /**
     * Read anew on each use, so it always gives the application Robolectric made for the current
     * test, not one an earlier test held.
     */
    val app: CoziApplication get() = ApplicationProvider.getApplicationContext()

    /** Starts the manifest's content providers, then a new server replacement the app talks to. */
    fun start(): LocalServer {
        // GET_PROVIDERS fills providers, which is null when the manifest declares none; orEmpty
        // turns that into no work.
        val providers = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers
        // Higher initOrder is created first, as Android does: a provider with initOrder 100 comes
        // before one with 0. Equal values keep manifest order, since the sort is stable.
        providers.orEmpty().sortedByDescending { it.initOrder }.forEach {
            @Suppress("UNCHECKED_CAST")
            Robolectric.buildContentProvider(Class.forName(it.name) as Class<ContentProvider>).create(it)
        }
        // Returns the running server, so the caller owns stopping it; pointApp sends the app's
        // requests to it.
        return LocalServer.start().also { it.pointApp(app) }
    }

    /** The device is on a network with internet access (Robolectric's has none), as the app checks before it loads. */
    fun online() {
        // The !! fails at once if there is no connectivity service, instead of leaving a device
        // that quietly looks offline.
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        // Both INTERNET and VALIDATED are added: INTERNET alone only says the network should reach
        // the internet, while VALIDATED says it was confirmed to.
        val capabilities = ShadowNetworkCapabilities.newInstance().also {
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            shadowOf(it).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        }
        // Only the active network gets these capabilities.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
    }

    /** Makes the account on the server and signs in as the sign-in screen does; returns its id. */
    fun signIn(server: LocalServer, email: String = "ann@example.com", password: String = "secret1"): String {
        // The server makes the account before the app signs in; the id returned here is the one
        // the stored credentials later carry.
        val accountId = server.createAccount(email, password, "The Smiths")
        // A new REST caller is made before authenticating, so the sign-in does not go through a
        // caller an earlier test left behind.
        RestCaller.recreateRestCaller()
        // Stores the credentials that serverGet and serverSend later take the bearer token from.
        ActivityUtils.ACCOUNT_FACADE.authenticate(app, RestCaller.REST_CALLER, email, password)
        return accountId
    }

    /** The intent the home screen starts the app with: its manifest's MAIN/LAUNCHER activity. */
    fun launcher(): Intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!

    /** The intent a link tapped outside the app opens: the app's activity whose VIEW filter takes [link]. */
    fun link(link: String): Intent {
        // BROWSABLE is added as a browser or mail app adds it, so only activities whose VIEW
        // filter also declares that category can match.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE)
        // The !! fails the test when no activity's filter takes the link.
        val target = app.packageManager.resolveActivity(intent, 0)!!.activityInfo
        // Setting the class makes the intent explicit, so launch can read its component.
        return intent.setClassName(target.packageName, target.name)
    }

    /** Starts the activity of [intent] through its whole start (create, start, resume, visible). */
    fun <T : Activity> launch(intent: Intent): T {
        // The intent must name a component (an implicit one fails at component!!); T is only an
        // unchecked cast, so a wrong T fails only where the activity is used.
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(intent.component!!.className) as Class<T>
        // setup() runs create, start, post-create, resume and visible, so the returned activity is
        // on screen.
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /** Runs the main looper until the app starts its next activity, for up to ten seconds. */
    fun nextStarted(): Intent? {
        // 100 rounds with a 100 ms sleep each: about ten seconds, plus the time idling takes.
        repeat(100) {
            // Idles before checking, so a start posted by callbacks in the last round is seen in
            // this one.
            shadowOf(Looper.getMainLooper()).idle()
            // Robolectric removes the intent it hands out, so each start is returned once, oldest
            // first.
            shadowOf(app).nextStartedActivity?.let { return it }
            Thread.sleep(100)
        }
        return null
    }

    /** Runs the main looper (and the queued work of a [testWorkManager]) until [condition] holds, for up to twenty seconds. */
    fun await(condition: () -> Boolean) {
        // 400 rounds with a 50 ms sleep each: about twenty seconds.
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            // Queued work runs only when a test WorkManager was set up; without one getTestDriver
            // is null and runQueuedWork's !! would throw.
            if (WorkManagerTestInitHelper.getTestDriver(app) != null) runQueuedWork()
            // Checked after every idle, so a condition that already holds returns after one round.
            if (condition()) return
            Thread.sleep(50)
        }
        // Thrown rather than returned, so a test that never looks at a result still fails.
        throw AssertionError("condition not met in time")
    }

    /** What the server replacement answers the signed-in account's GET of [path] (under its base url). */
    fun serverGet(server: LocalServer, path: String): JsonNode {
        // The path is joined to the base url by plain concatenation; the tests pass paths with no
        // leading slash.
        val connection = URL(server.baseUrl() + path).openConnection() as HttpURLConnection
        // The !! fails when nobody is signed in, since the token comes from the app's stored
        // credentials.
        val token = ActivityUtils.ACCOUNT_FACADE.getCredentials(app)!!.authToken
        connection.setRequestProperty("Authorization", "Bearer $token")
        // HttpURLConnection throws when the body of an error status is read, so a refused call
        // fails the test instead of returning a JSON error.
        return connection.inputStream.use { ObjectMapper().readTree(it) }
    }

    /** What the server replacement answers [body] sent by [method] to [path] as the signed-in account (a test's own setup, or another device's write). */
    fun serverSend(server: LocalServer, method: String, path: String, body: String): JsonNode {
        val connection = URL(server.baseUrl() + path).openConnection() as HttpURLConnection
        // The method and doOutput are set before anything opens the connection, as
        // HttpURLConnection refuses these changes once connected.
        connection.requestMethod = method
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        connection.setRequestProperty("Authorization", "Bearer " + ActivityUtils.ACCOUNT_FACADE.getCredentials(app)!!.authToken)
        // Opening the output stream connects; the body is sent as UTF-8, which is toByteArray's
        // default.
        connection.outputStream.use { it.write(body.toByteArray()) }
        // Reading the response completes the request; an error status throws here, as in
        // serverGet.
        return connection.inputStream.use { ObjectMapper().readTree(it) }
    }
}

/**
 * A test class's account (`@get:Rule`): the server replacement starts as the test is made; before each
 * test [signIn] (a [signInNewProcess] unless given) signs in to it, giving [accountId]; after it the
 * server stops and, with [newProcessAfter], a [newProcess] drops the process-wide providers, which
 * would carry this account's configuration into later tests.
 */
class SignedInAccount(
    private val newProcessAfter: Boolean = true,
    private val signIn: (LocalServer) -> String = { AppTest.signInNewProcess(it) },
) : TestRule {
    // Started when JUnit creates the test instance, once per test method, so every test has its
    // own server before apply runs.
    val server = AppTest.start()
    // Set before base.evaluate, so the test body can always read it.
    lateinit var accountId: String
        private set

    override fun apply(base: Statement, description: Description) = object : Statement() {
        override fun evaluate() {
            // The try also covers sign-in, so a failed sign-in still stops the server and drops
            // the process state.
            try {
                accountId = signIn(server)
                base.evaluate()
            } finally {
                server.stop()
                // Runs after stop and clears the statics that still point at this test's
                // application and server.
                if (newProcessAfter) AppTest.newProcess()
            }
        }
    }
}

/**
 * Gives the test JVM a default uncaught-exception handler before the first application starts, as
 * Android's runtime always has one: Crashlytics hands crashes on to the handler it found when the
 * app started and, finding none, ends the JVM. This one prints the crash, as the JVM does by itself.
 * Surefire registers it as a listener (pom.xml).
 */
class CrashHandlerListener : RunListener() {
    override fun testRunStarted(description: Description?) {
        // Replaces whatever default handler the JVM had; FailsOnCrash later passes every crash on
        // to this one, so crashes are printed either way.
        Thread.setDefaultUncaughtExceptionHandler { thread, e -> System.err.println("crash in $thread"); e.printStackTrace() }
    }
}

/**
 * A test (`@get:Rule`) fails when the app's own code throws uncaught on any thread while it runs
 * (the main looper, a coroutine dispatcher, a worker), which on a device ends the process. Crashes
 * of library code alone are left to the handler before (Firebase's session client throws on a
 * thread of its own: Robolectric binds its service with no binder).
 */
class FailsOnCrash : TestRule {
    override fun apply(base: Statement, description: Description) = object : Statement() {
        override fun evaluate() {
            // Synchronized because the handler runs on the crashing thread, not on the test
            // thread.
            val crashes = Collections.synchronizedList(mutableListOf<Throwable>())
            // Kept so that every crash is passed on to it and it can be put back after the test.
            val before = Thread.getDefaultUncaughtExceptionHandler()
            Thread.setDefaultUncaughtExceptionHandler { thread, e ->
                if (e.stackTrace.any { it.className.startsWith("com.cyrazo.") }) crashes += e
                // Passed on whether or not the crash was counted, so library-only crashes still
                // reach the earlier handler.
                before?.uncaughtException(thread, e)
            }
            try {
                base.evaluate()
            } finally {
                // Restored before anything is thrown, so crashes from later tests never land in
                // this list.
                Thread.setDefaultUncaughtExceptionHandler(before)
                // Only the first crash is reported, as the cause. Because it is thrown from
                // finally, it replaces any failure the test body itself threw.
                crashes.firstOrNull()?.let { throw AssertionError("the app crashed", it) }
            }
        }
    }
}

/** A WorkManager whose queued runs wait until [runQueuedWork] lets them meet their constraints. */
fun AppTest.testWorkManager() =
    WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())

/** Runs the CoziRestService requests queued so far, one after another in their chain, as a network would. */
fun AppTest.runQueuedWork() {
    // The !! needs testWorkManager to have run in this process.
    val driver = WorkManagerTestInitHelper.getTestDriver(app)!!
    // At most 50 rounds: a chain longer than that, or work that keeps queueing itself, stays
    // queued and no failure is raised.
    repeat(50) {
        // Idling first lets the main-thread callbacks of the last round queue their follow-up
        // requests.
        shadowOf(Looper.getMainLooper()).idle()
        // get() blocks for WorkManager's answer. Only work tagged as CoziRestService updates is
        // run; other work stays queued.
        val queued = WorkManager.getInstance(app).getWorkInfosByTag(CoziRestService.ACTION_SERVICE_UPDATE).get()
            .filter { it.state == WorkInfo.State.ENQUEUED }
        // Nothing ENQUEUED ends the loop early: the chain is done, or what remains waits on
        // something other than constraints.
        if (queued.isEmpty()) return
        // With the synchronous executor each run happens inside this call. A chained request
        // becomes ENQUEUED only after the one before it succeeds, so it is taken in the next
        // round.
        queued.forEach { driver.setAllConstraintsMet(it.id) }
    }
}

/**
 * The process-wide singletons a new process starts without: the legacy data layer's cache and the
 * providers of the account, its lists, recipes and configuration, and the feedback (Retrofit) client.
 * Each keeps its instance in a static field of its own type; left there, it keeps an earlier test's
 * application, database, account and server.
 */
private val singletons = listOf(
    TransactionCache::class.java, ClientConfigurationProvider::class.java, ThemesProvider::class.java, ListProvider::class.java,
    SubscriptionProvider::class.java, AccountInfoProvider::class.java, AccountPersonProvider::class.java,
    EULocationStatusProvider::class.java, RecipeProvider::class.java, RetrofitRestApi::class.java,
)

/**
 * Drops the process-wide [singletons] and the local broadcast manager (with the receivers an earlier
 * test's screens registered), as a new process starts without them. The other providers (calendar,
 * reminders, household ...) and the analytics clients stay, for the tests of their areas to drop with
 * newProcess(only): dropped for every test, they made MealPlannerTest fail and SignInAnalyticsTest
 * time out in the full suite.
 */
fun AppTest.newProcess() {
    // Drops only the default set; tests drop other providers themselves.
    newProcess(*singletons.toTypedArray())
    // Nulling the static instance makes the next getInstance build a new manager, without the
    // receivers registered before.
    LocalBroadcastManager::class.java.getDeclaredField("mInstance").apply { isAccessible = true }.set(null, null)
    // Comes last, after the providers are dropped, so the application onCreate it re-runs finds
    // them already gone.
    newAttributionSdk()
}

/**
 * A new instance of the attribution SDK (AppsFlyer keeps one per process, which a new process starts
 * without), set up as the application's start does it. Left as it was, it keeps the application
 * of the test that first started it: an earlier test's, whose activities and preferences it reads.
 */
private fun AppTest.newAttributionSdk() {
    // Takes the class from the live instance, so the field search covers that exact class.
    val sdk = AppsFlyerLib.getInstance().javaClass
    // single() demands exactly one static field of the class's own type. If there are none or
    // several it fails the test instead of replacing the wrong field.
    sdk.declaredFields.single { Modifier.isStatic(it.modifiers) && it.type == sdk }
        .apply { isAccessible = true }.set(null, sdk.getDeclaredConstructor().newInstance())
    // Re-running onCreate sets the new instance up with the current application, as a process
    // start would.
    app.onCreate()
}

/**
 * Drops just the singletons [only] (their getInstance instances): besides [newProcess], or as the app
 * starting anew in the middle of a test finds them gone.
 */
fun AppTest.newProcess(vararg only: Class<*>) {
    // A field is nulled when it is static, not final, and typed as the class or a subtype. A
    // static instance field of ListProvider is cleared; a static final constant or a static String
    // field is not. Static fields of other types keep their contents.
    only.flatMap { type -> type.declaredFields.filter { Modifier.isStatic(it.modifiers) && !Modifier.isFinal(it.modifiers) && type.isAssignableFrom(it.type) } }
        .forEach { it.isAccessible = true; it.set(null, null) }
}

/** Starts the server replacement ([AppTest.start]), then a [newProcess] with a [testWorkManager]. */
fun AppTest.startNewProcess(): LocalServer = start().also {
    // The test WorkManager goes in last, after newProcess has re-run the application's onCreate,
    // so it is the manager later requests are queued on.
    newProcess()
    testWorkManager()
}

/**
 * This device recorded its notification settings at an earlier start of this version (a new record
 * asks Firebase for a push token, which the placeholder project can't give).
 */
fun AppTest.notificationSettingsRecorded() {
    // Sets the flag and the version together. The version is the running app's own, so a check
    // that compares the two finds them equal.
    PreferencesUtils.putBoolean(app, CoziPreferenceKey.DEVICE_NOTIFICATIONS_RECORDED_INITIAL_SETTINGS, true)
    PreferencesUtils.putInt(app, CoziPreferenceKey.DEVICE_NOTIFICATIONS_RECORDED_APP_VERSION, LogUtils.getAppVersion(app))
}

/**
 * A [newProcess] with a [testWorkManager], on a device that is [online] (if so) and has its
 * [notificationSettingsRecorded] (if so), signed in to [server]; returns the account id. With
 * [configuration], the app then loads its client configuration, and what [alsoLoading] starts,
 * from the server.
 */
fun AppTest.signInNewProcess(
    server: LocalServer, online: Boolean = false, notificationsRecorded: Boolean = false,
    configuration: Boolean = false, alsoLoading: () -> Unit = {},
): String {
    // Same order as startNewProcess: clear statics, install the test WorkManager, set device
    // state, then sign in, so sign-in's requests go to the test WorkManager.
    newProcess()
    testWorkManager()
    // Written as this.online() because the Boolean parameter online shadows the function's name.
    if (online) this.online()
    if (notificationsRecorded) notificationSettingsRecorded()
    val accountId = signIn(server)
    if (configuration) {
        // Asks the provider to load the configuration. That request, and any alsoLoading starts,
        // run only in the runQueuedWork below.
        ClientConfigurationProvider.getInstance(app).restClientConfig()
        alsoLoading()
        // Without configuration nothing is run here, so any work sign-in queued waits for the test
        // to run it.
        runQueuedWork()
    }
    return accountId
}
