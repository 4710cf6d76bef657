package com.cyrazo.android.home.home

import android.Manifest
import android.view.View
import android.widget.EditText
import com.cyrazo.android.AppTest
import com.cyrazo.android.CoziApplication
import com.cyrazo.android.R
import com.cyrazo.android.account.AccountScreens
import com.cyrazo.android.home.calendar.CalendarTestSupport
import com.cyrazo.android.home.calendar.EditCalendarItemActivity
import com.cyrazo.android.home.home.card.GetStartedIueCard
import com.cyrazo.android.home.mealplanner.Meals
import com.cyrazo.android.main.launcher.LoadingActivity
import com.cyrazo.android.widget.EnhancedListView
import com.cyrazo.data.util.DateUtils
import localserver.LocalServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Today's calendar card and its birthdays sheet, against the server replacement. */
@RunWith(RobolectricTestRunner::class)
class TodayTest {
    private lateinit var server: LocalServer
    private lateinit var accountId: String

    @Before
    fun start() {
        CalendarTestSupport.start().let { server = it.first; accountId = it.second }
    }

    @After
    fun stop() {
        if (ShadowChoreographer.isPaused()) Meals.endScreens()
        server.stop()
    }

    /**
     * A new account's Today opens with the calendar card's intro; its "add an event" opens
     * the edit screen. With nothing scheduled the card then says so, and its own button opens the
     * edit screen; the card then shows the server's events of the day.
     */
    @Test
    @Config(qualifiers = "w411dp-h914dp") // tall enough for the calendar card below the welcome cards
    fun todayShowsTheServersEventOnItsCalendarCard() {
        val day = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
        val next = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(System.currentTimeMillis() + 86_400_000L))
        Meals.framesFollowTheClock() // the loader's spinner turns for ever
        shadowOf(AppTest.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        AppTest.launch<LoadingActivity>(AppTest.launcher()) // loads the configuration (Today's card order) and opens Today
        val today = AppTest.launch<TodayActivity>(AccountScreens.started(TodayActivity::class.java)!!)
        val list = today.findViewById<EnhancedListView>(R.id.today_list)!!
        val intro = today.getString(R.string.cozi_today_get_calendar_title)
        Meals.waitFor("the calendar card's intro", today) { intro in CalendarTestSupport.texts(list) }
        val card = (0 until list.childCount).map { list.getChildAt(it) }.first { intro in CalendarTestSupport.texts(it) }
        card.findViewById<View>(R.id.cozi_today_iue_card_button)!!.performClick()
        assertEquals(EditCalendarItemActivity::class.java.name, AppTest.nextStarted()!!.component!!.className)
        val empty = AppTest.launch<TodayActivity>(CoziApplication.getTodayIntent(AppTest.app)).findViewById<EnhancedListView>(R.id.today_list)!!
        Meals.waitFor("the empty card") { CalendarTestSupport.texts(empty).containsAll(listOf("Upcoming", "Nothing scheduled", "Add an event")) }
        empty.findViewById<View>(R.id.add_appointment_button)!!.performClick()
        val editIntent = AppTest.nextStarted()!!
        assertEquals(EditCalendarItemActivity::class.java.name, editIntent.component!!.className)
        val edit = AppTest.launch<EditCalendarItemActivity>(editIntent)
        edit.findViewById<EditText>(R.id.calendar_item_title)!!.setText("Haircut")
        // tomorrow morning: the card lists it at any time of day (the default, the next whole hour, has ended by 23:59 after 23:00)
        CalendarTestSupport.pickStart(edit, DateUtils.getDatePlusDays(DateUtils.getToday(), 1), 10, 0)
        // the server's event, stored before the save: the empty card has just read the days, and a save has them read anew
        AppTest.serverSend(server, "POST", "api/ext/2412/$accountId/calendar/item/create",
            """{"item":{"datetimeStart":"${day}T00:00:00","datetimeEnd":"${next}T00:00:00","description":"School holiday"}}""")
        shadowOf(edit).clickMenuItem(R.id.action_save)
        AppTest.await { "Haircut" in AppTest.serverGet(server, "api/ext/1508/$accountId/calendar/${next.replace("-", "")}/1days.json").toString() }

        val again = AppTest.launch<TodayActivity>(CoziApplication.getTodayIntent(AppTest.app))
        val cards = again.findViewById<EnhancedListView>(R.id.today_list)!!
        Meals.waitFor("the events") { CalendarTestSupport.texts(cards).containsAll(listOf("School holiday", "Haircut")) }
        // The card's rows give their titles room, and the page stands below the action bar.
        val title = ArrayList<View>().also { cards.findViewsWithText(it, "School holiday", View.FIND_VIEWS_WITH_TEXT) }.single()
        assertTrue(title.width > 0)
        assertTrue(CalendarTestSupport.contentBelowActionBar(again))
    }

    /** A new account's Today builds its cards knowing the account is new: the get-started card is among them at once. */
    @Test
    fun newAccountsTodayListsTheGetStartedCardAtOnce() {
        Meals.framesFollowTheClock()
        shadowOf(AppTest.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        AppTest.launch<LoadingActivity>(AppTest.launcher()) // loads the configuration (Today's card order) and opens Today
        val list = AppTest.launch<TodayActivity>(AccountScreens.started(TodayActivity::class.java)!!).findViewById<EnhancedListView>(R.id.today_list)!!
        assertTrue((0 until list.adapter.count).any { list.adapter.getItem(it) is GetStartedIueCard })
    }

    /**
     * The birthdays intent opens Today with its birthdays sheet, which lists the server's
     * birthdays; a row opens the birthday's detail with its name and date.
     */
    @Test
    fun birthdaysSheetListsTheServersBirthdaysAndOpensOne() {
        Meals.framesFollowTheClock()
        AppTest.serverSend(server, "POST", "api/ext/2412/$accountId/calendar/item/create",
            """{"item":{"itemType":"birthday","datetimeStart":"1950-03-04T00:00:00","datetimeEnd":"1950-03-04T00:00:00","birthdayDetails":{"name":"Grandma Rose","birthYear":1950}}}""")
        val today = AppTest.launch<TodayActivity>(CoziApplication.getBirthdaysIntent(AppTest.app))
        Meals.waitFor("Grandma Rose listed") { CalendarTestSupport.windowTexts().any { "Grandma Rose" in it } }
        assertTrue(CalendarTestSupport.windowTexts().contains(today.getString(R.string.set_birthdays_view)))
        BirthdaySheet.openDetail("Grandma Rose")
        assertTrue(BirthdaySheet.shows("Grandma Rose"))
        assertTrue(BirthdaySheet.shows("Mar 4, 1950"))
    }
}
