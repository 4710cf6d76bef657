/*
 * Runs Robolectric tests of the shopping lists overview against the local server that the
 * SignedInAccount rule provides. Each test seeds the server through ListsTestSupport and launches
 * ListsActivity. It then acts on the current pager page, the edit screen, popup menus or dialogs,
 * and polls with AppTest.await until the server or the screen matches, because loading and syncing
 * finish later. The helpers page and saveName reach into the selected page's RecyclerView and the
 * name dialog. saveName expects an edit screen that has already been launched.
 */
package com.cyrazo.android.home.lists

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.cyrazo.android.AppTest
import com.cyrazo.android.SignedInAccount
import com.cyrazo.android.R
import com.cyrazo.android.home.lists.ListsTestSupport.putList
import com.cyrazo.android.home.lists.ListsTestSupport.texts
import com.cyrazo.android.home.lists.ListsTestSupport.touchCallback
import com.cyrazo.android.home.lists.ListsTestSupport.viewWithText
import com.cyrazo.android.home.lists.detail.ListDetailActivity
import com.cyrazo.android.home.lists.edit.EditList
import com.cyrazo.android.home.lists.edit.EditListShopping
import com.cyrazo.android.data.ListProvider
import com.cyrazo.android.runQueuedWork
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu

/** The lists overview shows the server's lists; lists are created, renamed and deleted. */
@RunWith(RobolectricTestRunner::class)
class ListsTest {
    @get:Rule
    val account = SignedInAccount()
    private val server = account.server
    private val accountId get() = account.accountId

    /**
     * Reads the account's shopping lists from the server as a JSON array. Tests compare its order,
     * titles and size().
     */
    private fun shoppingLists() = AppTest.serverGet(server, "api/ext/1004/$accountId/lists/shopping/")

    /**
     * Opens the overview for the shopping type through the screen's own intent factory, as the app
     * does.
     */
    private fun openLists(): ListsActivity =
        AppTest.launch(ListsActivity.getListsIntent(AppTest.app, ListsActivity.ListTypeEnum.SHOPPING))

    /** The list of lists on the page shown. */
    private fun page(lists: ListsActivity): RecyclerView {
        // Takes the fragment at the pager's current position and returns its RecyclerView. The !!
        // and requireView make a test fail at once if the page or its list has no view yet.
        val pager = lists.findViewById<ViewPager>(R.id.view_pager)!!
        val adapter = pager.adapter as ListsSectionsPagerAdapter
        return adapter.getItem(pager.currentItem).requireView().findViewById<RecyclerView>(R.id.list)!!
    }

    /** Edits the list name through the screen's name dialog and saves; returns the screen. */
    private fun saveName(screen: EditList<*, *>, name: String): EditList<*, *> {
        // A click on the name view opens a text dialog, which is the latest dialog. Its EditText
        // is found by tag in the dialog's window, and Done closes it.
        screen.findViewById<View>(R.id.view_name)!!.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.window!!.decorView.findViewWithTag<EditText>("text_dialog_edit").setText(name)
        dialog.findViewById<View>(R.id.done)!!.performClick()
        // Saving runs through the options menu. In the create test, that is what finishes the
        // screen with a result.
        shadowOf(screen).clickMenuItem(R.id.action_save)
        return screen
    }

    @Test
    fun overviewShowsTheServersListsAndSavesTheirNewOrder() {
        // Both lists exist before the screen opens, so the first load already sees them in this
        // order.
        putList(server, accountId, "shopping", "list-a", "Groceries", "Milk", "Bread")
        putList(server, accountId, "shopping", "list-b", "Hardware", "Nails")

        val lists = openLists()
        // The loading is asynchronous, hence the wait. texts flattens every visible row, so list
        // titles and their item texts all appear in one list.
        AppTest.await { texts(page(lists)).containsAll(listOf("Groceries", "Milk", "Bread", "Hardware", "Nails")) }
        // Groceries was put first and must come first on the page.
        assertTrue(texts(page(lists)).indexOf("Groceries") < texts(page(lists)).indexOf("Hardware"))

        // a drag of Hardware (row 2, under the back-to-school row) above Groceries, as ItemTouchHelper runs it
        val recycler = page(lists)
        // The helper returns the callback itself, and the test calls it directly. onMove moves
        // adapter position 2 onto 1, and clearView ends the drag as a lifted finger would. After
        // both calls, the server is expected to hold list-b before list-a.
        val callback = touchCallback(recycler)
        val from = recycler.findViewHolderForAdapterPosition(2)!!
        val to = recycler.findViewHolderForAdapterPosition(1)!!
        callback.onMove(recycler, from, to)
        callback.clearView(recycler, from)

        // The saved order is compared by listId, not by title.
        AppTest.await { shoppingLists().map { it.path("listId").asText() } == listOf("list-b", "list-a") }
    }

    @Test
    fun listIsCreatedRenamedAndDeleted() {
        val lists = openLists()
        // The add item starts the edit screen for a result. It is taken from the shadow rather
        // than really shown.
        shadowOf(lists).clickMenuItem(R.id.action_add)
        val started = shadowOf(lists).nextStartedActivityForResult
        assertEquals(EditListShopping::class.java.name, started.intent.component!!.className)

        // The edit screen is launched with exactly the intent the overview started, so any extras
        // it carries reach it.
        val create = saveName(AppTest.launch<EditListShopping>(started.intent), "Party")
        // A named list finishes the screen with RESULT_OK.
        assertTrue(create.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(create).resultCode)
        AppTest.await { shoppingLists().any { it.path("title").asText() == "Party" } }
        // single() also fails the test if the server holds no list or more than one.
        val listId = shoppingLists().single().path("listId").asText()
        // The new list's server id comes back in the result's "listId" extra.
        assertEquals(listId, shadowOf(create).resultIntent.getStringExtra("listId"))
        // the new list opens
        shadowOf(lists).receiveResult(started.intent, shadowOf(create).resultCode, shadowOf(create).resultIntent)
        // Handing the result back makes the overview start the detail screen for that same id.
        val detail = shadowOf(lists).nextStartedActivity
        assertEquals(ListDetailActivity::class.java.name, detail.component!!.className)
        assertEquals(listId, detail.getStringExtra("listId"))

        // rename through the list's menu
        AppTest.await { viewWithText(page(lists), "Party") != null }
        // Position 1 is the first list row, as Groceries was in the reorder test. Each row has its
        // own menu button.
        val row = page(lists).findViewHolderForAdapterPosition(1)!!.itemView
        row.findViewById<View>(R.id.menu_button)!!.performClick()
        val popup = ShadowPopupMenu.getLatestPopupMenu()
        // The popup's click listener is called directly with the edit item, standing in for a tap
        // on that item.
        shadowOf(popup).onMenuItemClickListener.onMenuItemClick(popup.menu.findItem(R.id.edit_list))
        val edit = shadowOf(lists).nextStartedActivityForResult
        // The rename goes straight to the server. Its result is not handed back to the overview.
        saveName(AppTest.launch<EditListShopping>(edit.intent), "Birthday party")
        AppTest.await { shoppingLists().single().path("title").asText() == "Birthday party" }

        // delete, confirmed in the dialog
        lists.onResume()
        AppTest.await { viewWithText(page(lists), "Birthday party") != null }
        page(lists).findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.menu_button)!!.performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.findItem(R.id.delete_list))
        (ShadowAlertDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The server empties first. The row is then checked at once, without a further wait.
        AppTest.await { shoppingLists().size() == 0 }
        assertTrue(viewWithText(page(lists), "Birthday party") == null)
    }

    @Test
    fun newListWithoutANameIsNotCreated() {
        val lists = openLists()
        shadowOf(lists).clickMenuItem(R.id.action_add)
        // A name of only spaces counts as no name.
        val create = saveName(AppTest.launch<EditListShopping>(shadowOf(lists).nextStartedActivityForResult.intent), "  ")

        // Saving with no name cancels the screen instead of creating a list.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(create).resultCode)
        // Queued background work runs first, so any upload it held would have reached the server
        // before the check.
        AppTest.runQueuedWork()
        assertEquals(0, shoppingLists().size())
        // The local list provider must hold no list either. Null and empty both pass.
        assertTrue(ListProvider.getShoppingListProvider(AppTest.app).lists.isNullOrEmpty())
    }

    @Test
    fun afterARotationTheListsTabScrollsTheShownPage() {
        putList(server, accountId, "shopping", "list-a", "Groceries", "Milk")
        // buildActivity keeps the controller, which recreate() needs. screen.get() returns the new
        // instance after a recreation.
        val screen = Robolectric.buildActivity(ListsActivity::class.java,
            ListsActivity.getListsIntent(AppTest.app, ListsActivity.ListTypeEnum.SHOPPING)).setup()
        AppTest.await { viewWithText(page(screen.get()), "Groceries") != null }

        screen.recreate()
        // the Lists tab tapped again, as on the bottom bar
        screen.get().findViewById<View>(R.id.lists)!!.performClick()
        AppTest.await { viewWithText(page(screen.get()), "Groceries") != null }
    }

    @Test
    fun choresPageOffersNoNewList() {
        val lists = AppTest.launch<ListsActivity>(ListsActivity.getChoresIntent(AppTest.app))
        // The support action bar is found by the AppCompat id in the window's decor view.
        val bar = lists.window.decorView.findViewById<Toolbar>(androidx.appcompat.R.id.action_bar)!!
        // The menu is inflated later, so the test waits for the item to exist. Add is present on
        // the chores page but hidden.
        AppTest.await { bar.menu.findItem(R.id.action_add) != null }
        assertFalse(bar.menu.findItem(R.id.action_add).isVisible)
    }
}
