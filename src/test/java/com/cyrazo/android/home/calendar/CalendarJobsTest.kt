package com.cyrazo.android.home.calendar

import android.app.Activity
import android.app.SearchManager
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.text.AnnotatedString
import com.cyrazo.android.data.ClientConfigurationProvider
import com.cyrazo.android.home.calendar.confirmation.ConfirmationFragment
import com.cyrazo.android.home.calendar.enums.ONBOARDING_OPEN_CONFIRMATION
import com.cyrazo.data.model.CalendarItem
import com.cyrazo.data.model.ClientConfiguration
import com.cyrazo.data.model.Day
import org.json.JSONObject
import org.robolectric.shadows.ShadowAlertDialog
import java.net.HttpURLConnection
import com.cyrazo.android.AppTest
import com.cyrazo.android.CoziApplication
import com.cyrazo.android.R
import com.cyrazo.android.runQueuedWork
import com.cyrazo.android.testWorkManager
import com.cyrazo.android.util.ActivityUtils
import localserver.LocalServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The calendar jobs (18-25), from the calendar area's own intent against the server replacement. */
@RunWith(RobolectricTestRunner::class)
class CalendarJobsTest {
    private lateinit var server: LocalServer
    private lateinit var accountId: String

    @Before
    fun setUp() {
        server = AppTest.start()
        AppTest.testWorkManager()
        accountId = AppTest.signIn(server)
    }

    @After
    fun tearDown() = server.stop()

    /** Job 22: an event added through the edit screen is stored on the server, then shows in the calendar and on Today. */
    @Test
    fun addedEventIsStoredAndShown() {
        val calendar = AppTest.launch<CalendarActivity>(CoziApplication.getCalendarItemsIntent(AppTest.app))
        shadowOf(calendar).clickMenuItem(R.id.menu_add_event)
        val editIntent = AppTest.nextStarted()!!
        assertEquals(EditCalendarItemActivity::class.java.name, editIntent.component!!.className)
        val edit = AppTest.launch<EditCalendarItemActivity>(editIntent)
        edit.findViewById<EditText>(R.id.calendar_item_title)!!.setText("Dentist visit")
        shadowOf(edit).clickMenuItem(R.id.action_save)
        assertTrue(edit.isFinishing)

        assertTrue(poll { serverRange().contains("Dentist visit") })
        val again = AppTest.launch<CalendarActivity>(CoziApplication.getCalendarItemsIntent(AppTest.app))
        assertTrue(poll { "Dentist visit" in texts(again) })
        val today = AppTest.launch<Activity>(CoziApplication.getTodayIntent(AppTest.app))
        assertTrue(poll { "Dentist visit" in texts(today) })
    }

    /** Job 22's rule: a blank title stops the save with the code's own message; nothing reaches the server. */
    @Test
    fun blankTitleIsNotSaved() {
        val edit = AppTest.launch<EditCalendarItemActivity>(Intent(AppTest.app, EditCalendarItemActivity::class.java))
        edit.findViewById<EditText>(R.id.calendar_item_title)!!.setText("   ")
        shadowOf(edit).clickMenuItem(R.id.action_save)
        assertFalse(edit.isFinishing)
        val message = ShadowAlertDialog.getLatestAlertDialog() as android.app.AlertDialog
        assertTrue(message.isShowing)
        assertEquals(edit.getString(R.string.message_calendar_item_no_description), shadowOf(message).message.toString())
        Thread.sleep(300)
        assertFalse(serverRange().contains("\"description\""))
    }

    /** Job 21: the calendar's intent with an item id and its day opens that item. */
    @Test
    fun itemFromIntentOpens() {
        val id = seed("Piano lesson")
        val intent = CoziApplication.getCalendarItemsIntent(AppTest.app)
            .putExtra(CalendarItem::class.java.name, id).putExtra(Day::class.java.name, today())
        AppTest.launch<CalendarActivity>(intent)
        val itemIntent = AppTest.nextStarted()!!
        assertEquals(EditCalendarItemActivity::class.java.name, itemIntent.component!!.className)
        val item = AppTest.launch<EditCalendarItemActivity>(itemIntent)
        assertEquals("Piano lesson", item.findViewById<EditText>(R.id.calendar_item_title)!!.text.toString())
    }

    /** Jobs 19, 20, 23, 24: an unpaid account gets the upsell for each gold view of the calendar menu. */
    @Test
    fun goldViewsOpenTheUpsellWhenUnpaid() {
        val calendar = AppTest.launch<CalendarActivity>(CoziApplication.getCalendarItemsIntent(AppTest.app))
        for (menu in listOf(R.id.menu_month_view, R.id.menu_three_day_view, R.id.menu_calendar_search, R.id.menu_smart_add)) {
            shadowOf(calendar).clickMenuItem(menu)
            assertTrue(AppTest.nextStarted()!!.component!!.className.endsWith(".UpsellActivity"))
        }
    }

    /** Job 19: a paid account switches to the month view, which shows the month's events. */
    @Test
    fun monthViewShowsEvents() {
        seed("Soccer practice")
        val calendar = goldCalendar()
        shadowOf(calendar).clickMenuItem(R.id.menu_month_view)
        assertEquals(CalendarActivity.SelectedCalViewEnum.MONTH_CAL_VIEW, CalendarActivity.viewThatWillBeShown(calendar))
        assertTrue(poll { "Soccer practice" in texts(calendar) })
    }

    /** Job 20: a paid account switches to the three-day view, which shows today's events. */
    @Test
    fun threeDayViewShowsEvents() {
        seed("Book club")
        val calendar = goldCalendar()
        shadowOf(calendar).clickMenuItem(R.id.menu_three_day_view)
        assertTrue(poll { "Book club" in texts(calendar) })
    }

    /** Job 23: a paid account's search asks the server and lists the matching event. */
    @Test
    fun searchFindsEvent() {
        seed("Swim meet")
        val calendar = goldCalendar()
        shadowOf(calendar).clickMenuItem(R.id.menu_calendar_search)
        val searchIntent = AppTest.nextStarted()!!
        assertEquals(CalendarSearch::class.java.name, searchIntent.component!!.className)
        val search = AppTest.launch<CalendarSearch>(searchIntent.setAction(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "swim"))
        assertTrue(poll { "Swim meet" in texts(search) })
    }

    /** Job 24: Smart Add sends the typed text to the server's parser and opens the confirmation with the parsed event. */
    @Test
    fun smartAddParsesText() {
        val calendar = goldCalendar()
        shadowOf(calendar).clickMenuItem(R.id.menu_smart_add)
        val inputIntent = AppTest.nextStarted()!!
        val input = AppTest.launch<Activity>(inputIntent)
        val field = nodes(input).first { SemanticsActions.SetText in it.config }
        field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString("Lunch with Sam tomorrow at 1pm"))
        shadowOf(Looper.getMainLooper()).idle()
        nodes(input).first { SemanticsActions.OnImeAction in it.config }.config[SemanticsActions.OnImeAction].action!!.invoke()
        val confirmIntent = AppTest.nextStarted()!!
        assertTrue(confirmIntent.component!!.className.endsWith(".SmartAddConfirmation"))
        val confirm = AppTest.launch<Activity>(confirmIntent)
        assertTrue(poll { "Lunch with Sam" in texts(confirm) })
    }

    /** Job 25: onboarding's result opens the review sheet, which lists the coming events from the server. */
    @Test
    fun reviewSheetListsUpcomingEvents() {
        seed("Parent meeting")
        val intent = CoziApplication.getCalendarItemsIntent(AppTest.app).putExtra("onboardingStartKey", "calendar")
        val calendar = AppTest.launch<CalendarActivity>(intent)
        val onboarding = AppTest.nextStarted()!!
        shadowOf(calendar).receiveResult(onboarding, Activity.RESULT_OK, Intent().putExtra(ONBOARDING_OPEN_CONFIRMATION, true))
        assertTrue(poll { calendar.supportFragmentManager.findFragmentByTag(ConfirmationFragment.TAG) != null })
        assertTrue(poll { "Parent meeting" in texts(calendar) })
    }

    private fun goldCalendar(): CalendarActivity {
        server.giveSubscription(accountId, "cozi_gold", "gold_yearly")
        val config = ClientConfigurationProvider.getInstance(AppTest.app)
        config.refreshWithNoEtag()
        assertTrue(poll { config.canAccessFeature(ClientConfiguration.Feature.MobileMonthView) })
        return AppTest.launch(CoziApplication.getCalendarItemsIntent(AppTest.app))
    }

    private fun today(): Date = SimpleDateFormat("yyyy-MM-dd", Locale.US).let { it.parse(it.format(Date()))!! }

    /** Stores an event today at 10:00 through the server's item route; returns its id. */
    private fun seed(title: String): String {
        val day = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
        val connection = URL("${server.baseUrl()}api/ext/2412/$accountId/calendar/item/create?auth=${authToken()}").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        connection.outputStream.use { it.write("""{"item":{"datetimeStart":"${day}T10:00:00","datetimeEnd":"${day}T11:00:00","description":"$title"}}""".toByteArray()) }
        return JSONObject(connection.inputStream.reader().readText()).getString("calendarItemId")
    }

    private fun authToken() = ActivityUtils.ACCOUNT_FACADE.getCredentials(AppTest.app)!!.authToken

    private fun serverRange(): String {
        val token = authToken()
        val day = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())
        return URL("${server.baseUrl()}api/ext/1508/$accountId/calendar/$day/7days.json?auth=$token").readText()
    }

    private fun poll(check: () -> Boolean): Boolean {
        repeat(100) {
            AppTest.runQueuedWork()
            if (check()) return true
            Thread.sleep(100)
        }
        return false
    }

    private fun texts(activity: Activity): String = texts(activity.window.decorView).joinToString("\n")

    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewRootForTest -> texts(view.semanticsOwner.rootSemanticsNode)
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun nodes(activity: Activity): List<SemanticsNode> {
        fun all(view: View): List<SemanticsNode> = when (view) {
            is ViewRootForTest -> listOf(view.semanticsOwner.unmergedRootSemanticsNode)
            is ViewGroup -> (0 until view.childCount).flatMap { all(view.getChildAt(it)) }
            else -> emptyList()
        }
        fun flat(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { flat(it) }
        return all(activity.window.decorView).flatMap { flat(it) }
    }

    private fun texts(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap { texts(it) }
}
