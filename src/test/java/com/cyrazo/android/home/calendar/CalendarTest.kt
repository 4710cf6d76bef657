package com.cyrazo.android.home.calendar

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.SearchManager
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.widget.TimePicker
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.cyrazo.android.AppTest
import com.cyrazo.android.CoziApplication
import com.cyrazo.android.R
import com.cyrazo.android.account.AccountScreens
import com.cyrazo.android.data.AccountPersonProvider
import com.cyrazo.android.data.CalendarProvider
import com.cyrazo.android.data.ClientConfigurationProvider
import com.cyrazo.android.home.calendar.confirmation.ConfirmationFragment
import com.cyrazo.android.home.calendar.enums.ONBOARDING_OPEN_CONFIRMATION
import com.cyrazo.android.home.home.TodayActivity
import com.cyrazo.android.home.mealplanner.Meals
import com.cyrazo.android.main.launcher.LoadingActivity
import com.cyrazo.android.runQueuedWork
import com.cyrazo.android.util.ActivityUtils
import com.cyrazo.android.widget.CalendarWeekDayInMonthView
import com.cyrazo.data.model.ClientConfiguration
import com.cyrazo.data.util.DateFormats
import com.cyrazo.data.util.DateUtils
import com.cyrazo.data.util.sharedPreferences.CoziPreferenceKey
import com.cyrazo.data.util.sharedPreferences.PreferencesUtils
import com.google.android.material.bottomnavigation.BottomNavigationView
import localserver.LocalServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import java.net.URL
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The calendar jobs (18-25), from the calendar area's own intent against the server replacement. */
@RunWith(RobolectricTestRunner::class)
class CalendarTest {
    private lateinit var server: LocalServer
    private lateinit var accountId: String

    @Before
    fun setUp() {
        CalendarTestSupport.start().let { server = it.first; accountId = it.second }
    }

    @After
    fun tearDown() {
        if (ShadowChoreographer.isPaused()) Meals.endScreens()
        server.stop()
    }

    /** The calendar shows the events the server holds, below the action bar. */
    @Test
    fun calendarShowsServerEvents() {
        seed("Piano lesson")
        val calendar = AppTest.launch<CalendarActivity>(CoziApplication.getCalendarItemsIntent(AppTest.app))
        assertTrue(poll { "Piano lesson" in texts(calendar) })
        assertTrue(CalendarTestSupport.contentBelowActionBar(calendar))
    }

    /**
     * Events added through the edit screen, on the day and at the time picked in its from/to
     * dialog (or all day), are stored so on the server, then show on their days in the calendar and on Today.
     */
    @Test
    @Config(qualifiers = "w411dp-h914dp") // tall enough for the agenda's third day and Today's calendar card
    fun addedEventIsStoredAndShown() {
        val calendar = AppTest.launch<CalendarActivity>(CoziApplication.getCalendarItemsIntent(AppTest.app))
        shadowOf(calendar).clickMenuItem(R.id.menu_add_event)
        val editIntent = AppTest.nextStarted()!!
        assertEquals(EditCalendarItemActivity::class.java.name, editIntent.component!!.className)
        val edit = AppTest.launch<EditCalendarItemActivity>(editIntent)
        edit.findViewById<EditText>(R.id.calendar_item_title)!!.setText("Dentist visit")
        CalendarTestSupport.pickStart(edit, daysAhead(2), 15, 30)
        shadowOf(edit).clickMenuItem(R.id.action_save)
        assertTrue(edit.isFinishing)
        shadowOf(calendar).clickMenuItem(R.id.menu_add_event)
        val allDay = AppTest.launch<EditCalendarItemActivity>(AppTest.nextStarted()!!)
        allDay.findViewById<EditText>(R.id.calendar_item_title)!!.setText("Field trip")
        CalendarTestSupport.pickStart(allDay, daysAhead(1), 9, 0, allDay = true)
        shadowOf(allDay).clickMenuItem(R.id.action_save)

        assertTrue(poll { "Field trip" in serverRange() })
        assertEquals(listOf(day(2), "15:30:00", "16:30:00", 0), stored("Dentist visit"))
        assertEquals(listOf(day(1), "0:00:00", "0:00:00", 1), stored("Field trip"))
        val again = AppTest.launch<CalendarActivity>(CoziApplication.getCalendarItemsIntent(AppTest.app))
        assertTrue(poll { shownOn(again, 2, "Dentist visit", "3:30") && shownOn(again, 1, "Field trip", "All Day") })
        // A new account's Today shows the calendar card's intro until its user acts on it (TodayTest); this one had.
        PreferencesUtils.putBoolean(AppTest.app, CoziPreferenceKey.COZI_TODAY_DISMISSED_CALENDAR_IUE, true)
        val today = AppTest.launch<Activity>(CoziApplication.getTodayIntent(AppTest.app))
        assertTrue(poll { "Field trip" in texts(today) })
    }

    /**
     * A tap on an event opens it, below the action bar, with its day and time; its edit (to
     * another day and time) is saved on the server and shown on that day; the item's menu deletes it there.
     */
    @Test
    fun eventOpensIsEditedAndDeleted() {
        seed("Piano lesson")
        val calendar = AppTest.launch<CalendarActivity>(CoziApplication.getCalendarItemsIntent(AppTest.app))
        assertTrue(poll { "Piano lesson" in texts(calendar) })
        clickable(textView(calendar.window.decorView, "Piano lesson")!!).performClick()
        val itemIntent = AppTest.nextStarted()!!
        assertEquals(EditCalendarItemActivity::class.java.name, itemIntent.component!!.className)
        val item = AppTest.launch<EditCalendarItemActivity>(itemIntent)
        val title = item.findViewById<EditText>(R.id.calendar_item_title)!!
        assertEquals("Piano lesson", title.text.toString())
        assertTrue(CalendarTestSupport.contentBelowActionBar(item))
        val shown = CalendarTestSupport.texts(item.findViewById(R.id.from_to_display)!!)
        assertEquals(listOf(DateFormats.formatDateBrief(item, Date()), "10:00 a"), shown.take(2))
        title.setText("Piano recital")
        CalendarTestSupport.pickStart(item, daysAhead(1), 14, 15)
        shadowOf(item).clickMenuItem(R.id.action_save)
        assertTrue(poll { "Piano recital" in serverRange() && "Piano lesson" !in serverRange() })
        assertEquals(listOf(day(1), "14:15:00", "15:15:00", 0), stored("Piano recital"))

        val again = AppTest.launch<CalendarActivity>(CoziApplication.getCalendarItemsIntent(AppTest.app))
        assertTrue(poll { shownOn(again, 1, "Piano recital", "2:15") })
        clickable(textView(again.window.decorView, "Piano recital")!!).performLongClick()
        val menu = shadowOf(AppTest.app).latestPopupWindow.contentView
        clickable(textView(menu, again.getString(R.string.button_delete))!!).performClick()
        val confirm = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertTrue(poll { "Piano recital" !in serverRange() })
    }

    /**
     * A repeat, a reminder and an attendee chosen in the edit screen's own pickers are stored on the
     * server with the event, whose days the server expands; the calendar shows the event on those days with its attendee.
     */
    @Test
    @Config(qualifiers = "w411dp-h914dp") // tall enough for the agenda to show the event's second day
    fun repeatReminderAndAttendeeAreStored() {
        val bob = AppTest.serverSend(server, "POST", "api/ext/2004/$accountId/account/person/",
            """{"name":"Bob","email":"bob@example.com","colorIndex":2}""").get("accountPersonId").asText()
        val persons = AccountPersonProvider.getInstance(AppTest.app)
        persons.refresh()
        assertTrue(poll { persons.getMember(bob) != null })
        val calendar = AppTest.launch<CalendarActivity>(CoziApplication.getCalendarItemsIntent(AppTest.app))
        // The day header after tomorrow's adds an event on that day (a day ahead: every reminder offered is still to come).
        val tomorrow = calendar.getString(R.string.message_tomorrow)
        val headers = { CalendarTestSupport.views(calendar.window.decorView).filterIsInstance<TextView>().filter { it.id == R.id.date }.dropWhile { tomorrow !in it.text } }
        assertTrue(poll { headers().size > 1 })
        val startDay = headers()[1].text.toString()
        headers()[1].performClick()
        val edit = AppTest.launch<EditCalendarItemActivity>(AppTest.nextStarted()!!)
        edit.findViewById<EditText>(R.id.calendar_item_title)!!.setText("Swim class")

        edit.findViewById<View>(R.id.attendees_display)!!.performClick()
        val who = ShadowDialog.getLatestDialog()
        clickable(textView(who.window!!.decorView, "Bob")!!).performClick()
        who.findViewById<View>(R.id.done)!!.performClick()
        edit.findViewById<View>(R.id.recurrence_display)!!.performClick()
        val repeats = ShadowDialog.getLatestDialog()
        repeats.findViewById<View>(R.id.recurrence_frequency)!!.performClick()
        textView(repeats.window!!.decorView, "day")!!.performClick()
        repeats.findViewById<View>(R.id.done)!!.performClick()
        edit.findViewById<View>(R.id.reminder_display)!!.performClick()
        val reminder = ShadowDialog.getLatestDialog()
        val halfHour = ActivityUtils.getDurationDisplay(edit.resources, 30, true)
        clickable(CalendarTestSupport.views(reminder.window!!.decorView).first { it is CheckBox && it.contentDescription == halfHour }).performClick()
        reminder.findViewById<View>(R.id.done)!!.performClick()
        shadowOf(edit).clickMenuItem(R.id.action_save)
        assertTrue(edit.isFinishing)

        assertTrue(poll { "Swim class" in serverRange() })
        val range = JSONObject(serverRange())
        val id = range.getJSONObject("items").keys().asSequence().first { range.getJSONObject("items").getJSONObject(it).optString("description") == "Swim class" }
        val item = range.getJSONObject("items").getJSONObject(id)
        val rule = item.getJSONObject("itemDetails").getJSONObject("recurrence").getJSONArray("rules").getJSONObject(0)
        assertEquals("daily", rule.getString("frequency").lowercase(Locale.US))
        assertEquals(1, rule.getInt("interval"))
        val reminders = item.getJSONArray("reminders")
        assertEquals(listOf(30), (0 until reminders.length()).map { reminders.getJSONObject(it).getInt("minutesBefore") })
        assertEquals("[\"$bob\"]", item.getJSONArray("householdMembers").toString())
        val days = range.getJSONObject("days")
        assertEquals(5, days.keys().asSequence().count { day -> days.getJSONArray(day).toString().contains(id) })

        // The calendar shows it under its start day's header and on the days after, with its attendee; the
        // server's words for the repeat mean it is not taken for a change saved offline.
        val again = AppTest.launch<CalendarActivity>(CoziApplication.getCalendarItemsIntent(AppTest.app))
        assertTrue(poll {
            CalendarTestSupport.texts(again).let { t -> t.count { it == "Swim class" } > 1 && "Bob" in t && t.indexOf(startDay).let { "Swim class" in t.subList(it + 1, it + 4) } }
        })
        assertFalse(texts(again).contains(again.getString(R.string.message_saved_offline)))
    }

    /**
     * In a repeating event's starts/ends dialog, a start day picked after the end day picked
     * before is kept and the end day follows it, so the server stores a series that begins there.
     */
    @Test
    fun repeatStartPickedAfterItsEndIsKept() {
        val calendar = AppTest.launch<CalendarActivity>(CoziApplication.getCalendarItemsIntent(AppTest.app))
        shadowOf(calendar).clickMenuItem(R.id.menu_add_event)
        val edit = AppTest.launch<EditCalendarItemActivity>(AppTest.nextStarted()!!)
        edit.findViewById<EditText>(R.id.calendar_item_title)!!.setText("Yoga")
        edit.findViewById<View>(R.id.recurrence_display)!!.performClick()
        val repeats = ShadowDialog.getLatestDialog()
        repeats.findViewById<View>(R.id.recurrence_frequency)!!.performClick()
        textView(repeats.window!!.decorView, "day")!!.performClick()
        repeats.findViewById<View>(R.id.done)!!.performClick()
        edit.findViewById<View>(R.id.starts_ends_display)!!.performClick()
        val startsEnds = ShadowDialog.getLatestDialog()
        startsEnds.findViewById<View>(R.id.recurrence_end_date_button)!!.performClick()
        pickDay(startsEnds, daysAhead(1))
        startsEnds.findViewById<View>(R.id.recurrence_start_date_button)!!.performClick()
        pickDay(startsEnds, daysAhead(3))
        startsEnds.findViewById<View>(R.id.done)!!.performClick()
        shadowOf(edit).clickMenuItem(R.id.action_save)
        assertTrue(edit.isFinishing)

        assertTrue(poll { "Yoga" in serverRange() })
        assertEquals(day(3), stored("Yoga")[0])
    }

    /** The edit screen's rule: a blank title stops the save with the code's own message; nothing reaches the server. */
    @Test
    fun blankTitleIsNotSaved() {
        val calendar = AppTest.launch<CalendarActivity>(CoziApplication.getCalendarItemsIntent(AppTest.app))
        shadowOf(calendar).clickMenuItem(R.id.menu_add_event)
        val edit = AppTest.launch<EditCalendarItemActivity>(AppTest.nextStarted()!!)
        edit.findViewById<EditText>(R.id.calendar_item_title)!!.setText("   ")
        shadowOf(edit).clickMenuItem(R.id.action_save)
        assertFalse(edit.isFinishing)
        val message = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertTrue(message.isShowing)
        assertEquals(edit.getString(R.string.message_calendar_item_no_description), shadowOf(message).message.toString())
        AppTest.runQueuedWork()
        assertFalse(serverRange().contains("\"description\""))
    }

    /** An unpaid account gets the upsell for each gold view of the calendar menu. */
    @Test
    fun goldViewsOpenTheUpsellWhenUnpaid() {
        val calendar = AppTest.launch<CalendarActivity>(CoziApplication.getCalendarItemsIntent(AppTest.app))
        for (menu in listOf(R.id.menu_month_view, R.id.menu_three_day_view, R.id.menu_calendar_search, R.id.menu_smart_add)) {
            shadowOf(calendar).clickMenuItem(menu)
            assertTrue(AppTest.nextStarted()!!.component!!.className.endsWith(".UpsellActivity"))
        }
        assertEquals(CalendarActivity.SelectedCalViewEnum.AGENDA_VIEW, CalendarActivity.viewThatWillBeShown(calendar))
    }

    /** A paid account switches to the month view, whose day cells show their day number and events. */
    @Test
    fun monthViewShowsEvents() {
        seed("Soccer practice")
        val calendar = goldCalendar()
        shadowOf(calendar).clickMenuItem(R.id.menu_month_view)
        assertEquals(CalendarActivity.SelectedCalViewEnum.MONTH_CAL_VIEW, CalendarActivity.viewThatWillBeShown(calendar))
        val month = { calendar.viewPagerAdapter.monthViewFragment.requireView() }
        assertTrue(poll { "Soccer practice" in texts(month()) })
        val cell = CalendarTestSupport.views(month()).filterIsInstance<CalendarWeekDayInMonthView>().first { "Soccer practice" in texts(it) }
        assertEquals(SimpleDateFormat("d", Locale.US).format(Date()), cell.findViewById<TextView>(R.id.day_of_month)!!.text.toString())
        assertTrue(cell.findViewById<View>(R.id.day_of_month)!!.isShown)
    }

    /** A paid account switches to the three-day view, which shows today's events (in its all-day row, always on screen). */
    @Test
    fun threeDayViewShowsEvents() {
        seed("Book club", allDay = true)
        Meals.framesFollowTheClock()
        val calendar = goldCalendar()
        shadowOf(calendar).clickMenuItem(R.id.menu_three_day_view)
        assertEquals(CalendarActivity.SelectedCalViewEnum.THREE_DAY_VIEW, CalendarActivity.viewThatWillBeShown(calendar))
        Meals.waitFor("Book club in the three-day view", calendar) { "Book club" in texts(calendar.viewPagerAdapter.threeDayFragment.requireView()) }
    }

    /** An all-day event renamed on the server while the three-day view polls shows its new name there. */
    @Test
    fun threeDayViewShowsAnAllDayEventRenamedOnTheServer() {
        val id = seed("Book club", allDay = true)
        Meals.framesFollowTheClock()
        val calendar = goldCalendar()
        Meals.waitFor("Book club in the agenda", calendar) { "Book club" in texts(calendar) }
        shadowOf(calendar).clickMenuItem(R.id.menu_three_day_view)
        val shown = { texts(calendar.viewPagerAdapter.threeDayFragment.requireView()) }
        Meals.waitFor("Book club in the three-day view", calendar) { "Book club" in shown() }
        AppTest.serverSend(server, "POST", "api/ext/2412/$accountId/calendar/item/edit",
            """{"item":{"calendarItemId":"$id","datetimeStart":"${day(0)}T00:00:00","datetimeEnd":"${day(1)}T00:00:00","description":"Book fair"}}""")
        CalendarProvider.getInstance(AppTest.app).refresh(Date(), CalendarProvider.SelectedCalendarAPI.ALL_ITEMS_API)
        Meals.waitFor("Book fair in the three-day view", calendar) { "Book fair" in shown() }
    }

    /** A paid account's search asks the server and lists the matching event. */
    @Test
    fun searchFindsEvent() {
        seed("Swim meet")
        val calendar = goldCalendar()
        shadowOf(calendar).clickMenuItem(R.id.menu_calendar_search)
        val searchIntent = AppTest.nextStarted()!!
        assertEquals(CalendarSearch::class.java.name, searchIntent.component!!.className)
        val controller = Robolectric.buildActivity(CalendarSearch::class.java, searchIntent).setup()
        // The search box sends its query to this single-top screen as a new ACTION_SEARCH intent.
        controller.newIntent(Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "swim"))
        assertTrue(poll { "Swim meet" in texts(controller.get()) })
    }

    /** The search screen started by a search intent (its manifest filter, the search box's own form) runs the query. */
    @Test
    fun searchIntentStartsSearch() {
        seed("Swim meet")
        goldCalendar()
        val intent = Intent(Intent.ACTION_SEARCH).setClass(AppTest.app, CalendarSearch::class.java).putExtra(SearchManager.QUERY, "swim")
        val search = AppTest.launch<CalendarSearch>(intent)
        assertTrue(poll { "Swim meet" in texts(search) })
    }

    /**
     * Smart Add sends the typed text to the server's parser and opens the confirmation with the parsed event;
     * Save stores it under an id of the app's form ("<uuid>-a"), the one its reminders and pushes look it up by.
     */
    @Test
    fun smartAddParsesText() {
        val calendar = goldCalendar()
        shadowOf(calendar).clickMenuItem(R.id.menu_smart_add)
        val input = AppTest.launch<Activity>(AppTest.nextStarted()!!)
        val field = CalendarTestSupport.nodes(input).first { SemanticsActions.SetText in it.config }
        field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString("Lunch with Sam tomorrow at 1pm"))
        shadowOf(Looper.getMainLooper()).idle()
        CalendarTestSupport.nodes(input).first { SemanticsActions.OnImeAction in it.config }.config[SemanticsActions.OnImeAction].action!!.invoke()
        var confirmIntent: Intent? = null
        assertTrue(poll { AppTest.nextStarted()?.let { confirmIntent = it } != null })
        assertTrue(confirmIntent!!.component!!.className.endsWith(".SmartAddConfirmation"))
        val confirm = AppTest.launch<Activity>(confirmIntent!!)
        assertTrue(poll { "Lunch with Sam" in texts(confirm) })

        var save = CalendarTestSupport.nodes(confirm).first { it.config.getOrNull(SemanticsProperties.Text)?.any { t -> t.text == "Save" } == true }
        while (SemanticsActions.OnClick !in save.config) save = save.parent!!
        save.config[SemanticsActions.OnClick].action!!.invoke()
        assertTrue(poll { "Lunch with Sam" in serverRange() })
        val items = JSONObject(serverRange()).getJSONObject("items")
        val id = items.keys().asSequence().single { items.getJSONObject(it).optString("description") == "Lunch with Sam" }
        assertTrue(id.endsWith("-a"))
        assertEquals("Lunch with Sam", CalendarProvider.getInstance(AppTest.app).getCalendarItem(id, daysAhead(1), CalendarProvider.SelectedCalendarAPI.ALL_ITEMS_API)?.description)
    }

    /** Onboarding's result opens the review sheet, which lists the coming events from the server. */
    @Test
    fun reviewSheetListsUpcomingEvents() {
        seed("Parent meeting")
        val intent = CoziApplication.getCalendarItemsIntent(AppTest.app).putExtra("onboardingStartKey", "calendar")
        val calendar = AppTest.launch<CalendarActivity>(intent)
        // The calendar starts onboarding half a second after it opens.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600))
        val onboarding = AppTest.nextStarted()!!
        shadowOf(calendar).receiveResult(onboarding, Activity.RESULT_OK, Intent().putExtra(ONBOARDING_OPEN_CONFIRMATION, true))
        assertTrue(poll { calendar.supportFragmentManager.findFragmentByTag(ConfirmationFragment.TAG) != null })
        assertTrue(poll { "Parent meeting" in texts(calendar) })
    }

    /** A Gold family that left the app in the calendar, opened from Today's tab, is brought back to it by the launcher. */
    @Test
    fun goldFamilyThatLeftInTheCalendarIsBroughtBackThere() {
        server.giveSubscription(accountId, "cozi_gold", "gold_yearly")
        // a device that granted notifications; the loader's spinner animates for ever: frames only as the clock moves
        shadowOf(AppTest.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        ShadowChoreographer.setPaused(true)
        AppTest.launch<LoadingActivity>(AppTest.launcher())
        val today = AppTest.launch<TodayActivity>(AccountScreens.started(TodayActivity::class.java)!!)
        today.findViewById<BottomNavigationView>(R.id.bottom_nav_view)!!.selectedItemId = R.id.calendar
        AppTest.launch<CalendarActivity>(AccountScreens.started(CalendarActivity::class.java)!!)

        AppTest.launch<LoadingActivity>(AppTest.launcher())
        assertNotNull(AccountScreens.started(CalendarActivity::class.java))
    }

    private fun goldCalendar(): CalendarActivity {
        server.giveSubscription(accountId, "cozi_gold", "gold_yearly")
        val config = ClientConfigurationProvider.getInstance(AppTest.app)
        config.refreshWithNoEtag()
        assertTrue(poll { config.canAccessFeature(ClientConfiguration.Feature.MobileMonthView) })
        return AppTest.launch(CoziApplication.getCalendarItemsIntent(AppTest.app))
    }

    /** Stores an event today at 10:00 (or all day) through the server's item route; returns its id. */
    private fun seed(title: String, allDay: Boolean = false): String {
        val format = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        val day = format.format(Date())
        val end = if (allDay) format.format(Date(System.currentTimeMillis() + 86_400_000L)) + "T00:00:00" else "${day}T11:00:00"
        val start = if (allDay) "${day}T00:00:00" else "${day}T10:00:00"
        val body = """{"item":{"datetimeStart":"$start","datetimeEnd":"$end","description":"$title"}}"""
        return AppTest.serverSend(server, "POST", "api/ext/2412/$accountId/calendar/item/create", body).get("calendarItemId").asText()
    }

    /** Picks [day] in the dialog's open mini calendar, paging a month on when the day is in the next. */
    private fun pickDay(dialog: Dialog, day: Date) {
        val cell = { CalendarTestSupport.views(dialog.window!!.decorView).firstOrNull { it.contentDescription?.endsWith(SimpleDateFormat("EEEE,d,MMMM").format(day)) == true } }
        (cell() ?: dialog.findViewById<View>(R.id.right_arrow_btn)!!.performClick().let { cell()!! }).performClick()
    }

    /** Today plus [days], at midnight. */
    private fun daysAhead(days: Int): Date = DateUtils.getDatePlusDays(DateUtils.getToday(), days)

    private fun day(days: Int) = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(daysAhead(days))

    /** The server's day, start and end time and day span of the event titled [title]. */
    private fun stored(title: String): List<Any> {
        val items = JSONObject(serverRange()).getJSONObject("items")
        val item = items.keys().asSequence().map { items.getJSONObject(it) }.first { it.optString("description") == title }
        return listOf(item.getString("day").take(10), item.getString("startTime"), item.getString("endTime"), item.getInt("dateSpan"))
    }

    /** The calendar lists [title], after the start [time] of its row, under the header of today plus [days]. */
    private fun shownOn(calendar: Activity, days: Int, title: String, time: String): Boolean {
        val t = CalendarTestSupport.texts(calendar)
        val header = { d: Int -> SimpleDateFormat("MMMM d", Locale.getDefault()).format(daysAhead(d)).let { h -> t.indexOfFirst { it == h || it.startsWith("$h ") } } }
        val row = t.indexOf(title)
        return header(days) in 0 until row && (header(days + 1) < 0 || row < header(days + 1)) && time in t[row - 1]
    }

    private fun serverRange(): String {
        val day = SimpleDateFormat("yyyyMMdd", Locale.US).format(Date())
        return URL("${server.baseUrl()}api/ext/1508/$accountId/calendar/$day/7days.json?auth=${CalendarTestSupport.authToken()}").readText()
    }

    private fun poll(check: () -> Boolean): Boolean = try {
        AppTest.await(check); true
    } catch (e: AssertionError) {
        false
    }

    private fun texts(activity: Activity) = CalendarTestSupport.texts(activity).joinToString("\n")

    private fun texts(view: View) = CalendarTestSupport.texts(view).joinToString("\n")

    private fun textView(view: View, text: String): TextView? = when {
        view is TextView && view.text.toString() == text && view.visibility == View.VISIBLE -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { textView(view.getChildAt(it), text) }
        else -> null
    }

    /** The view itself or the nearest parent that takes clicks. */
    private fun clickable(view: View): View {
        var v: View = view
        while (!v.isClickable && !v.isLongClickable && v.parent is View) v = v.parent as View
        return v
    }
}
