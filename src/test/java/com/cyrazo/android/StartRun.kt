/*
 * Walks the app from its launcher intent the way a person would meet it. Each started activity is
 * launched with Robolectric, the sign-up form is filled when it appears, and the next start is
 * awaited while queued sync work runs. Every screen's visible texts are printed, and its decor
 * view is drawn to a PNG with native graphics so the drawing has pixels. The walk ends after eight
 * screens, when nothing starts within about ten seconds, or when the app sends an intent with no
 * component, which is printed.
 */
package com.cyrazo.android

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.cyrazo.android.activity.SignUp
import com.cyrazo.android.util.MailCheck
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.File

/**
 * The README's start command (not part of `mvn test`): starts the server replacement, launches
 * the app's launcher (its manifest's MAIN/LAUNCHER activity, the launcher's LoadingActivity) under
 * Robolectric, follows each activity it starts, and for every screen saves a PNG to target/start/
 * and prints the texts it shows.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@org.robolectric.annotation.Config(shadows = [com.cyrazo.android.purchase.PlayBilling.ShadowBuilder::class])
class StartRun {
    /**
     * Made once per test instance; PNGs with the same names from earlier runs are overwritten.
     */
    private val out = File("target/start").apply { mkdirs() }

    @Test
    fun start() {
        val server = AppTest.start()
        // WorkManager's own network tracking gets no callbacks from Robolectric's connectivity
        // service, so the sync requests run as the test driver lets them (as a network would).
        AppTest.testWorkManager()
        // Granted ahead of time, so the app's permission check finds notifications already
        // allowed.
        shadowOf(AppTest.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        AppTest.online()
        println("server replacement at ${server.baseUrl()}")
        var intent: Intent? = AppTest.launcher()
        var screen = 0
        // A null component also ends the walk, because an implicit intent aimed at another app
        // can't be launched here.
        while (intent?.component != null && screen < 8) {
            val activity = AppTest.launch<Activity>(intent)
            screen++
            if (activity is SignUp) signUp(activity)
            intent = nextStarted()
            // Shown after the wait, so the screen is captured once the looper and the sync work
            // have run. Screen 1 is the launcher's activity.
            show(screen, activity)
        }
        intent?.let { println("== then the app sends $it") }
        server.stop()
    }

    /** Fills the sign-up form, taps its button and gives the e-mail check's answer (no suggestion). */
    private fun signUp(activity: SignUp) {
        activity.findViewById<EditText>(R.id.edit_first_name)!!.setText("Ann")
        activity.findViewById<EditText>(R.id.edit_email)!!.setText("ann@example.com")
        activity.findViewById<EditText>(R.id.edit_password)!!.setText("secret1")
        activity.findViewById<View>(R.id.btn_signup)!!.performClick()
        // The check's page (assets/mail-check.html) is not in the tree and WebView runs no script here.
        val mailCheck = SignUp::class.java.getDeclaredField("mMailCheck").apply { isAccessible = true }
        (mailCheck.get(activity) as MailCheck).returnResult("")
    }

    /** Runs the main looper and the queued sync work until the app starts its next activity, for up to ten seconds. */
    private fun nextStarted(): Intent? {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            // Unlike AppTest.nextStarted, this runs the sync work every round, since screens wait
            // on server answers that are queued as work.
            AppTest.runQueuedWork()
            shadowOf(AppTest.app).nextStartedActivity?.let { return it }
            Thread.sleep(100)
        }
        return null
    }

    private fun show(screen: Int, activity: Activity) {
        val root = activity.window.decorView
        // Screen 3 showing LoadingActivity gives "03-LoadingActivity"; the zero padding keeps the
        // files in order.
        val name = "%02d-%s".format(screen, activity.javaClass.simpleName)
        println("== $name")
        texts(root).forEach { println("   $it") }
        // A view that hasn't been laid out has zero size, and no bitmap can be made with zero
        // width or height, so such screens only print their texts.
        if (root.width > 0 && root.height > 0) {
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            // The quality 100 has no effect, since PNG is lossless.
            File(out, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }

    private fun texts(view: View): List<String> = when {
        // An invisible view hides its whole subtree, so its children are never read.
        view.visibility != View.VISIBLE -> emptyList()
        // Compose content holds no TextViews, so it is read through the merged semantics tree.
        view is ViewRootForTest -> texts(view.semanticsOwner.rootSemanticsNode)
        // EditText is a TextView, so typed field values are listed too; blank texts are dropped.
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap { texts(it) }
}
