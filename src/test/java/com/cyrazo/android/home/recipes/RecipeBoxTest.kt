/*
 * Drives the recipe screens under Robolectric against the server replacement that the MealsProcess
 * rule supplies, seeding recipes through its HTTP API and reading them back to check what the
 * screens saved. Each test signs in and seeds data. It then opens the box through the app's meals
 * intent and reaches the details and the editor by clicking rows and menu items, launching
 * whatever Meals.started() reports. It waits with Meals.waitFor, because loads and saves finish
 * asynchronously. The private helpers share one tree walk, views, which texts and photoUrls
 * filter; rows instead builds every adapter row, so it also sees rows that are not laid out.
 */
package com.cyrazo.android.home.recipes

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.cyrazo.android.AppTest
import com.cyrazo.android.CoziApplication
import com.cyrazo.android.R
import com.cyrazo.android.data.RecipeProvider
import com.cyrazo.android.home.lists.ListsTestSupport.viewWithText
import com.cyrazo.android.home.lists.edit.SelectShoppingList
import com.cyrazo.android.home.mealplanner.Meals
import com.cyrazo.android.home.mealplanner.MealPlannerTest
import com.cyrazo.android.home.mealplanner.MealsProcess
import com.cyrazo.android.home.mealplanner.screen.shared.asTitleForMealPlanner
import com.cyrazo.android.widget.FilterEditText
import com.cyrazo.android.widget.PhotoViewPagerAdapter
import androidx.viewpager.widget.ViewPager
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import com.fasterxml.jackson.databind.JsonNode
import java.time.LocalDate
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import android.app.DatePickerDialog
import android.content.DialogInterface

/**
 * The recipe box (the meals entry while the meal planner flag is off), a recipe's
 * details, its editor, and a recipe shared to the app from a browser, which lands in the box and
 * is then planned for a day in the meal planner.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h800dp")
class RecipeBoxTest {
    /**
     * The rule supplies both the server replacement and the list of served pages, and the two
     * fields below read them once, when the test instance is built.
     */
    @get:Rule
    val meals = MealsProcess()
    private val server = meals.server
    /**
     * Tests append each page built by Meals.page here before they share that page's URL with the
     * app.
     */
    private val sites = meals.sites

    /** The box lists and searches the family's recipes; its title opens the folders and the curated packs. */
    @Test
    fun recipeBoxListsSearchesAndOpensAFolderAndACuratedPack() {
        // The returned account id goes into every server path below.
        val accountId = AppTest.signIn(server)
        // The folder argument adds a "has-folder" tag, so Lentil Soup and Tomato Soup both go in
        // Soups and Pumpkin Pie goes in no folder.
        addRecipeOnServer(accountId, "Lentil Soup", "1 cup lentils", folder = "Soups")
        addRecipeOnServer(accountId, "Pumpkin Pie", "1 pumpkin")
        addRecipeOnServer(accountId, "Tomato Soup", "4 tomatoes", folder = "Soups")
        server.addCuratedRecipe(accountId, "Quick Chili", "Weeknight")

        val box = openRecipeBox()
        // The expected list is compared exactly, so extra rows or a different order also fail the
        // wait.
        Meals.waitFor("the family recipes", box) { rows(box) == listOf("Lentil Soup", "Pumpkin Pie", "Tomato Soup") }
        // The lower-case "pumpkin" must match "Pumpkin Pie", so the search ignores case.
        box.findViewById<FilterEditText>(R.id.filter)!!.setText("pumpkin")
        Meals.waitFor("the search result", box) { rows(box) == listOf("Pumpkin Pie") }

        // The search text is still "pumpkin" here, yet both soups are expected, so picking a
        // folder must replace the search result.
        pickFolder(box, "Soups")
        Meals.waitFor("the folder's recipes", box) { rows(box) == listOf("Lentil Soup", "Tomato Soup") }
        // The curated pack is picked from the same drop-down as the family's folders.
        pickFolder(box, "Weeknight")
        Meals.waitFor("the curated pack's recipes", box) { rows(box) == listOf("Quick Chili") }
    }

    /** A row that showed a search result, tapped once the search is cleared, opens the recipe it now shows. */
    @Test
    fun aRowTappedAfterTheSearchIsClearedOpensTheRecipeItShows() {
        val accountId = AppTest.signIn(server)
        addRecipeOnServer(accountId, "Lentil Soup", "1 cup lentils")
        addRecipeOnServer(accountId, "Pumpkin Pie", "1 pumpkin")
        val box = openRecipeBox()
        val filter = box.findViewById<FilterEditText>(R.id.filter)!!
        val list = box.findViewById<ListView>(android.R.id.list)!!
        // Unlike rows, this looks only at laid-out children that are shown, so it finds what the
        // user actually sees, including a row view reused from the search.
        fun shownRow(name: String) = (0 until list.childCount).map { list.getChildAt(it) }
            .firstOrNull { it.isShown && it.findViewById<TextView>(R.id.name)!!.text.toString() == name }
        Meals.waitFor("the family recipes", box) { shownRow("Lentil Soup") != null && shownRow("Pumpkin Pie") != null }
        filter.setText("pumpkin")
        Meals.waitFor("the search result", box) { shownRow("Lentil Soup") == null && shownRow("Pumpkin Pie") != null }
        filter.setText("")
        Meals.waitFor("the family recipes again", box) { shownRow("Lentil Soup") != null }

        // the row is touched in its middle, as a finger would
        val row = shownRow("Lentil Soup")!!
        // Both events share one down time, and the up comes 50 ms after the down, so the pair
        // reads as a tap rather than a long press.
        val time = SystemClock.uptimeMillis()
        // The coordinates are relative to the row, because the events are dispatched to the row
        // itself.
        val (x, y) = row.width / 2f to row.height / 2f
        row.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        row.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0))
        // This is the intent the tap started.
        val opened = Meals.started()
        assertEquals(RecipeDetailsActivity::class.java.name, opened.component!!.className)
        // The id extra must resolve to Lentil Soup and not to Pumpkin Pie, which this row showed
        // during the search.
        assertEquals("Lentil Soup", RecipeProvider.getInstance(AppTest.app).getRecipeById(opened.getStringExtra("EXTRA__RECIPE_ID"))!!.name)
    }

    /**
     * Sharing builds a chooser whose text holds a link made from the account id and the box id.
     * Adding to shopping puts the recipe's title and its ingredients on the shopping list the user
     * picks.
     */
    @Test
    fun recipeDetailsAreSharedAndTheirIngredientsGoOnAShoppingList() {
        val accountId = AppTest.signIn(server)
        // The POST response carries the recipeBoxId that the share link is built from.
        val boxId = addRecipeOnServer(accountId, "Lentil Soup", "1 cup lentils", "2 carrots").path("recipeBoxId").asText()
        // A shopping list must exist, or the picker would have no row to tap.
        AppTest.serverSend(server, "PUT", "api/ext/1004/$accountId/lists/shopping/groceries", """{"title":"Groceries","listType":"shopping","items":[]}""")
        val details = openDetails("Lentil Soup")
        Meals.waitFor("the recipe", details) { texts(details).containsAll(listOf("Lentil Soup", "1 cup lentils", "2 carrots")) }

        shadowOf(details).clickMenuItem(R.id.action_share)
        val chooser = Meals.started()
        assertEquals(chooser.toString(), Intent.ACTION_CHOOSER, chooser.action)
        // The typed getParcelableExtra overload is newer, so the older string-keyed form is used
        // and its warning suppressed.
        @Suppress("DEPRECATION")
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("/share/recipe/$accountId/$boxId"))

        shadowOf(details).clickMenuItem(R.id.action_add_to_shopping)
        val select = Meals.started()
        assertEquals(SelectShoppingList::class.java.name, select.component!!.className)
        // The started intent is only recorded, so the picker is launched here.
        val picker = AppTest.launch<SelectShoppingList>(select)
        val lists = picker.findViewById<ListView>(android.R.id.list)!!
        Meals.waitFor("the shopping lists", picker) { lists.adapter.count > 0 }
        // The first row is built by the adapter and clicked, and buttonDone then completes the
        // choice.
        lists.adapter.getView(0, null, lists).performClick()
        picker.buttonDone(null)

        // Each value is searched with its quotes, so only whole JSON strings match. The title is
        // expected in upper case, as "LENTIL SOUP".
        Meals.waitFor("the ingredients on the server's shopping list") {
            AppTest.serverGet(server, "api/ext/1004/$accountId/lists/shopping/").toString().let { lists ->
                listOf("LENTIL SOUP", "1 cup lentils", "2 carrots").all { lists.contains("\"$it\"") }
            }
        }
    }

    /**
     * A title of only spaces keeps the editor open with a "required" error. A valid title and new
     * instructions are saved to the server, and the ingredients are left unchanged.
     */
    @Test
    fun anEditedRecipeIsSavedAndAnEmptyTitleIsRefused() {
        val accountId = AppTest.signIn(server)
        val boxId = addRecipeOnServer(accountId, "Lentil Soup", "1 cup lentils").path("recipeBoxId").asText()
        val details = openDetails("Lentil Soup")
        shadowOf(details).clickMenuItem(R.id.action_edit)
        val editor = AppTest.launch<RecipeDetailsEditActivity>(Meals.started())
        val name = editor.findViewById<EditText>(R.id.name_edit)!!

        // A single space counts as empty, so saving is refused and the activity does not finish.
        name.setText(" ")
        shadowOf(editor).clickMenuItem(R.id.action_save)
        assertTrue(!editor.isFinishing)
        assertEquals(editor.getString(R.string.label_required), editor.findViewById<com.google.android.material.textfield.TextInputLayout>(R.id.name_text_input_layout)!!.error)

        name.setText("Red Lentil Soup")
        editor.findViewById<EditText>(R.id.instructions_edit)!!.setText("Simmer for 30 minutes.")
        // This save is accepted and finishes the editor; the server is then polled, because the
        // upload completes later.
        shadowOf(editor).clickMenuItem(R.id.action_save)
        assertTrue(editor.isFinishing)
        Meals.waitFor("the edited recipe on the server") {
            recipe(accountId, boxId)?.path("name")?.asText() == "Red Lentil Soup"
        }
        assertEquals("Simmer for 30 minutes.", recipe(accountId, boxId)!!.path("instructions").asText())
        // The ingredients, untouched in the editor, must come back exactly as seeded.
        assertEquals(listOf("1 cup lentils"), recipe(accountId, boxId)!!.path("ingredients").map { it.path("name").asText() })
    }

    /** A photo picked in the recipe's editor is uploaded for the recipe, saved with it and shown on it. */
    @Test
    fun aPhotoAddedInTheEditorShowsOnTheRecipe() {
        val accountId = AppTest.signIn(server)
        val boxId = addRecipeOnServer(accountId, "Lentil Soup", "1 cup lentils").path("recipeBoxId").asText()
        // The permission is granted in advance, so choosing the gallery goes straight to the
        // picker.
        shadowOf(AppTest.app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        val details = openDetails("Lentil Soup")
        shadowOf(details).clickMenuItem(R.id.action_edit)
        val editor = AppTest.launch<RecipeDetailsEditActivity>(Meals.started())

        // The camera-photo label opens a dialog that lists the photo sources.
        viewWithText(editor.window.decorView, editor.getString(R.string.menu_camera_photo))!!.performClick()
        // the photo source menu: the gallery
        shadowOf((ShadowDialog.getLatestDialog() as AlertDialog).listView).performItemClick(0)
        // This is the gallery request, which receiveResult answers below with a file URI, as the
        // picker would.
        val picker = shadowOf(editor).nextStartedActivityForResult
        val photo = File(AppTest.app.cacheDir, "soup.png")
        // The 40 by 30 image's width is checked again after it is downloaded from the server.
        ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", photo)
        shadowOf(editor).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        // The upload is done once the editor's pager holds exactly one URL.
        Meals.waitFor("the uploaded photo in the editor", editor) { photoUrls(editor).size == 1 }
        shadowOf(editor).clickMenuItem(R.id.action_save)

        Meals.waitFor("the photo saved with the recipe") { recipe(accountId, boxId)!!.path("photos").size() == 1 }
        val url = recipe(accountId, boxId)!!.path("photos")[0].path("viewUrl").asText()
        // The editor must be showing the same URL that the server stored.
        assertEquals(listOf(url), photoUrls(editor))
        Meals.waitFor("the photo on the recipe", details) { photoUrls(details) == listOf(url) }
        // Fetching the stored URL must return the uploaded image, identified by its width of 40.
        assertEquals(40, ImageIO.read(java.net.URL(url)).width)
    }

    /**
     * The done-criterion: a recipe shared from a browser lands in the box; from its details it is
     * planned for today's dinner, and the meal planner's week shows it.
     */
    @Test
    fun aRecipeSharedFromABrowserLandsInTheBoxAndIsPlannedForADay() {
        val accountId = AppTest.signIn(server)
        // Meals.page returns the page's URL together with the site that serves it.
        val (url, site) = Meals.page(Meals.recipePage("Pumpkin Pie", "1 pumpkin", "2 eggs"))
        sites += site

        val send = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url)
        // Limiting the query to the app's own package and calling single() checks that exactly one
        // activity accepts shared plain text.
        send.setPackage(AppTest.app.packageName)
        val target = AppTest.app.packageManager.queryIntentActivities(send, 0).single().activityInfo
        assertEquals(RecipeAddActivity::class.java.name, target.name)
        // The resolved class is set explicitly, because the launch helper needs a concrete
        // component.
        AppTest.launch<RecipeAddActivity>(send.setClassName(AppTest.app, target.name))

        // Adding the recipe starts its details screen.
        val shown = Meals.started()
        assertEquals(RecipeDetailsActivity::class.java.name, shown.component!!.className)
        // The box must hold only the scraped recipe, with its ingredients in the page's order.
        val box = AppTest.serverGet(server, "api/ext/1505/$accountId/food/recipe/")
        assertEquals(listOf("Pumpkin Pie"), box.map { it.path("name").asText() })
        assertEquals(listOf("1 pumpkin", "2 eggs"), box[0].path("ingredients").map { it.path("name").asText() })
        val boxId = box[0].path("recipeBoxId").asText()

        val details = AppTest.launch<RecipeDetailsActivity>(shown)
        shadowOf(details).clickMenuItem(R.id.action_add_to_dinner)
        // The date picker opens asynchronously, so the test waits for it.
        Meals.waitFor("the day picker", details) { ShadowDialog.getLatestDialog() is DatePickerDialog }
        // the picker opens on today
        (ShadowDialog.getLatestDialog() as DatePickerDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val day = LocalDate.now()
        // The dinner is matched by the recipe's box id among its meal items, not by the recipe's
        // name.
        Meals.waitFor("the dinner on the server") { meals.dinners(accountId).any { it.path("itemDetails").path("mealItems").any { item -> item.path("recipeBoxId").asText() == boxId } } }
        // Only the first ten characters, the ISO date part of the day string, are compared with
        // today.
        assertEquals(day.toString(), meals.dinners(accountId)[0].path("day").asText().take(10))

        val planner = MealPlannerTest.openWeek()
        // The week must show both today's title, in the planner's format, and the recipe.
        Meals.waitFor("today's dinner in the week", planner) { Meals.shows(planner, Date().asTitleForMealPlanner()) && Meals.shows(planner, "Pumpkin Pie") }
    }

    /**
     * A page with no recipe leaves the add screen showing the scraper error, and nothing is stored
     * on the server.
     */
    @Test
    fun aSharedPageWithoutARecipeShowsTheScraperError() {
        val accountId = AppTest.signIn(server)
        val (url, site) = Meals.page("<html><body>No recipe here</body></html>")
        sites += site

        // This intent names its class directly and skips the resolution check of the previous
        // test.
        val add = AppTest.launch<RecipeAddActivity>(
            Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, url).setClassName(AppTest.app, RecipeAddActivity::class.java.name)
        )
        val error = add.findViewById<TextView>(R.id.error_text_view)!!
        Meals.waitFor("the scraper error", add) { error.visibility == View.VISIBLE }
        assertEquals(add.getString(R.string.recipe_scraper_error), error.text.toString())
        // The box stays empty after the failed scrape.
        assertEquals(0, AppTest.serverGet(server, "api/ext/1505/$accountId/food/recipe/").size())
    }

    /**
     * Builds the JSON by string templates, with no escaping, so names and ingredients must contain
     * no quotes or backslashes. With "1 cup lentils" and "2 carrots", the ingredients become
     * [{"name":"1 cup lentils"},{"name":"2 carrots"}]. A folder adds
     * ,"tags":{"has-folder":["Soups"]} before the closing brace. The server's response is
     * returned.
     */
    private fun addRecipeOnServer(accountId: String, name: String, vararg ingredients: String, folder: String? = null): JsonNode =
        AppTest.serverSend(
            server, "POST", "api/ext/2103/$accountId/food/recipe/",
            """{"name":"$name","instructions":"Cook.","ingredients":[${ingredients.joinToString(",") { "{\"name\":\"$it\"}" }}]""" +
                (folder?.let { ""","tags":{"has-folder":["$it"]}""" } ?: "") + "}"
        )

    /**
     * Reads the whole box and returns null when no recipe has this id, so a poll can run before a
     * save reaches the server.
     */
    private fun recipe(accountId: String, boxId: String): JsonNode? =
        AppTest.serverGet(server, "api/ext/1505/$accountId/food/recipe/").firstOrNull { it.path("recipeBoxId").asText() == boxId }

    /** The app's meals entry: with the meal planner flag off (the flag service's default) it is the recipe box. */
    private fun openRecipeBox(): RecipesActivity {
        // The meals intent must resolve to the recipe box.
        val intent = CoziApplication.getMealsIntent(AppTest.app)
        assertEquals(RecipesActivity::class.java.name, intent.component!!.className)
        val box = AppTest.launch<RecipesActivity>(intent)
        // a free account's first visit of the day also opens Today (its once-a-day redirect)
        assertEquals(com.cyrazo.android.home.home.TodayActivity::class.java.name, Meals.started().component!!.className)
        return box
    }

    /**
     * Opens the box, waits for the named recipe, clicks its row and launches the details activity
     * that the click started.
     */
    private fun openDetails(name: String): RecipeDetailsActivity {
        val box = openRecipeBox()
        Meals.waitFor("the recipe in the box", box) { rows(box).contains(name) }
        val list = box.findViewById<ListView>(android.R.id.list)!!
        // A fresh row is built from the adapter and clicked directly; first() throws when no row
        // has that name.
        val row = (0 until list.adapter.count).map { list.adapter.getView(it, null, list) }
            .first { it.findViewById<TextView>(R.id.name)!!.text.toString() == name }
        row.performClick()
        return AppTest.launch(Meals.started())
    }

    /** Taps the box's title, then [folder] in the drop-down it opens. */
    private fun pickFolder(box: RecipesActivity, folder: String) {
        // Tapping the title opens a popup window, which is read from the application shadow as the
        // latest one.
        box.findViewById<View>(R.id.action_bar_title_text)!!.performClick()
        var item: View = viewWithText(shadowOf(AppTest.app).latestPopupWindow.contentView, folder)!!
        // Climbs from the text view to the nearest ancestor with a click listener, because the
        // label itself does not handle clicks.
        while (!item.hasOnClickListeners()) item = item.parent as View
        item.performClick()
    }

    /** The photos the screen's photo pager pages through. */
    private fun photoUrls(screen: Activity): List<String> =
        views(screen.findViewById(R.id.cozi_photo_view_pager)!!).filterIsInstance<ViewPager>().single()
            .let { (it.adapter as PhotoViewPagerAdapter).photoUrls.orEmpty().toList() }

    /**
     * Returns an empty list before the content view holds the list. It builds every row with a
     * null convertView, so rows that are not laid out count too.
     */
    private fun rows(box: RecipesActivity): List<String> {
        val list = box.findViewById<ListView>(android.R.id.list) ?: return emptyList()
        return (0 until list.adapter.count).map { list.adapter.getView(it, null, list).findViewById<TextView>(R.id.name)!!.text.toString() }
    }

    /**
     * Walks the tree depth-first, in pre-order, with the given view first.
     */
    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())

    /**
     * Only shown text views count, so hidden labels can't satisfy a wait.
     */
    private fun texts(activity: Activity): List<String> =
        views(activity.window.decorView).filterIsInstance<TextView>().filter { it.isShown }.map { it.text.toString() }
}
