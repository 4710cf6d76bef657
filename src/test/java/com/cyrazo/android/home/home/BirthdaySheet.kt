/*
 * Finds and drives the birthday screens through Compose semantics across every window, and reads
 * the birthdays back from the server. nodes() lays each Compose root out before reading, so nodes
 * match what the next frame would draw. click() uses a node's click action and picks the innermost
 * match. tap() sends a real down/up touch to the centre of the last matching node. Both then run
 * frames() so the result is drawn before the next query.
 */
package com.cyrazo.android.home.home

import android.app.Activity
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.cyrazo.android.AppTest
import com.cyrazo.android.R
import com.cyrazo.android.home.calendar.CalendarTestSupport
import com.cyrazo.android.home.mealplanner.Meals
import localserver.LocalServer
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * What the birthday tests share: the Compose nodes of every window (the birthdays sheet and its
 * dialogs are windows of their own), laid out as the windows' next drawing pass would, clicked
 * through their click action or touched in the middle, and the birthdays the server holds.
 */
internal object BirthdaySheet {
    /**
     * Returns the server's response as one string; callers check names as substrings of it.
     */
    fun birthdays(server: LocalServer, accountId: String) =
        AppTest.serverGet(server, "api/ext/2406/$accountId/calendar/birthdays").toString()

    /** Lets the screens draw the frames of what was just done (frames follow the looper's clock). */
    fun frames() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))

    /**
     * Finds the Compose roots in a view tree; a root's own children are not searched further.
     */
    private fun roots(view: View): List<ViewRootForTest> = when (view) {
        is ViewRootForTest -> listOf(view)
        is ViewGroup -> (0 until view.childCount).flatMap { roots(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun flat(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { flat(it) }

    /** The Compose nodes of [activity]'s window, or of every window, each with the root it is in. */
    private fun nodes(activity: Activity? = null): List<Pair<ViewRootForTest, SemanticsNode>> =
        (activity?.let { listOf(it.window.decorView) } ?: CalendarTestSupport.windows())
            .flatMap { roots(it) }
            .onEach { it.measureAndLayoutForTest() }
            .flatMap { root -> flat(root.semanticsOwner.unmergedRootSemanticsNode).map { root to it } }

    /**
     * Joins several Text entries with ", ", so a node holding two texts only matches a string
     * holding both.
     */
    private fun texts(node: SemanticsNode) = node.config.getOrNull(SemanticsProperties.Text).orEmpty().joinToString { it.text }

    /**
     * Matches a whole description entry, not part of one: "Edit" does not match "Edit birthday".
     */
    private fun described(node: SemanticsNode, description: String) =
        node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().contains(description)

    /** Whether a window shows [text] (as a text or a button's description). */
    fun shows(text: String) = nodes().any { (_, node) -> texts(node) == text || described(node, text) }

    /** Clicks the innermost node with a click action holding [text]. */
    fun click(text: String) {
        // A target is a clickable node with the text anywhere in its subtree, so a row and the
        // button inside it can both match.
        fun targets() = nodes().map { it.second }
            .filter { SemanticsActions.OnClick in it.config && flat(it).any { n -> texts(n) == text } }
        Meals.waitFor("\"$text\" shown") { targets().isNotEmpty() }
        // The node with the smallest subtree is the innermost: a button inside a clickable row
        // wins over the row.
        targets().minBy { flat(it).size }.config[SemanticsActions.OnClick].action!!.invoke()
        frames()
    }

    /**
     * Opens the detail of the birthday of [name] from the sheet's list, and waits until it has
     * taken the list's place (until then both are drawn, and a touch on the detail is lost).
     */
    fun openDetail(name: String) {
        click(name)
        // The detail counts as shown only once the list's label is gone, so a tap no longer lands
        // on the list drawn under it.
        val list = AppTest.app.getString(R.string.set_birthdays_view)
        val edit = AppTest.app.getString(R.string.button_edit)
        Meals.waitFor("the detail of $name shown") { shows(edit) && !shows(list) }
    }

    /** Touches the middle of the node described as [description] (the app's buttons keep only their description), in the topmost window showing it. */
    fun tap(description: String, activity: Activity? = null) {
        fun found() = nodes(activity).filter { (_, node) -> described(node, description) }
        Meals.waitFor("\"$description\" shown", activity) { found().isNotEmpty() }
        // The last match is taken as the topmost window, because later windows come later in the
        // window list.
        val (root, node) = found().last()
        // Bounds are in the root's window coordinates, so the events go to that window's root
        // view.
        val bounds = node.boundsInWindow
        val x = (bounds.left + bounds.right) / 2
        val y = (bounds.top + bounds.bottom) / 2
        val time = SystemClock.uptimeMillis()
        // Both events share the same down time, with the up 50 ms later, which makes a short tap
        // rather than a long press.
        root.view.rootView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        root.view.rootView.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
        frames()
    }
}
