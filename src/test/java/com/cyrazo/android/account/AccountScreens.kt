/*
 * Holds the steps the account tests repeat. freshDevice clears static state for a cold start,
 * started waits on the main looper and sync work for one activity type, and the tap and text
 * helpers reach Views, spans and Compose semantics. The server helpers call the LocalServer over
 * HTTP as an outside client would, to set up an invitation. openLink chains these: it can first
 * bring the app to its sign-up screen, then opens a link intent in a new task and returns the
 * loader it starts.
 */
package com.cyrazo.android.account

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.getOrNull
import androidx.work.testing.WorkManagerTestInitHelper
import com.cyrazo.android.AppTest
import com.cyrazo.android.activity.SignUp
import com.cyrazo.android.data.AgendaEmailSettingsProvider
import com.cyrazo.android.data.ClientStatusProvider
import com.cyrazo.android.data.DeviceNotificationSettingsProvider
import com.cyrazo.android.data.ExternalCalendarProvider
import com.cyrazo.android.data.PendingRemindersProvider
import com.cyrazo.android.main.launcher.LoadingActivity
import com.cyrazo.android.newProcess
import com.cyrazo.android.runQueuedWork
import com.cyrazo.android.util.MailCheck
import localserver.LocalServer
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import java.lang.reflect.Modifier
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/** What the account tests share: a device that is online, and the taps the screens need. */
object AccountScreens {
    /**
     * A getter, so it always reads the current test's application.
     */
    private val app get() = AppTest.app

    /**
     * A new process on an online device that granted notifications: the app's providers, caches
     * and loader flags start empty, as after a cold start.
     */
    fun freshDevice() {
        // The default drop comes first. The five providers added next are ones AppTest.newProcess
        // leaves for the tests of their areas.
        AppTest.newProcess()
        AppTest.newProcess(
            AgendaEmailSettingsProvider::class.java, ClientStatusProvider::class.java, ExternalCalendarProvider::class.java,
            DeviceNotificationSettingsProvider::class.java, PendingRemindersProvider::class.java,
        )
        // Both LoadingActivity classes are scanned, and every static, non-final boolean is set to
        // false, whatever it records, since such fields outlive an activity in the shared JVM.
        listOf(com.cyrazo.android.activity.LoadingActivity::class.java, com.cyrazo.android.main.launcher.LoadingActivity::class.java)
            .flatMap { it.declaredFields.toList() }
            .filter { Modifier.isStatic(it.modifiers) && !Modifier.isFinal(it.modifiers) && it.type == Boolean::class.javaPrimitiveType }
            .forEach { it.isAccessible = true; it.setBoolean(null, false) }
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        AppTest.online()
    }

    /**
     * Frames only as the clock moves, for tests that show the Compose screens: the loader's spinner
     * and the expired screen's pulsing button animate for ever, and a looper that ran every frame
     * would never be idle (an activity that finishes stays attached under Robolectric).
     */
    fun framesOnlyAsTheClockMoves() = ShadowChoreographer.setPaused(true)

    /**
     * Runs the main looper and the queued sync work until the app starts an activity of [type];
     * the activities started on the way are passed over. Null after twenty seconds.
     */
    fun started(type: Class<out Activity>): Intent? {
        // 200 rounds with a 100 ms sleep each: about twenty seconds.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            // Sync work runs only when a test WorkManager exists, as runQueuedWork needs its
            // driver.
            if (WorkManagerTestInitHelper.getTestDriver(app) != null) AppTest.runQueuedWork()
            // Drains every start seen so far. Intents ahead of the wanted one are consumed and
            // lost, and the match is by exact class name, so a subclass of type doesn't count.
            while (true) {
                val intent = shadowOf(app).nextStartedActivity ?: break
                // Returning mid-drain leaves any later starts queued for the next call.
                if (intent.component?.className == type.name) return intent
            }
            Thread.sleep(100)
        }
        return null
    }

    /** The answer the e-mail check's page gives through its script bridge: "" is no suggestion. */
    fun mailCheckAnswers(signUp: SignUp, suggestion: String) {
        // The check's page (assets/mail-check.html) is not in the tree and WebView runs no script here.
        val field = SignUp::class.java.getDeclaredField("mMailCheck").apply { isAccessible = true }
        (field.get(signUp) as MailCheck).returnResult(suggestion)
    }

    /** Taps the link part of a text view, as LinkMovementMethod does on a touch. */
    fun tapLink(view: TextView) {
        // The cast fails on plain text, and single() fails on zero or several ClickableSpans, so
        // the view must hold exactly one link.
        val text = view.text as Spanned
        // onClick is called directly; no touch event or movement method takes part.
        text.getSpans(0, text.length, ClickableSpan::class.java).single().onClick(view)
    }

    /** Taps the first clickable Compose node of the activity whose subtree shows [text] (any, if null). */
    fun tapCompose(activity: Activity, text: String? = null) {
        // With frames paused, moving the clock 500 ms gives Compose frames to compose and lay out
        // before the tree is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        // Clickable nodes come in tree order, each parent before its children. A node matches when
        // any text in its subtree contains text; first() fails the test when none does.
        val node = composeRoots(activity.window.decorView).flatMap { clickable(it) }
            .first { text == null || texts(it).any { t -> t.contains(text) } }
        // The action's Boolean result is ignored; the !! fails when the node has the OnClick
        // property but no action.
        node.config[SemanticsActions.OnClick].action!!.invoke()
        // Idles afterwards, so whatever the click posts runs before the test goes on.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** All texts the activity's Compose content shows. */
    fun composeTexts(activity: Activity): List<String> {
        // The same 500 ms of frames as tapCompose, so freshly shown content has been composed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        return composeRoots(activity.window.decorView).flatMap { texts(it) }
    }

    /**
     * The unmerged tree keeps each clickable node apart from its children, so a button's own
     * OnClick is found and its label is still reached through the children.
     */
    private fun composeRoots(view: View): List<SemanticsNode> = when (view) {
        is ViewRootForTest -> listOf(view.semanticsOwner.unmergedRootSemanticsNode)
        is ViewGroup -> (0 until view.childCount).flatMap { composeRoots(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Pre-order: a node comes before its clickable descendants.
     */
    private fun clickable(node: SemanticsNode): List<SemanticsNode> =
        (if (node.config.getOrNull(SemanticsActions.OnClick) != null) listOf(node) else emptyList()) +
            node.children.flatMap { clickable(it) }

    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(androidx.compose.ui.semantics.SemanticsProperties.Text).orEmpty().map { it.text } +
            node.children.flatMap { texts(it) }

    /** A call of the account holder's own, outside the app (as the web settings page makes it). */
    fun post(server: LocalServer, path: String, body: String, token: String? = null): String {
        // Unlike AppTest.serverSend, the token is optional and the answer comes back as raw text,
        // for calls made before anyone signs in on the device.
        val connection = URL(server.baseUrl() + path).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        token?.let { connection.setRequestProperty("Authorization", "Bearer $it") }
        connection.outputStream.use { it.write(body.toByteArray()) }
        // Decoded as UTF-8. An error status throws when the stream is read.
        return connection.inputStream.use { it.readBytes().decodeToString() }
    }

    /** Ann's family adds Bob with his e-mail on the server (as the family settings do); the server makes his invitation. */
    fun inviteBob(server: LocalServer): Pair<String, String> {
        // The server makes the account, and the auth call then gets a token the way an outside
        // client would, since nobody is signed in on the device.
        val accountId = server.createAccount("ann@example.com", "secret1", "The Smiths")
        val auth = JSONObject(post(server, "api/ext/1707/auth/",
            JSONObject().put("username", "ann@example.com").put("password", "secret1").toString()))
        // Adding the member uses that token; the accountPersonId in the answer is the invited
        // member's id.
        val bob = JSONObject(post(server, "api/ext/2004/$accountId/account/person/",
            JSONObject().put("name", "Bob").put("email", "bob@example.com").put("colorIndex", 2).toString(),
            auth.getString("accessToken")))
        // The account id comes first and the member's id second, the order magicLink takes them
        // in.
        return accountId to bob.getString("accountPersonId")
    }

    /** The link of Bob's invitation mail: an AppsFlyer OneLink whose query carries the sign-in. */
    fun magicLink(accountId: String, personId: String, token: String): Uri =
        Uri.parse("https://cozi.onelink.me/Ab1c?deep_link_value=openapp/signin&deep_link_sub1=$accountId&deep_link_sub2=$personId&deep_link_sub3=$token")

    /**
     * Taps [link] in a mail app, on a cold start or while the app shows its sign-up screen: Android
     * starts the manifest's activity for it in a new task. The intent of the loader it starts.
     */
    fun openLink(link: Uri, whileRunning: Boolean = true): Intent? {
        // Brings the app to its sign-up screen first; the launcher's loader sends a device with no
        // account there.
        if (whileRunning) {
            AppTest.launch<LoadingActivity>(AppTest.launcher())
            AppTest.launch<SignUp>(started(SignUp::class.java)!!)
        }
        // NEW_TASK is the flag a start from another app carries.
        AppTest.launch<LoadingActivity>(AppTest.link(link.toString()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        // started passes over anything ahead of the next loader start, so the intent returned is
        // the loader that the link's activity started.
        return started(LoadingActivity::class.java)
    }
}
