/*
 * Exercises the calendar endpoints end to end against a LocalServer that each test starts and
 * makes the app's domain. It creates a weekly appointment limited to two occurrences and posts a
 * meal through the older monthly request format. It then reads December back, checks which days
 * list which item ids, and checks that the series stops before January. DataGraph supplies the
 * signed-in token and a CalendarApi built the way the app builds it.
 */
package com.cyrazo.data.repository

import androidx.test.core.app.ApplicationProvider
import com.cyrazo.network.model.calendar.item_v2004.request.CalendarRequestActionDto
import com.cyrazo.network.model.calendar.item_v2004.request.CalendarRequestDetailsDto
import com.cyrazo.network.model.calendar.item_v2004.request.CalendarRequestDto
import com.cyrazo.network.model.calendar.item_v2412.CalendarEventRuleDto
import com.cyrazo.network.model.calendar.item_v2412.CalendarItemDto
import com.cyrazo.network.model.calendar.item_v2412.CalendarItemRecurrenceDto
import com.cyrazo.network.model.calendar.item_v2412.CalendarItemRecurrenceEndDto
import com.cyrazo.network.model.calendar.item_v2412.CalendarMealItemDto
import com.cyrazo.network.model.calendar.item_v2412.request.CalendarItemRequestDto
import kotlinx.coroutines.runBlocking
import localserver.LocalServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The calendar through CalendarApi on the server the app's domain setting points at. */
@RunWith(RobolectricTestRunner::class)
@Config(application = DataTestApplication::class)
class CalendarApiTest {
    private val context = ApplicationProvider.getApplicationContext<DataTestApplication>()
    /**
     * JUnit creates one instance per test, so every test gets its own server. It is pointed at
     * before any DataGraph is built, so the calls go to this server.
     */
    private val server = LocalServer.start().also { it.pointApp(context) }

    /**
     * Stops the server this test instance started.
     */
    @After
    fun stop() = server.stop()

    @Test
    fun createdSeriesAndPlannedMealShowInTheMonth() = runBlocking {
        val accountId = server.createAccount("ann@example.com", "secret1", "The Smiths")
        val graph = DataGraph(context).also { it.signIn(server, "ann@example.com", "secret1") }
        val token = graph.authLocalDataSource.getAuthToken()
        // Weekly with interval 1 and an end after two occurrences. Starting on Friday 18 December
        // 2026 gives 18 and 25 December, and the third occurrence, on 1 January 2027, is cut off.
        val weeklyTwice = CalendarEventRuleDto(null, null, null, null, null, null, CalendarItemRecurrenceEndDto(2, null), "weekly", 1)
        val dinner = CalendarItemDto(
            attendees = null, birthdayDetails = null, calendarItemId = null,
            datetimeEnd = "2026-12-18T20:00:00", datetimeStart = "2026-12-18T19:00:00",
            description = "Dinner with Sam", itemType = "appointment", location = null, mealDetails = null,
            notes = null, readOnly = null, recurrence = CalendarItemRecurrenceDto(null, listOf(weeklyTwice), "Every Friday"),
            recurrenceScope = null, reminders = null, series = null, sourceName = null, version = null,
        )
        // The request leaves calendarItemId null, and the server assigns it in the reply.
        val created = graph.calendarApi.createCalendarItem(accountId, token, CalendarItemRequestDto(dinner, null)).body()!!
        // The meal goes in as a v2004 request action dated 20 December, from 17:00 to 18:00, with
        // one recipe entry.
        val meal = CalendarRequestActionDto(
            null, "2026-12-20", "meal",
            CalendarRequestDetailsDto("Lasagna", "17:00:00", "18:00:00", null, null, null, null, null, null,
                "dinner", listOf(CalendarMealItemDto("recipe-1", "Lasagna"))),
            null, null,
        )
        // The reply is ignored. Only its effect on the month read below is checked.
        graph.calendarApi.postCalendarData("2026", "12", accountId, token, listOf(CalendarRequestDto("meal", meal, null, null)))

        val month = graph.calendarApi.getCalendarData("2026", "12", accountId, token).body()!!

        val id = created.calendarItemId!!
        // Each day maps to the ids shown on it, while the item details sit once in the items map
        // under that id. Both occurrences therefore share one id.
        assertEquals(listOf(id), month.days!!["2026-12-18"]!!.map { it.id })
        assertEquals(listOf(id), month.days!!["2026-12-25"]!!.map { it.id })
        assertEquals("Dinner with Sam", month.items!![id]!!.description)
        // single fails unless the meal day holds exactly one entry.
        val mealId = month.days!!["2026-12-20"]!!.single().id
        assertEquals("recipe-1", month.items!![mealId]!!.itemDetails!!.mealItems!!.single().recipeBoxId)
        // No entry for 1 January shows that the end count of two stopped the series after 25
        // December.
        assertNull(graph.calendarApi.getCalendarData("2027", "01", accountId, token).body()!!.days!!["2027-01-01"])
    }
}
