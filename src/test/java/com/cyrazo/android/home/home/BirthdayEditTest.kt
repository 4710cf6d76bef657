package com.cyrazo.android.home.home

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.cyrazo.android.AppTest
import com.cyrazo.android.CoziApplication
import com.cyrazo.android.R
import com.cyrazo.android.home.calendar.CalendarTestSupport
import com.cyrazo.android.home.home.birthday.edit.EditBirthdayActivity
import com.cyrazo.android.home.mealplanner.Meals
import localserver.LocalServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Job 17: a birthday added through the sheet's edit screen is stored on the server. */
@RunWith(RobolectricTestRunner::class)
class BirthdayEditTest {
    private lateinit var server: LocalServer
    private lateinit var accountId: String

    @Before
    fun start() {
        CalendarTestSupport.start().let { server = it.first; accountId = it.second }
        Meals.framesFollowTheClock()
    }

    @After
    fun stop() {
        Meals.endScreens()
        server.stop()
    }

    /** The sheet's add opens the edit screen; the name typed under "Who" is saved as a birthday on the server. */
    @Test
    fun birthdayAddedThroughTheEditScreenIsStored() {
        val today = AppTest.launch<TodayActivity>(CoziApplication.getBirthdaysIntent(AppTest.app))
        val add = today.getString(R.string.label_add_birthday_empty_state_button)
        Meals.waitFor("the sheet's add") { CalendarTestSupport.windowTexts().contains(add) }
        click(add)
        val editIntent = AppTest.nextStarted()!!
        assertEquals(EditBirthdayActivity::class.java.name, editIntent.component!!.className)
        val edit = AppTest.launch<EditBirthdayActivity>(editIntent)
        click(edit.getString(R.string.label_attendees))
        // The name field is the only one once the picker has come in over the form (its notes field).
        Meals.waitFor("the picker's name field", edit) { CalendarTestSupport.nodes(edit).count { SemanticsActions.SetText in it.config } == 1 }
        val name = CalendarTestSupport.nodes(edit).first { SemanticsActions.SetText in it.config }
        name.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString("Uncle Bob"))
        frames()
        tap(edit, edit.getString(R.string.back))
        Meals.waitFor("the picker closed", edit) { edit.getString(R.string.label_whose_birthday) !in Meals.texts(edit) }
        tap(edit, edit.getString(R.string.button_save))
        Meals.waitFor("the birthday stored", edit) { "Uncle Bob" in birthdays() }
        Meals.waitFor("the edit screen closed") { edit.isFinishing }
        assertTrue(shadowOf(edit).resultIntent.getBooleanExtra(EditBirthdayActivity.EXTRA_BIRTHDAY_CREATED, false))
    }

    /** Lets the screens draw the frames of what was just done (frames follow the looper's clock). */
    private fun frames() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))

    private fun birthdays() = AppTest.serverGet(server, "api/ext/2406/$accountId/calendar/birthdays").toString()

    private fun texts(node: SemanticsNode) = node.config.getOrNull(SemanticsProperties.Text).orEmpty().joinToString { it.text }

    /** Clicks the innermost node with a click action holding [text]. */
    private fun click(text: String) {
        fun flat(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { flat(it) }
        fun targets() = CalendarTestSupport.windows().flatMap { CalendarTestSupport.nodes(it) }
            .filter { SemanticsActions.OnClick in it.config && flat(it).any { n -> texts(n) == text } }
        Meals.waitFor("\"$text\" shown") { targets().isNotEmpty() }
        val target = targets().minBy { flat(it).size }
        target.config[SemanticsActions.OnClick].action!!.invoke()
        frames()
    }

    /** Touches the middle of the node described as [description] (the app's buttons keep only their description). */
    private fun tap(activity: android.app.Activity, description: String) {
        val root = activity.window.decorView
        fun described() = CalendarTestSupport.nodes(activity).filter {
            it.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().contains(description)
        }
        Meals.waitFor("\"$description\" shown", activity) { described().isNotEmpty() }
        val node = described().first()
        val bounds = node.boundsInWindow
        val x = (bounds.left + bounds.right) / 2
        val y = (bounds.top + bounds.bottom) / 2
        val time = SystemClock.uptimeMillis()
        root.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        root.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
        frames()
    }
}
