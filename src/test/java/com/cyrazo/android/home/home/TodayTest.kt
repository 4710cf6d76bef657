package com.cyrazo.android.home.home

import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.test.core.app.ActivityScenario
import com.cyrazo.android.AppTest
import com.cyrazo.android.CoziApplication
import com.cyrazo.android.R
import com.cyrazo.android.activity.DispatcherActivity
import com.cyrazo.android.home.home.birthday.edit.EditBirthdayActivity
import com.cyrazo.android.home.home.birthday.edit.EditBirthdayEvent
import com.cyrazo.android.home.home.birthday.edit.EditBirthdayViewModel
import com.cyrazo.android.home.home.card.CalendarCard
import com.cyrazo.android.home.home.card.DinnerTonightCard
import com.cyrazo.android.util.ActivityUtils
import com.cyrazo.android.widget.EnhancedListView
import com.fasterxml.jackson.databind.JsonNode
import com.fasterxml.jackson.databind.ObjectMapper
import androidx.lifecycle.ViewModelProvider
import localserver.LocalServer
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.HttpURLConnection
import java.net.URL

/**
 * Jobs 14-17: Today from the app's start (DispatcherActivity), its cards and swipe-to-dismiss, the
 * dinner-tonight card whose feed can't be had, the birthdays sheet and adding a birthday.
 */
@RunWith(RobolectricTestRunner::class)
class TodayTest {
    private lateinit var server: LocalServer
    private lateinit var accountId: String

    @Before
    fun start() {
        @Suppress("DEPRECATION")
        System.setSecurityManager(object : SecurityManager() {
            override fun checkPermission(perm: java.security.Permission) {}
            override fun checkExit(status: Int) { Exception("exit $status").printStackTrace(); throw SecurityException("exit $status") }
        })
        server = AppTest.start()
        accountId = AppTest.signIn(server)
    }

    @After
    fun stop() = server.stop()

    @Test
    fun todayShowsTheCalendarCardAndASwipeDismissesACard() {
        AppTest.launch<DispatcherActivity>(Intent(AppTest.app, DispatcherActivity::class.java))
        val today = AppTest.launch<TodayActivity>(AppTest.nextStarted()!!)
        val list = today.findViewById<EnhancedListView>(R.id.today_list)!!
        await { list.adapter.count > 1 }
        val cards = (0 until list.adapter.count - 1).map { list.adapter.getItem(it) }
        println("cards: " + cards.map { it?.javaClass?.simpleName })
        println("texts: " + texts(list))
        assertTrue(cards.any { it is CalendarCard })
        assertFalse(cards.any { it is DinnerTonightCard })

        val before = list.adapter.count
        val row = list.getChildAt(0)
        swipe(list, row.top + row.height / 2f, list.width * 0.9f, list.width * 0.05f)
        await { list.adapter.count == before - 1 }
    }

    @Test
    fun birthdaysSheetListsTheServersBirthdaysAndAddsOne() {
        serverPost("api/ext/2412/$accountId/calendar/item/create",
            """{"item":{"itemType":"birthday","datetimeStart":"2020-03-04T00:00:00","datetimeEnd":"2020-03-04T00:00:00","birthdayDetails":{"name":"Grandma Rose","birthYear":1950}}}""")
        val today = AppTest.launch<TodayActivity>(CoziApplication.getBirthdaysIntent(AppTest.app))
        await { "Grandma Rose" in texts(today.window.decorView) }
    }

    @Test
    fun editBirthdaySavesANewBirthdayOnTheServer() {
        ActivityScenario.launch<EditBirthdayActivity>(EditBirthdayActivity.getIntent(AppTest.app, null)).use { scenario ->
            scenario.onActivity { activity ->
                val viewModel = ViewModelProvider(activity)[EditBirthdayViewModel::class.java]
                viewModel.eventsHandler(EditBirthdayEvent.HouseHolderInputChanged("Uncle Bob"))
                viewModel.eventsHandler(EditBirthdayEvent.BirthdaySelected(5, 12, 1970))
                viewModel.eventsHandler(EditBirthdayEvent.SaveBirthday)
            }
            await { serverGet("api/ext/2406/$accountId/calendar/birthdays").toString().contains("Uncle Bob") }
            println("saved: " + serverGet("api/ext/2406/$accountId/calendar/birthdays"))
        }
    }

    private fun serverGet(path: String): JsonNode {
        val connection = URL(server.baseUrl() + path).openConnection() as HttpURLConnection
        connection.setRequestProperty("Authorization", "Bearer " + ActivityUtils.ACCOUNT_FACADE.getCredentials(AppTest.app)!!.authToken)
        return connection.inputStream.use { ObjectMapper().readTree(it) }
    }

    private fun serverPost(path: String, body: String): JsonNode {
        val connection = URL(server.baseUrl() + path).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Authorization", "Bearer " + ActivityUtils.ACCOUNT_FACADE.getCredentials(AppTest.app)!!.authToken)
        connection.outputStream.use { it.write(body.toByteArray()) }
        return connection.inputStream.use { ObjectMapper().readTree(it) }
    }

    private fun swipe(list: View, y: Float, fromX: Float, toX: Float) {
        val time = SystemClock.uptimeMillis()
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, y, 0))
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0))
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_MOVE, toX, y, 0))
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 150, MotionEvent.ACTION_UP, toX, y, 0))
    }

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewRootForTest -> texts(view.semanticsOwner.rootSemanticsNode)
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap { texts(it) }

    private fun await(condition: () -> Boolean) {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(50)
        }
        throw AssertionError("condition not met in time")
    }
}
