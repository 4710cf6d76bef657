/*
 * Subscribes an iCal feed served by a loopback HTTP server, then checks the server's
 * shared-calendar record and the row on the integrations screen, and removes it again. A second
 * test gives an address that serves HTML and expects an error, with nothing stored. Each test
 * instance starts both the app server and the feed, and stops both after the test.
 */
package com.cyrazo.android.calendar.google

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.cyrazo.android.AppTest
import com.cyrazo.android.R
import com.cyrazo.android.activity.settings.CalendarIntegrationAddICal
import com.cyrazo.android.activity.settings.CalendarIntegrationManager
import com.cyrazo.android.data.AccountPersonProvider
import com.cyrazo.android.data.ExternalCalendarProvider
import com.cyrazo.android.data.SubscribeICalProvider
import com.cyrazo.android.newProcess
import com.cyrazo.android.startNewProcess
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.InetSocketAddress

/**
 * An internet (iCal) calendar is subscribed from the calendar integrations screen for the
 * whole family, listed there, and removed again.
 */
@RunWith(RobolectricTestRunner::class)
class InternetCalendarSubscriptionTest {
    private val server = AppTest.startNewProcess().also {
        AppTest.newProcess(SubscribeICalProvider::class.java, ExternalCalendarProvider::class.java)
    }

    /** A school's calendar feed on loopback. */
    private val feed = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        // Port 0 lets the system pick a free port, which is read back from feed.address.port when
        // the URL is built. The feed's X-WR-CALNAME is the name the subscription is expected to
        // get.
        createContext("/feeds/lincoln.ics") { exchange ->
            val body = ("BEGIN:VCALENDAR\r\nVERSION:2.0\r\nX-WR-CALNAME:Lincoln Elementary\r\nBEGIN:VEVENT\r\n" +
                "UID:1@lincoln\r\nDTSTART;VALUE=DATE:20270105\r\nSUMMARY:First day back\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n").toByteArray()
            exchange.responseHeaders.add("Content-Type", "text/calendar")
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        // This page is reachable and answers 200 but holds no calendar, which the error test
        // needs.
        createContext("/feeds/news.html") { exchange ->
            val body = "<html><body>School news</body></html>".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        start()
    }

    @After
    fun stop() {
        // stop(0) closes the feed without waiting for open exchanges; the app server stops after
        // it.
        feed.stop(0)
        server.stop()
    }

    @Test
    fun internetCalendarIsSubscribedForTheFamilyListedAndRemoved() {
        val accountId = AppTest.signIn(server)
        // The members are loaded and awaited first because the subscription's attendees are
        // compared with them in the same order: a family-wide subscription lists every member.
        val persons = AccountPersonProvider.getInstance(AppTest.app)
        persons.refresh()
        AppTest.await { persons.getMembers(false).isNotEmpty() }

        val manager = AppTest.launch<CalendarIntegrationManager>(Intent(AppTest.app, CalendarIntegrationManager::class.java))
        manager.findViewById<View>(R.id.button_add_ical)!!.performClick()
        val add = AppTest.launch<CalendarIntegrationAddICal>(AppTest.nextStarted()!!)
        add.findViewById<EditText>(R.id.ical_url)!!.setText("http://127.0.0.1:${feed.address.port}/feeds/lincoln.ics")
        add.findViewById<View>(R.id.confirm)!!.performClick()

        val path = "api/calendar/sharedcalendar/$accountId/"
        AppTest.await { AppTest.serverGet(server, path).size() == 1 }
        val subscription = AppTest.serverGet(server, path)[0]
        assertEquals("Lincoln Elementary", subscription.path("calendar").path("name").asText())
        assertEquals(persons.getMembers(false).map { it.id }, subscription.path("attendees").map { it.asText() })

        // Back on the integrations screen the subscription is listed and can be removed.
        val list = manager.findViewById<ViewGroup>(R.id.ical_list)!!
        // The integrations screen fills its list after the add screen has finished, so its one row
        // is awaited.
        AppTest.await { list.childCount == 1 }
        assertEquals("Lincoln Elementary", list.getChildAt(0).findViewById<TextView>(R.id.label_calendar)!!.text.toString())
        list.getChildAt(0).findViewById<View>(R.id.button_remove)!!.performClick()
        // The server's deletion is awaited; by then the row is gone from the list as well.
        AppTest.await { AppTest.serverGet(server, path).size() == 0 }
        assertEquals(0, list.childCount)
    }

    @Test
    fun addressThatGivesNoCalendarShowsTheErrorAndSubscribesNothing() {
        val accountId = AppTest.signIn(server)
        // The address comes in the url extra instead of being typed into the field.
        val add = AppTest.launch<CalendarIntegrationAddICal>(Intent(AppTest.app, CalendarIntegrationAddICal::class.java)
            .putExtra("url", "http://127.0.0.1:${feed.address.port}/feeds/news.html"))
        add.findViewById<View>(R.id.confirm)!!.performClick()

        AppTest.await { add.findViewById<View>(R.id.ical_error)!!.visibility == View.VISIBLE }
        // The screen stays open with the error shown, and the server still has no subscription.
        assertEquals(false, add.isFinishing)
        assertEquals(0, AppTest.serverGet(server, "api/calendar/sharedcalendar/$accountId/").size())
    }
}
