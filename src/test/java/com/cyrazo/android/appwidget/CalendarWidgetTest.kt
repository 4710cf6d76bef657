/*
 * Tests the calendar widget on a shadow AppWidgetManager. placeWidget installs the provider, binds
 * widget id 1 and broadcasts the same update intent Android sends; the tests then wait for the
 * rendered views. A gold account whose configuration grants CalendarWidget sees today's event and
 * a working add button, while an account without a subscription gets the locked layout. texts
 * flattens the rendered tree into its strings for matching.
 */
package com.cyrazo.android.appwidget

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.cyrazo.android.AppTest
import com.cyrazo.android.testWorkManager
import com.cyrazo.android.R
import com.cyrazo.android.data.CalendarProvider
import com.cyrazo.android.data.ClientConfigurationProvider
import com.cyrazo.android.home.calendar.EditCalendarItemActivity
import com.cyrazo.data.model.CalendarItem
import com.cyrazo.data.model.ClientConfiguration
import com.cyrazo.data.util.DateUtils
import com.cyrazo.data.util.Time
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The calendar home-screen widget shows today's events; its "+" opens the edit screen. */
@RunWith(RobolectricTestRunner::class)
class CalendarWidgetTest {
    private val server = AppTest.start().also { AppTest.testWorkManager() }
    /**
     * The manager and provider component are shared by placeWidget and the assertions that read
     * the widget's views.
     */
    private val manager = AppWidgetManager.getInstance(AppTest.app)
    private val provider = ComponentName(AppTest.app, CalendarWidgetProvider::class.java)

    @After
    fun stop() = server.stop()

    /** Places the widget on the home screen and sends the update Android sends; returns its id. */
    private fun placeWidget(): Int {
        // The provider must be installed before an id can be bound to it.
        shadowOf(manager).addInstalledProvider(AppWidgetProviderInfo().apply { provider = this@CalendarWidgetTest.provider })
        shadowOf(manager).bindAppWidgetId(1, provider)
        AppTest.app.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(1)))
        // Always id 1, the only id this test binds.
        return 1
    }

    /**
     * Walks the view tree depth-first, collecting each TextView's text; a null view or one that is
     * neither text nor group adds nothing.
     */
    private fun texts(view: View?): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    @Test
    fun goldWidgetShowsTodaysEventAndItsPlusOpensTheEditScreen() {
        val accountId = AppTest.signIn(server)
        // The subscription is given on the server first, then the configuration is refreshed and
        // awaited until the feature is granted, so the widget is drawn unlocked.
        server.giveSubscription(accountId, "cozi_gold", "cozi_gold_annual")
        val config = ClientConfigurationProvider.getInstance(AppTest.app)
        config.refresh()
        AppTest.await { config.canAccessFeature(ClientConfiguration.Feature.CalendarWidget) }
        val item = CalendarItem().apply {
            setRandomId()
            setType(CalendarItem.CalendarItemType.CALENDAR_TYPE_APPOINTMENT)
            setStartDay(DateUtils.getUncachedToday())
            // all day: the widget skips timed events that have ended, so this one shows at any hour
            setStartTime(Time(0, 0))
            // With end equal to start and a one-day span, the item covers today only.
            setEndTime(Time(0, 0))
            setDateSpan(1)
            description = "Soccer practice"
        }
        // The item is created before the widget is placed; the await below allows for it reaching
        // the widget only after later updates.
        CalendarProvider.getInstance(AppTest.app).createCalendarItem(item, CalendarProvider.SelectedCalendarAPI.ALL_ITEMS_API, null)

        val id = placeWidget()
        AppTest.await { "Soccer practice" in texts(shadowOf(manager).getViewFor(id)) }

        // The add view is clicked on the widget's rendered views, as a tap on the home screen
        // would.
        shadowOf(manager).getViewFor(id)!!.findViewById<View>(R.id.add)!!.performClick()
        // nextStarted returns the intent the click started; null means nothing opened.
        val started = AppTest.nextStarted()
        assertNotNull(started)
        assertEquals(EditCalendarItemActivity::class.java.name, started!!.component!!.className)
    }

    @Test
    fun unpaidAccountGetsTheLockedWidget() {
        AppTest.signIn(server)

        val id = placeWidget()
        // lock_container exists only in the locked layout; the ?. keeps the poll going while the
        // widget has no view yet.
        AppTest.await { shadowOf(manager).getViewFor(id)?.findViewById<View>(R.id.lock_container) != null }
    }
}
