package com.cyrazo.android.home.calendar

import android.app.Activity
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.lifecycle.ViewModelProvider
import com.cyrazo.android.AppTest
import com.cyrazo.android.dropInstances
import com.cyrazo.android.newProcess
import com.cyrazo.android.testWorkManager
import com.cyrazo.android.util.ActivityUtils
import com.cyrazo.data.util.LogUtils
import com.cyrazo.data.util.sharedPreferences.CoziPreferenceKey
import com.cyrazo.data.util.sharedPreferences.PreferencesUtils
import localserver.LocalServer
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.lang.reflect.Modifier
import java.net.HttpURLConnection
import java.net.URL

/** What the calendar and Today tests share: a fresh process signed in against the server replacement, and reading screens. */
object CalendarTestSupport {
    private val PROVIDERS = listOf(
        "AccountInfoProvider", "AccountPersonProvider", "CalendarProvider", "ClientStatusProvider", "CobrandProvider",
        "DeviceNotificationSettingsProvider", "HouseholdProvider", "PendingRemindersProvider", "SubscriptionProvider",
        "TimeOneBotProvider", "RecipeProvider",
    )

    /** Starts the server, a test WorkManager and signs in, in a process without an earlier test's data-layer singletons. */
    fun start(): Pair<LocalServer, String> {
        AppTest.newProcess()
        PROVIDERS.map { Class.forName("com.cyrazo.android.data.$it") }
            .flatMap { it.declaredFields.toList() }
            .filter { Modifier.isStatic(it.modifiers) && !Modifier.isFinal(it.modifiers) && it.type.simpleName.endsWith("Provider") }
            .forEach { it.isAccessible = true; it.set(null, null) }
        // nor the view-model factory that keeps the application it was first asked for (an earlier
        // test's: the three-day view's model would read that application's calendar data)
        AppTest.dropInstances(ViewModelProvider.AndroidViewModelFactory::class.java)
        val server = AppTest.start()
        AppTest.testWorkManager()
        // The device is online (Robolectric's network has no internet capability by default).
        AppTest.online()
        // This device recorded its notification settings at an earlier start of this version
        // (a new record asks Firebase for a push token, which the placeholder project can't give).
        PreferencesUtils.putBoolean(AppTest.app, CoziPreferenceKey.DEVICE_NOTIFICATIONS_RECORDED_INITIAL_SETTINGS, true)
        PreferencesUtils.putInt(AppTest.app, CoziPreferenceKey.DEVICE_NOTIFICATIONS_RECORDED_APP_VERSION, LogUtils.getAppVersion(AppTest.app))
        return server to AppTest.signIn(server)
    }

    fun authToken(): String = ActivityUtils.ACCOUNT_FACADE.getCredentials(AppTest.app)!!.authToken

    /** POSTs [body] to the server replacement as the signed-in account (a test's own setup). */
    fun serverPost(server: LocalServer, path: String, body: String): String {
        val connection = URL(server.baseUrl() + path).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        connection.setRequestProperty("Authorization", "Bearer " + authToken())
        connection.outputStream.use { it.write(body.toByteArray()) }
        return connection.inputStream.use { it.reader().readText() }
    }

    /** The texts the activity's window shows: its TextViews and its Compose text nodes. */
    fun texts(activity: Activity): List<String> = texts(activity.window.decorView)

    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewRootForTest -> texts(view.semanticsOwner.unmergedRootSemanticsNode)
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            node.config.getOrNull(SemanticsProperties.EditableText).let { if (it == null) emptyList() else listOf(it.text) } +
            node.children.flatMap { texts(it) }

    /** The root views of every window shown (activities, dialogs, bottom sheets, popups). */
    fun windows(): List<View> {
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        val views = global.getDeclaredField("mViews").apply { isAccessible = true }.get(instance)
        @Suppress("UNCHECKED_CAST")
        return (views as List<View>).toList()
    }

    /** The texts of every window shown. */
    fun windowTexts(): List<String> = windows().flatMap { texts(it) }

    /** Every Compose semantics node of the activity's windows (unmerged). */
    fun nodes(activity: Activity): List<SemanticsNode> = nodes(activity.window.decorView)

    fun nodes(view: View): List<SemanticsNode> {
        fun all(v: View): List<SemanticsNode> = when (v) {
            is ViewRootForTest -> listOf(v.semanticsOwner.unmergedRootSemanticsNode)
            is ViewGroup -> (0 until v.childCount).flatMap { all(v.getChildAt(it)) }
            else -> emptyList()
        }
        fun flat(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { flat(it) }
        return all(view).flatMap { flat(it) }
    }
}
