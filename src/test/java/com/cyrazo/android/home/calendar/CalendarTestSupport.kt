/*
 * Gives the calendar, Today and birthday tests a signed-in app against the local server, and ways
 * to read and drive what the windows show. start() must run first, since authToken() and every
 * screen read assume a signed-in app. The readers walk a view tree depth-first: a classic TextView
 * gives its text, and a Compose root is read through its unmerged semantics tree. windows() lists
 * every window's root view by reflection, so sheets and dialogs can be searched as well as the
 * activity. pickStart() drives the from/to dialog in a fixed order (date, time, all day, Done),
 * and views() flattens the dialog so a calendar cell can be found by its description.
 */
package com.cyrazo.android.home.calendar

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.TimePicker
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.lifecycle.ViewModelProvider
import com.cyrazo.android.AppTest
import com.cyrazo.android.R
import com.cyrazo.android.data.CalendarProvider
import com.cyrazo.android.data.ClientStatusProvider
import com.cyrazo.android.data.CobrandProvider
import com.cyrazo.android.data.DeviceNotificationSettingsProvider
import com.cyrazo.android.data.HouseholdProvider
import com.cyrazo.android.data.PendingRemindersProvider
import com.cyrazo.android.data.TimeOneBotProvider
import com.cyrazo.android.newProcess
import com.cyrazo.android.signInNewProcess
import com.cyrazo.android.util.ActivityUtils
import localserver.LocalServer
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Date

/** What the calendar and Today tests share: a fresh process signed in against the server replacement, and reading screens. */
object CalendarTestSupport {
    /** Starts the server, a test WorkManager and signs in, in a process without an earlier test's data-layer singletons. */
    fun start(): Pair<LocalServer, String> {
        // The listed classes are reset before the new process is built, so the providers and the
        // view-model factory are created afresh for this test's application.
        AppTest.newProcess(
            CalendarProvider::class.java, ClientStatusProvider::class.java, CobrandProvider::class.java, DeviceNotificationSettingsProvider::class.java,
            HouseholdProvider::class.java, PendingRemindersProvider::class.java, TimeOneBotProvider::class.java,
            // the view-model factory keeps the application it was first asked for (an earlier test's: the
            // three-day view's model would read that application's calendar data)
            ViewModelProvider.AndroidViewModelFactory::class.java,
        )
        // The server must be running before signing in, because the sign-in talks to it.
        val server = AppTest.start()
        // The second value is what the birthday tests use as the account id in server paths.
        return server to AppTest.signInNewProcess(server, online = true, notificationsRecorded = true)
    }

    /**
     * Throws when no credentials are stored, so it holds only after start() has signed in.
     */
    fun authToken(): String = ActivityUtils.ACCOUNT_FACADE.getCredentials(AppTest.app)!!.authToken

    /** The texts the activity's window shows: its TextViews and its Compose text nodes. */
    fun texts(activity: Activity): List<String> = texts(activity.window.decorView)

    /**
     * A view that is not VISIBLE hides its whole subtree, so nothing under it is read.
     */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        // This is tested before ViewGroup so that a Compose root is read through its semantics
        // rather than through its child views.
        view is ViewRootForTest -> texts(view.semanticsOwner.unmergedRootSemanticsNode)
        // A TextView with blank text adds nothing, so empty labels don't appear in the list.
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Collects a node's Text entries and its EditableText (a text field's content), then its
     * children's, in pre-order.
     */
    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            node.config.getOrNull(SemanticsProperties.EditableText).let { if (it == null) emptyList() else listOf(it.text) } +
            node.children.flatMap { texts(it) }

    /** The screen's page starts below its action bar (not under it). */
    fun contentBelowActionBar(activity: Activity): Boolean {
        // Gives the y of a view's top in window coordinates.
        val top = { v: View -> IntArray(2).also { v.getLocationInWindow(it) }[1] }
        val bar = activity.window.decorView.findViewById<View>(androidx.appcompat.R.id.action_bar_container)!!
        // A zero-height bar fails the check, so a missing or collapsed bar can't pass trivially;
        // with the bar at top 0 and height 56, the page must start at y 56 or lower.
        return bar.height > 0 && top(activity.findViewById(R.id.page_layout)!!) >= top(bar) + bar.height
    }

    /** The root views of every window shown (activities, dialogs, bottom sheets, popups). */
    fun windows(): List<View> {
        // Reads the window manager's private list of root views, which holds one entry per window
        // added.
        val global = Class.forName("android.view.WindowManagerGlobal")
        val instance = global.getMethod("getInstance").invoke(null)
        val views = global.getDeclaredField("mViews").apply { isAccessible = true }.get(instance)
        // toList() copies the list, so windows added or removed later don't change what the caller
        // holds.
        @Suppress("UNCHECKED_CAST")
        return (views as List<View>).toList()
    }

    /** The texts of every window shown. */
    fun windowTexts(): List<String> = windows().flatMap { texts(it) }

    /** Every Compose semantics node of the activity's windows (unmerged). */
    fun nodes(activity: Activity): List<SemanticsNode> = nodes(activity.window.decorView)

    /**
     * Unlike texts(), visibility is not checked here, so nodes of hidden Compose roots are
     * returned too.
     */
    fun nodes(view: View): List<SemanticsNode> {
        fun all(v: View): List<SemanticsNode> = when (v) {
            is ViewRootForTest -> listOf(v.semanticsOwner.unmergedRootSemanticsNode)
            is ViewGroup -> (0 until v.childCount).flatMap { all(v.getChildAt(it)) }
            else -> emptyList()
        }
        // Pre-order: each node comes before its descendants.
        fun flat(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { flat(it) }
        return all(view).flatMap { flat(it) }
    }

    /**
     * In the edit screen's from/to dialog: picks [day] in its calendar (paging a month on when the day is
     * in the next), then the start time in its time picker, and all day when asked; then Done.
     */
    fun pickStart(edit: Activity, day: Date, hour: Int, minute: Int, allDay: Boolean = false) {
        // Opens the dialog; ShadowDialog then returns it as the latest one shown.
        edit.findViewById<View>(R.id.from_to_display)!!.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.from_date_button)!!.performClick()
        // A cell is found by its description ending in the day as weekday, day of month and month
        // name, comma-separated; if the current month has no such cell, the right arrow pages one
        // month on and the cell must be there, otherwise !! throws.
        val cell = { views(dialog.window!!.decorView).firstOrNull { it.contentDescription?.endsWith(SimpleDateFormat("EEEE,d,MMMM").format(day)) == true } }
        (cell() ?: dialog.findViewById<View>(R.id.right_arrow_btn)!!.performClick().let { cell()!! }).performClick()
        // The time picker is the picker layout's first child, and its hour and minute are set
        // directly, with no touch.
        dialog.findViewById<View>(R.id.from_time_button)!!.performClick()
        (dialog.findViewById<ViewGroup>(R.id.picker)!!.getChildAt(0) as TimePicker).let { it.hour = hour; it.minute = minute }
        // All day is clicked after the time is set, then Done closes the dialog.
        if (allDay) dialog.findViewById<View>(R.id.all_day)!!.performClick()
        dialog.findViewById<View>(R.id.done)!!.performClick()
    }

    /**
     * Pre-order: the view itself, then each child's subtree in child order.
     */
    fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()
}
