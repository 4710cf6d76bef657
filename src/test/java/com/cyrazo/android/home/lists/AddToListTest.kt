/*
 * Checks the path from a recipe to a shopping list. openPicker opens Lists and starts
 * RecipeDetailsActivity with inline recipe JSON. It then taps the recipe's add-to-shopping item
 * and launches the SelectShoppingList it starts. Lists are seeded on the server with putList, the
 * picker's rows are found by their text, and results are read back from the server's shopping
 * lists. SignedInAccount supplies the server and account for each test.
 */
package com.cyrazo.android.home.lists

import android.widget.ListView
import com.cyrazo.android.AppTest
import com.cyrazo.android.SignedInAccount
import com.cyrazo.android.R
import com.cyrazo.android.data.ListProvider
import com.cyrazo.android.home.lists.ListsTestSupport.putList
import com.cyrazo.android.home.lists.ListsTestSupport.viewWithText
import com.cyrazo.android.home.lists.detail.ListDetailActivity
import com.cyrazo.android.home.lists.edit.SelectShoppingList
import com.cyrazo.android.home.recipes.RecipeDetailsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** A recipe's ingredients go to the shopping list picked in SelectShoppingList. */
@RunWith(RobolectricTestRunner::class)
class AddToListTest {
    @get:Rule
    val account = SignedInAccount()
    private val server = account.server
    /**
     * A getter, so the id is read from the rule each time it is used, after the rule has signed
     * in, not when the class is built.
     */
    private val accountId get() = account.accountId

    @Test
    fun recipeIngredientsAreAddedToThePickedShoppingList() {
        // Groceries starts with one item and Party with none, so a change to either shows which
        // list got the ingredients.
        putList(server, accountId, "shopping", "groceries", "Groceries", "Milk")
        putList(server, accountId, "shopping", "party", "Party")
        val select = openPicker("""{"name":"Flour"},{"name":"Eggs"}""")
        val rows = select.findViewById<ListView>(android.R.id.list)!!
        AppTest.await { viewWithText(rows, "Party") != null }
        (viewWithText(rows, "Party")!!.parent as android.view.View).performClick()
        select.findViewById<android.view.View>(R.id.confirm)!!.performClick()

        // Done starts ListDetailActivity, whose listId extra names the picked list.
        val detail = AppTest.nextStarted()!!
        assertEquals(ListDetailActivity::class.java.name, detail.component!!.className)
        assertEquals("party", detail.getStringExtra("listId"))
        AppTest.await {
            val party = AppTest.serverGet(server, "api/ext/1004/$accountId/lists/shopping/").first { it.path("listId").asText() == "party" }
            // Party must hold the recipe's name in capitals followed by the ingredients in recipe
            // order: PANCAKES, Flour, Eggs.
            party.path("items").map { it.path("text").asText() } == listOf("PANCAKES", "Flour", "Eggs")
        }
        // Groceries is read after the wait and must still hold only Milk, which shows that only
        // the picked list changed.
        val groceries = AppTest.serverGet(server, "api/ext/1004/$accountId/lists/shopping/").first { it.path("listId").asText() == "groceries" }
        assertEquals(listOf("Milk"), groceries.path("items").map { it.path("text").asText() })
    }

    /** The list picked in SelectShoppingList stays picked when a sync reloads the lists before Done. */
    @Test
    fun thePickedShoppingListStaysPickedThroughASync() {
        putList(server, accountId, "shopping", "groceries", "Groceries", "Milk")
        putList(server, accountId, "shopping", "party", "Party")
        val select = openPicker("""{"name":"Flour"}""")
        val rows = select.findViewById<ListView>(android.R.id.list)!!
        AppTest.await { viewWithText(rows, "Party") != null }
        (viewWithText(rows, "Party")!!.parent as android.view.View).performClick()

        // another device adds a list, and the app reloads the shopping lists
        putList(server, accountId, "shopping", "hardware", "Hardware")
        // refreshList reloads the shopping lists as a sync would. The wait for Hardware in the
        // rows proves the picker redrew before Done.
        ListProvider.getShoppingListProvider(AppTest.app).refreshList()
        AppTest.await { viewWithText(rows, "Hardware") != null }
        select.findViewById<android.view.View>(R.id.confirm)!!.performClick()

        assertEquals("party", AppTest.nextStarted()!!.getStringExtra("listId"))
    }

    /** With no shopping list to pick, Done in SelectShoppingList says nothing was added. */
    @Test
    fun withNoShoppingListDoneSaysNothingWasAdded() {
        val select = openPicker("""{"name":"Flour"}""")
        // A non-null lists value means the provider has finished loading before Done is pressed.
        AppTest.await { ListProvider.getShoppingListProvider(AppTest.app).lists != null }
        select.findViewById<android.view.View>(R.id.confirm)!!.performClick()

        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // The dialog's view tree must contain the failure message string.
        assertNotNull(viewWithText(dialog.window!!.decorView, AppTest.app.getString(R.string.message_failed_add_to_cozi)))
    }

    /** Opens a recipe with these ingredients and taps its add-to-shopping action, which starts the list picker. */
    private fun openPicker(ingredients: String): SelectShoppingList {
        val lists = AppTest.launch<ListsActivity>(ListsActivity.getListsIntent(AppTest.app, ListsActivity.ListTypeEnum.SHOPPING))
        // The ingredients string is spliced as-is into the JSON array, so callers pass
        // comma-separated objects.
        RecipeDetailsActivity.startRecipeDetailsDinnerTonightActivity(lists,
            """{"recipeId":"pancakes","name":"Pancakes","ingredients":[$ingredients]}""", true)
        val recipe = AppTest.launch<RecipeDetailsActivity>(AppTest.nextStarted()!!)
        shadowOf(recipe).clickMenuItem(R.id.action_add_to_shopping)
        val started = AppTest.nextStarted()!!
        assertEquals(SelectShoppingList::class.java.name, started.component!!.className)
        // The picker is launched from the intent just checked, and the activity is returned for
        // the test to drive.
        return AppTest.launch(started)
    }
}
