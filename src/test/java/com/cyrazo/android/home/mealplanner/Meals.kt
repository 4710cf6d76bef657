/*
 * Helpers for the Compose meal screens. framesFollowTheClock runs when each test's process starts.
 * It pauses frames, re-posts Compose's pending dispatch and records every created activity in
 * screens; endScreens disposes those screens and clears the list after the test. waitFor is the
 * polling loop under everything else. tap and type first find semantics nodes by label through
 * nodes and labels, then wait for their bounds to settle, then fire semantics actions or real
 * touch events. page and recipePage serve a recipe page on loopback, and MealsProcess wires all of
 * this into JUnit.
 */
package com.cyrazo.android.home.mealplanner

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.compose.ui.platform.AbstractComposeView
import androidx.compose.ui.platform.AndroidUiDispatcher
import android.view.Choreographer
import kotlin.coroutines.ContinuationInterceptor
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.InputDevice
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.work.testing.WorkManagerTestInitHelper
import com.cyrazo.android.AppTest
import com.cyrazo.android.runQueuedWork
import com.cyrazo.android.startNewProcess
import com.devcycle.sdk.android.api.DevCycleClient
import com.fasterxml.jackson.databind.JsonNode
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.time.Duration
import java.time.LocalDate
import org.junit.rules.TestRule
import org.junit.runner.Description
import org.junit.runners.model.Statement
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer

/**
 * What the meal and recipe tests share: the Compose nodes of a screen (found by their text or
 * description, tapped and typed into through their semantics actions, as a user's touch does),
 * a web page served on loopback for the recipe scraper, and what the signed-in account's other
 * device sends to the server.
 */
internal object Meals {

    /**
     * Compose screens draw a frame only when the looper's clock moves on: an endless animation
     * (a loading spinner) then can't keep the looper busy forever, as it does when frames follow
     * each other at once.
     */
    fun framesFollowTheClock() {
        // With the choreographer paused, frame callbacks run only when the main looper's clock is
        // advanced, as idleFor does.
        ShadowChoreographer.setPaused(true)
        // The re-post must happen after the pause, so it lands on this test's choreographer and
        // handler.
        rearmComposeFrames()
        screens.clear()
        // Each activity is recorded on creation, so endScreens can find its Compose views later.
        AppTest.app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) { screens += activity }
            override fun onActivityStarted(activity: Activity) = Unit
            override fun onActivityResumed(activity: Activity) = Unit
            override fun onActivityPaused(activity: Activity) = Unit
            override fun onActivityStopped(activity: Activity) = Unit
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) = Unit
            override fun onActivityDestroyed(activity: Activity) = Unit
        })
    }

    /**
     * Filled by the lifecycle callback and emptied both when frames are set up and in endScreens.
     */
    private val screens = mutableListOf<Activity>()

    /**
     * Compose's main dispatcher is one for the whole process, while Robolectric starts each test
     * with an empty looper and choreographer: a frame or dispatch it had asked for in an earlier
     * test is gone with them, and it would wait for it forever. Asks for it again.
     */
    private fun rearmComposeFrames() {
        // AndroidUiDispatcher's state is read from its private fields by reflection. Under its own
        // lock, the one dispatch callback is posted again: as a frame callback if a frame dispatch
        // was pending, and to its handler if a trampoline dispatch was. With both flags false,
        // nothing is posted.
        val main = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
        fun field(name: String) = AndroidUiDispatcher::class.java.getDeclaredField(name).apply { isAccessible = true }
        val callback = field("dispatchCallback").get(main)
        synchronized(field("lock").get(main)!!) {
            if (field("scheduledFrameDispatch").getBoolean(main)) main.choreographer.postFrameCallback(callback as Choreographer.FrameCallback)
            if (field("scheduledTrampolineDispatch").getBoolean(main)) (field("handler").get(main) as android.os.Handler).post(callback as Runnable)
        }
    }

    /**
     * Ends the Compose screens of the test (as leaving them does), then lets their last frames run:
     * Compose's main dispatcher is one for the whole process, and a frame it waits for must not be
     * dropped with this test's looper.
     */
    fun endScreens() {
        // Every AbstractComposeView in each recorded window is disposed.
        screens.forEach { screen -> views(screen.window.decorView).filterIsInstance<AbstractComposeView>().forEach { it.disposeComposition() } }
        screens.clear()
        // Ten steps of 50 ms advance the looper 500 ms, so the frames left after disposal run now.
        repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) }
    }

    /** The next activity the app starts, running the queued work it waits for. */
    fun started(): Intent {
        var intent: Intent? = null
        // nextStartedActivity removes the intent it returns. The loop keeps the first non-null
        // one, and the test fails if none comes within waitFor's rounds.
        waitFor("an activity started") { intent = shadowOf(AppTest.app).nextStartedActivity; intent != null }
        return intent!!
    }

    /** Runs the main looper with its clock (Compose frames, coroutine delays) until [condition] holds. */
    fun waitFor(what: String, activity: Activity? = null, condition: () -> Boolean) {
        // Each of up to 300 rounds does four things. It advances the looper 20 ms and runs queued
        // WorkManager work once the test driver exists. It then checks the condition and sleeps 30
        // ms of real time for background threads. That gives at most 6 s of looper time, and the
        // failure lists what the screen shows.
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            if (WorkManagerTestInitHelper.getTestDriver(AppTest.app) != null) AppTest.runQueuedWork()
            if (condition()) return
            Thread.sleep(30)
        }
        throw AssertionError("$what: not in time" + (activity?.let { "; the screen shows ${texts(it)}" } ?: ""))
    }

    /**
     * Depth-first, root first, listing the view and all its descendants.
     */
    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())

    /**
     * Depth-first over unmerged semantics nodes, the node before its children.
     */
    private fun nodes(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { nodes(it) }

    /**
     * The screen's nodes as laid out now: a change inside a Compose screen (a bar growing in) is
     * laid out in the window's next drawing pass, which Robolectric's windows don't run; this
     * lays out what waits for it, as that pass would, before the nodes are read.
     */
    fun nodes(activity: Activity): List<SemanticsNode> =
        views(activity.window.decorView).filterIsInstance<ViewRootForTest>()
            .onEach { it.measureAndLayoutForTest() }
            .flatMap { nodes(it.semanticsOwner.unmergedRootSemanticsNode) }

    /**
     * A node's labels are its Text values, its editable text and its content descriptions, in that
     * order. Blank ones are dropped in texts.
     */
    private fun labels(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text) +
            node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty()

    fun texts(activity: Activity): List<String> = nodes(activity).flatMap { labels(it) }.filter { it.isNotBlank() }

    /**
     * Matches only a whole label, not part of one.
     */
    fun shows(activity: Activity, text: String) = texts(activity).contains(text)

    /**
     * Among the nodes carrying the label, the last one in tree order with a positive width wins.
     * If none has width, the last match is taken. A missing label fails with the screen's texts.
     */
    private fun node(activity: Activity, label: String): SemanticsNode =
        nodes(activity).filter { label in labels(it) }.let { found -> found.lastOrNull { it.boundsInRoot.width > 0f } ?: found.lastOrNull() }
            ?: throw AssertionError("no \"$label\" on the screen: ${texts(activity)}")

    /** The node or the row or button right around it (not a far container) that [has] the action. */
    private fun withAction(node: SemanticsNode, levels: Int = 3, has: (SemanticsNode) -> Boolean): SemanticsNode? {
        // Tests the node itself first, then each parent. With levels 3, that covers the node, its
        // parent and its grandparent. It returns null if none matches or the root is passed.
        var at: SemanticsNode? = node
        repeat(levels) {
            if (at == null || has(at!!)) return at
            at = at!!.parent
        }
        return null
    }

    /**
     * Taps the node showing [label]: through the click action of it or the row holding it, or,
     * for a button that hides its parts behind one description, by a touch on its middle.
     */
    fun tap(activity: Activity, label: String) {
        waitFor("\"$label\" shown", activity) { shows(activity, label) }
        // a screen sliding in or a bar rising is touched once it stands still
        var bounds = nodes(activity).filter { label in labels(it) }.map { it.boundsInRoot }
        // Reads the label's bounds every 100 ms, up to 20 times, and stops once two reads agree.
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            val now = nodes(activity).filter { label in labels(it) }.map { it.boundsInRoot }
            if (now == bounds) return@repeat
            bounds = now
        }
        val found = nodes(activity).filter { label in labels(it) }
        // The first match whose own node or a near ancestor has a click action gets the click.
        val clickable = found.firstNotNullOfOrNull { node -> withAction(node) { it.config.getOrNull(SemanticsActions.OnClick) != null } }
        if (clickable != null) {
            clickable.config[SemanticsActions.OnClick].action!!.invoke()
        } else {
            // a touch lands on what the screen draws: while the planner loads, its loading overlay
            // takes the whole width and the screen's own views have none
            waitFor("\"$label\" on the screen", activity) { nodes(activity).any { label in labels(it) && !it.boundsInRoot.isEmpty } }
            // The largest matching node is touched. The touch goes to the Compose view whose
            // semantics tree holds that node's id, at the node's centre in that root's
            // coordinates.
            val node = nodes(activity).filter { label in labels(it) }.maxBy { it.boundsInRoot.width * it.boundsInRoot.height }
            val root = views(activity.window.decorView).filterIsInstance<ViewRootForTest>()
                .first { root -> nodes(root.semanticsOwner.unmergedRootSemanticsNode).any { it.id == node.id } }.view
            val center = node.boundsInRoot.center
            val finger = MotionEvent.PointerProperties().apply { id = 0; toolType = MotionEvent.TOOL_TYPE_FINGER }
            val at = MotionEvent.PointerCoords().apply { x = center.x; y = center.y; pressure = 1f; size = 1f }
            val time = SystemClock.uptimeMillis()
            for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
                // A down and an up at the same point, 50 ms apart, from one finger on a
                // touchscreen. The looper runs 20 ms after each event.
                val event = MotionEvent.obtain(time, time + if (action == MotionEvent.ACTION_UP) 50 else 0, action, 1,
                    arrayOf(finger), arrayOf(at), 0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0)
                root.dispatchTouchEvent(event)
                event.recycle()
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            }
        }
        // Lets the tap's effects run before the next step reads the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    }

    /** Types [text] into the input that shows [hint] (its placeholder or its label). */
    fun type(activity: Activity, hint: String, text: String) {
        waitFor("input \"$hint\" shown", activity) { shows(activity, hint) }
        // The input can sit several levels above its hint's node, hence the deeper search for a
        // SetText action.
        val target = withAction(node(activity, hint), levels = 8) { it.config.getOrNull(SemanticsActions.SetText) != null }
            ?: throw AssertionError("no input at \"$hint\"")
        // Setting the text replaces the field's content rather than appending to it.
        target.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(text))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    }

    /** Serves [html] at /recipe on a loopback web server of its own; returns the page's address and the server. */
    fun page(html: String): Pair<String, HttpServer> {
        // Port 0 lets the system pick a free port. Every request to /recipe gets status 200, the
        // exact byte length and the page as UTF-8.
        val site = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0)
        site.createContext("/recipe") { exchange ->
            val bytes = html.toByteArray()
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        site.start()
        return "http://127.0.0.1:${site.address.port}/recipe" to site
    }

    /** A recipe page with its schema.org Recipe markup, as recipe sites publish it. */
    fun recipePage(name: String, vararg ingredients: String) = """<html><head><script type="application/ld+json">
        {"@context":"https://schema.org","@type":"Recipe","name":"$name","recipeYield":"4 servings",
         "recipeIngredient":[${ingredients.joinToString(",") { "\"$it\"" }}],
         "recipeInstructions":[{"@type":"HowToStep","text":"Cook it."}]}
        </script></head><body>$name</body></html>"""
}

/**
 * A meals test's process (`@get:Rule`): a new one (no recipe box, lists or cache of an earlier test's
 * application) with the server replacement, its frames following the clock, online; after each test
 * its screens end, the flags served and the recipe [sites] go, and the server stops.
 */
class MealsProcess : TestRule {
    /**
     * Runs when the rule is built, that is, with the test instance. The process starts first, then
     * frames are tied to the clock, then the app goes online.
     */
    val server = AppTest.startNewProcess().also {
        Meals.framesFollowTheClock()
        AppTest.online()
    }
    /**
     * Tests add the recipe page servers they start, and the rule stops each one after the test.
     */
    val sites = mutableListOf<HttpServer>()

    /** The meals the server holds for the account this month. */
    fun dinners(accountId: String): List<JsonNode> {
        // monthValue runs from 1 to 12, so a day in March asks for …/calendar/<year>/3. Only items
        // of type meal are kept.
        val day = LocalDate.now()
        return AppTest.serverGet(server, "api/ext/2004/$accountId/calendar/${day.year}/${day.monthValue}")
            .path("items").filter { it.path("itemType").asText() == "meal" }
    }

    override fun apply(base: Statement, description: Description) = object : Statement() {
        override fun evaluate() {
            // finally runs the teardown even when the test fails. Screens end before the flags are
            // cleared, and the sites and the server stop last.
            try {
                base.evaluate()
            } finally {
                Meals.endScreens()
                DevCycleClient.served.clear()
                sites.forEach { it.stop(0) }
                server.stop()
            }
        }
    }
}
