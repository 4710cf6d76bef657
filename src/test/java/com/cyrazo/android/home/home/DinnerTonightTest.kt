/*
 * Tests Today's "Dinner tonight" card. The recipe comes from a feed that the test publishes on the
 * local server with an HTTP PUT. start() moves the default time zone so the local clock reads
 * about 14:00, inside the hours Today shows the card, and stop() restores the saved zone.
 * openToday() loads the client configuration (its card order) before launching Today, and
 * dinnerCardPosition() finds the card among the list adapter's items. One test follows the card to
 * the recipe details, and the other checks that a recipe without preparation steps gives no card.
 */
package com.cyrazo.android.home.home

import android.view.View
import com.cyrazo.android.AppTest
import com.cyrazo.android.CoziApplication
import com.cyrazo.android.R
import com.cyrazo.android.data.ClientConfigurationProvider
import com.cyrazo.android.data.TimeOneBotProvider
import com.cyrazo.android.home.calendar.CalendarTestSupport
import com.cyrazo.android.home.home.card.DinnerTonightCard
import com.cyrazo.android.home.recipes.RecipeDetailsActivity
import com.cyrazo.android.widget.EnhancedListView
import localserver.LocalServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.HttpURLConnection
import java.net.URL
import java.util.SimpleTimeZone
import java.util.TimeZone

/** Today's "Dinner tonight" card, from the recipe feed the server replacement publishes. */
@RunWith(RobolectricTestRunner::class)
class DinnerTonightTest {
    private lateinit var server: LocalServer
    /**
     * Read once, when the test class is created, so stop() can restore the zone the run started
     * with.
     */
    private val zone = TimeZone.getDefault()

    @Before
    fun start() {
        server = CalendarTestSupport.start().first
        // Today shows the card from 10:00 to 18:00: the device's clock reads about two in the afternoon.
        val utcHour = (System.currentTimeMillis() / 3_600_000L % 24).toInt()
        // The offset is 14 minus the UTC hour: at 09 UTC it is +5 h, and at 20 UTC it is −6 h, so
        // local time is always in the 14:00 hour.
        TimeZone.setDefault(SimpleTimeZone((14 - utcHour) * 3_600_000, "DinnerTime"))
    }

    @After
    fun stop() {
        TimeZone.setDefault(zone)
        server.stop()
    }

    /** Today shows the feed's recipe on its card; the card's "Preview recipe" opens the recipe's details. */
    @Test
    fun todayShowsTheFeedsRecipeAndOpensIt() {
        // Published before Today opens, so its first load already gets this recipe.
        publish("""{"name":"Lemon Chicken","description":"Bright and quick","ingredients":["2 lemons","1 chicken"],"preparation":["Roast it"]}""")
        val today = openToday()
        val list = today.findViewById<EnhancedListView>(R.id.today_list)!!
        // The card is in the adapter before it is drawn; the scroll needs its position.
        AppTest.await { dinnerCardPosition(list) >= 0 }
        // the card sits below the screen's first cards: scrolled to
        list.setSelection(dinnerCardPosition(list))
        // Waits until the scrolled list has drawn the card's text.
        AppTest.await { "Lemon Chicken" in CalendarTestSupport.texts(list) }
        // Takes the drawn child holding the recipe's name as the card, since child indexes differ
        // from adapter positions.
        val card = (0 until list.childCount).map { list.getChildAt(it) }.first { "Lemon Chicken" in CalendarTestSupport.texts(it) }
        card.findViewById<View>(R.id.dinner_tonight_cta)!!.performClick()

        // The click only records the started intent, so the details screen is launched from it by
        // hand.
        val shown = AppTest.nextStarted()!!
        assertEquals(RecipeDetailsActivity::class.java.name, shown.component!!.className)
        val details = AppTest.launch<RecipeDetailsActivity>(shown)
        // The name, an ingredient and a step together show that the details come from the
        // published recipe.
        AppTest.await { CalendarTestSupport.texts(details).containsAll(listOf("Lemon Chicken", "2 lemons", "Roast it")) }
    }

    /** A feed recipe without preparation steps is no recipe to offer: Today loads it but shows no card. */
    @Test
    fun aRecipeWithoutStepsGetsNoCard() {
        // The preparation list is present but empty.
        publish("""{"name":"Mystery Stew","ingredients":["1 mystery"],"preparation":[]}""")
        openToday()
        // Waits until the provider has loaded the recipe, so a missing card can't be put down to
        // the recipe not having arrived.
        AppTest.await { TimeOneBotProvider.getInstance(AppTest.app).getDinnerTonightData()?.name == "Mystery Stew" }
        // Today opened again, with the recipe at hand
        val list = openToday().findViewById<EnhancedListView>(R.id.today_list)!!
        // Waits until the list holds items, so -1 means the card was left out and not that the
        // list is still empty.
        AppTest.await { list.adapter.count > 0 }
        assertEquals(-1, dinnerCardPosition(list))
    }

    /** Where Today's list holds the dinner-tonight card; -1 while it holds none. */
    private fun dinnerCardPosition(list: EnhancedListView): Int =
        (0 until list.adapter.count).indexOfFirst { list.adapter.getItem(it) is DinnerTonightCard }

    /** Publishes the day's recipe on the feed, as the feed's editors do. */
    private fun publish(recipe: String) {
        // The feed path is relative to the server's base URL.
        val connection = URL(server.baseUrl() + "feeds/recipes/dinnertonight.json").openConnection() as HttpURLConnection
        connection.requestMethod = "PUT"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        connection.outputStream.use { it.write(recipe.toByteArray()) }
        // Reading the response code sends the request; anything other than 200 fails the test
        // here.
        assertEquals(200, connection.responseCode)
    }

    /** Opens Today with the client configuration (its card order) loaded, as the loading screen does before it. */
    private fun openToday(): TodayActivity {
        val config = ClientConfigurationProvider.getInstance(AppTest.app)
        // The refresh sends no ETag, so the configuration is fetched in full.
        config.refreshWithNoEtag()
        // Today needs the card order before it launches, or it has no order to build its cards
        // from.
        AppTest.await { config.getCoziTodayCardOrder() != null }
        return AppTest.launch(CoziApplication.getTodayIntent(AppTest.app))
    }
}
