/*
 * Runs Robolectric tests of the meal planner on a 400 by 800 dp screen. The MealsProcess rule
 * gives each test a fresh process, a local server and a list of recipe sites. Each test signs in,
 * may seed recipes or meals on the server, and reaches the week through openWeek. It drives the
 * Compose screen through Meals by visible labels, then checks either the screen or what the server
 * holds. Dates are matched as the planner titles them, through asTitleForMealPlanner.
 */
package com.cyrazo.android.home.mealplanner

import android.Manifest
import android.app.Activity
import android.content.Intent
import androidx.lifecycle.ViewModelProvider
import com.cyrazo.android.AppTest
import com.cyrazo.android.CoziApplication
import com.cyrazo.android.R
import com.cyrazo.android.home.mealplanner.screen.shared.asTitleForMealPlanner
import com.cyrazo.android.main.launcher.LoadingActivity
import com.devcycle.sdk.android.api.DevCycleClient
import com.fasterxml.jackson.databind.JsonNode
import java.time.LocalDate
import java.time.ZoneId
import java.util.Date
import localserver.LocalServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

/**
 * The meal planner (behind the flag service's "meal-planner" flag) shows the week of
 * meals the server holds, plans a day's dinner on the server and adds recipes to the box.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp")
class MealPlannerTest {
    /**
     * server and sites are read from the rule when the test instance is built, after the rule has
     * started its process.
     */
    @get:Rule
    val meals = MealsProcess()
    private val server = meals.server
    private val sites = meals.sites
    /**
     * Today's date, formatted as the planner titles it. Tests look for exactly this text.
     */
    private val today = Date().asTitleForMealPlanner()

    @Test
    fun weekShowsTheMealsPlannedOnTheServer() {
        val accountId = AppTest.signIn(server)
        // The recipe exists first so the meal can point at its recipeBoxId.
        val boxId = addRecipeOnServer(accountId, "Lentil Soup").path("recipeBoxId").asText()
        val day = LocalDate.now()
        // A dinner from 18:00 to 20:00 today, linked to the recipe and written as another device
        // would.
        AppTest.serverSend(
            server, "POST", "api/ext/2412/$accountId/calendar/item/create",
            """{"item":{"itemType":"meal","datetimeStart":"${day}T18:00:00","datetimeEnd":"${day}T20:00:00",
            "description":"Lentil Soup","mealDetails":{"mealSlot":"dinner","mealItems":[{"recipeBoxId":"$boxId","text":"Lentil Soup"}]}}}"""
        )

        val planner = openWeek()

        // The week must show both today's title and the planned recipe.
        Meals.waitFor("today's dinner in the week", planner) { Meals.shows(planner, today) && Meals.shows(planner, "Lentil Soup") }
    }

    /** The week's arrows step a week forward and back. */
    @Test
    fun theWeeksArrowsChangeTheWeek() {
        AppTest.signIn(server)
        val planner = openWeek()
        // Today plus seven days, taken at the start of the day in the system zone and formatted
        // like today.
        val nextWeek = LocalDate.now().plusDays(7).let { Date.from(it.atStartOfDay(ZoneId.systemDefault()).toInstant()) }.asTitleForMealPlanner()

        Meals.tap(planner, planner.getString(R.string.meal_planner_next_week))
        // Forward must show next week's title and no longer today's. Back must do the reverse.
        Meals.waitFor("the next week", planner) { Meals.shows(planner, nextWeek) && !Meals.shows(planner, today) }
        Meals.tap(planner, planner.getString(R.string.meal_planner_previous_week))
        Meals.waitFor("this week again", planner) { Meals.shows(planner, today) && !Meals.shows(planner, nextWeek) }
    }

    @Test
    fun aDaysDinnerIsPlannedOnTheServer() {
        val accountId = AppTest.signIn(server)
        val boxId = addRecipeOnServer(accountId, "Lentil Soup").path("recipeBoxId").asText()
        val planner = openWeek()

        // Opening today's day, picking the recipe and confirming with the "Add 1 recipes" button
        // plans the dinner.
        Meals.tap(planner, today)
        Meals.tap(planner, "Add Lentil Soup to the calendar")
        Meals.tap(planner, "Add 1 recipes")

        Meals.waitFor("the dinner in the week", planner) { Meals.shows(planner, "Recipe added to $today") && Meals.shows(planner, "Lentil Soup") }
        // Inside its own initializer, the local val is not yet in scope, so meals.dinners is the
        // rule's method. It returns this month's meal items.
        val meals = meals.dinners(accountId)
        assertEquals(1, meals.size)
        // take(10) keeps only the yyyy-MM-dd part of the day field.
        assertEquals(LocalDate.now().toString(), meals[0].path("day").asText().take(10))
        assertEquals(boxId, meals[0].path("itemDetails").path("mealItems")[0].path("recipeBoxId").asText())
    }

    @Test
    fun recipesAreAddedFromAWebAddressAndFromScratch() {
        val accountId = AppTest.signIn(server)
        // The recipe page is served on loopback, and its server joins sites so the rule stops it
        // after the test.
        val (url, site) = Meals.page(Meals.recipePage("Pumpkin Pie", "1 pumpkin", "2 eggs"))
        sites += site
        val planner = openWeek()
        Meals.tap(planner, today)

        // the box is empty: the day offers to add a recipe
        Meals.tap(planner, "Add a recipe")
        Meals.tap(planner, "From scratch")
        Meals.type(planner, "Recipe name", "Toast")
        Meals.type(planner, "Add an ingredient", "2 slices of bread")
        Meals.tap(planner, "Save")
        // back on the day: the new recipe is picked for it
        Meals.waitFor("the new recipe on the day", planner) { Meals.shows(planner, "Remove Toast from the calendar") }

        // With a recipe in the box, the day now offers a new recipe instead of the first one.
        Meals.tap(planner, "Add a new recipe")
        Meals.tap(planner, "Add a recipe from a web address")
        Meals.type(planner, "Web address", url)
        Meals.tap(planner, "Save")
        Meals.waitFor("the scraped recipe on the day", planner) { Meals.shows(planner, "Remove Pumpkin Pie from the calendar") }

        // Sorting by name puts Pumpkin Pie before Toast, which the index checks below rely on.
        val box = AppTest.serverGet(server, "api/ext/2103/$accountId/food/recipe/").sortedBy { it.path("name").asText() }
        assertEquals(listOf("Pumpkin Pie", "Toast"), box.map { it.path("name").asText() })
        // The scraped ingredients keep the page's order.
        assertEquals(listOf("1 pumpkin", "2 eggs"), box[0].path("ingredients").map { it.path("name").asText() })
        assertEquals(listOf("2 slices of bread"), box[1].path("ingredients").map { it.path("name").asText() })
    }

    @Test
    fun aRecipeWithoutANameOrAddressIsNotSaved() {
        val accountId = AppTest.signIn(server)
        val planner = openWeek()
        Meals.tap(planner, today)
        Meals.tap(planner, "Add a recipe")

        Meals.tap(planner, "From scratch")
        Meals.tap(planner, "Save")
        // An empty name only shows a warning; the form stays open.
        Meals.waitFor("the name warning", planner) { Meals.shows(planner, "Please enter a recipe name.") }
        Meals.tap(planner, "Add a recipe from a web address")
        Meals.tap(planner, "Save")
        Meals.waitFor("the address warning", planner) { Meals.shows(planner, "Please enter a web address.") }

        // Neither warning may leave a recipe on the server.
        assertEquals(0, AppTest.serverGet(server, "api/ext/2103/$accountId/food/recipe/").size())
    }

    /**
     * The name is put into the JSON text unescaped. The server's reply node is returned, and tests
     * read its recipeBoxId.
     */
    private fun addRecipeOnServer(accountId: String, name: String): JsonNode = AppTest.serverSend(
        server, "POST", "api/ext/2103/$accountId/food/recipe/",
        """{"name":"$name","instructions":"Simmer.","ingredients":[{"name":"1 cup lentils"}]}"""
    )

    companion object {
        /**
         * The flag service serves "meal-planner" on; the launcher's loading screen identifies the
         * signed-in user to it (and goes on to the start screen), then the app's meals entry opens
         * the planner; its landing leads through the intro to the week.
         */
        fun openWeek(): Activity {
            // The flag is set before the launcher runs, so it is served when the user is
            // identified.
            DevCycleClient.served["meal-planner"] = true
            shadowOf(AppTest.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
            // Meals.started waits for the loading screen's next activity and takes it off the
            // queue; that start screen is not launched.
            AppTest.launch<LoadingActivity>(Intent(AppTest.app, LoadingActivity::class.java))
            Meals.started()

            // The application's meals intent must point at the planner itself.
            val intent = CoziApplication.getMealsIntent(AppTest.app)
            assertEquals(MealPlannerActivity::class.java.name, intent.component!!.className)
            val planner = AppTest.launch<MealPlannerActivity>(intent)
            // The planner loads its recipes and meals on a background thread as it opens; the week
            // tells it whether that load still runs from the state it was drawn with, so a load
            // ending while the week is first drawn leaves the planner loading for good (its spinner
            // then covers the day's screen). A user's tap comes long after the load: so does this.
            val network = ViewModelProvider(planner)[MealPlannerViewModel::class.java].networkFlow
            // The planner has finished loading once it is no longer loading and has either changed
            // data or errors.
            Meals.waitFor("the planner's data loaded", planner) { network.value.let { !it.isLoading && (it.dataHasChanged || it.hasErrors) } }
            // The landing screen leads to the intro, whose button leads to the week. The week's
            // title is computed anew here, because the companion has no test instance.
            Meals.tap(planner, "Meal Planner")
            Meals.tap(planner, "Start planning")
            Meals.waitFor("the week", planner) { Meals.shows(planner, Date().asTitleForMealPlanner()) }
            return planner
        }
    }
}
