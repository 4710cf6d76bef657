/*
 * Tests list items end to end. openList opens ListsActivity on a tab and taps a list open in
 * ListDetailActivity. row finds an item's ViewHolder in the RecyclerView, and items and texts read
 * the same list back from the server. Each step acts on the screen and then awaits the server's
 * copy, so the asserts check the order the server holds. touchCallback and a reflected refresh
 * listener let drags and pulls run without real gestures.
 */
package com.cyrazo.android.home.lists

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.cyrazo.android.AppTest
import com.cyrazo.android.SignedInAccount
import com.cyrazo.android.R
import com.cyrazo.android.data.AccountPersonProvider
import com.cyrazo.android.home.lists.ListsTestSupport.clickRow
import com.cyrazo.android.home.lists.ListsTestSupport.putList
import com.cyrazo.android.home.lists.ListsTestSupport.texts
import com.cyrazo.android.home.lists.ListsTestSupport.touchCallback
import com.cyrazo.android.home.lists.ListsTestSupport.viewWithText
import com.cyrazo.android.home.lists.detail.ListDetailActivity
import com.cyrazo.android.home.lists.edit.EditListToDo
import com.fasterxml.jackson.databind.JsonNode
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** A list's items are added, checked, edited, reordered and deleted; to-do lists keep owner and due dates. */
@RunWith(RobolectricTestRunner::class)
class ListItemsTest {
    @get:Rule
    val account = SignedInAccount()
    private val server = account.server
    private val accountId get() = account.accountId

    /**
     * To-do lists keep their entries under children and other types under items; first throws if
     * no list has the id.
     */
    private fun items(type: String, listId: String): JsonNode =
        AppTest.serverGet(server, "api/ext/1004/$accountId/lists/$type/").first { it.path("listId").asText() == listId }
            .path(if (type == "todo") "children" else "items")

    private fun texts(type: String, listId: String) = items(type, listId).map { it.path("text").asText() }

    /** Opens the lists screen on [tab] and from it the list titled [title]. */
    private fun openList(tab: ListsActivity.ListTypeEnum, title: String): ListDetailActivity {
        val lists = AppTest.launch<ListsActivity>(ListsActivity.getListsIntent(AppTest.app, tab))
        val pager = lists.findViewById<ViewPager>(R.id.view_pager)!!
        // The lambda fetches the current page's view on every call, so the wait and the click each
        // see the page as it is at that moment.
        val page = { (pager.adapter as ListsSectionsPagerAdapter).getItem(pager.currentItem).requireView() }
        AppTest.await { viewWithText(page(), title) != null }
        clickRow(page(), title)
        return AppTest.launch(AppTest.nextStarted()!!)
    }

    private fun recycler(screen: ListDetailActivity) = screen.findViewById<RecyclerView>(R.id.list)!!

    /** The row showing the item [text]. */
    private fun row(screen: ListDetailActivity, text: String): RecyclerView.ViewHolder {
        // The wait comes first so that the row exists; then the ViewHolder of the first child
        // holding the text is returned.
        AppTest.await { viewWithText(recycler(screen), text) != null }
        val recycler = recycler(screen)
        return recycler.getChildViewHolder((0 until recycler.childCount).map { recycler.getChildAt(it) }
            .first { viewWithText(it, text) != null })
    }

    /** Runs what a pull on the list does. */
    private fun pullToRefresh(swipe: SwipeRefreshLayout) {
        // The refresh listener is read from SwipeRefreshLayout's private mListener field by
        // reflection and called directly, as a completed pull would call it.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    @Test
    fun itemsAreAddedCheckedEditedReorderedAndDeleted() {
        putList(server, accountId, "shopping", "groceries", "Groceries", "Milk", "Bread", "Eggs")
        val screen = openList(ListsActivity.ListTypeEnum.SHOPPING, "Groceries")
        AppTest.await { texts(recycler(screen)).containsAll(listOf("Milk", "Bread", "Eggs")) }

        // add: typed in the field and sent with the keyboard's Done, it goes to the top
        screen.findViewById<EditText>(R.id.add_item)!!.apply { setText("Butter"); onEditorAction(EditorInfo.IME_ACTION_DONE) }
        // New items go to the top, so Butter comes before the three seeded items.
        AppTest.await { texts("shopping", "groceries") == listOf("Butter", "Milk", "Bread", "Eggs") }

        // check off
        row(screen, "Milk").itemView.findViewById<CheckBox>(R.id.listitemcheckbox)!!.performClick()
        // The server's Milk entry must become completed.
        AppTest.await { items("shopping", "groceries").first { it.path("text").asText() == "Milk" }.path("completed").asBoolean() }

        // edit: a tap opens the row's editor, Done saves it
        row(screen, "Bread").itemView.findViewById<View>(R.id.listitemtextview)!!.performClick()
        // Each lookup goes through row again, because the RecyclerView may rebind the item to
        // another view.
        AppTest.await { row(screen, "Bread").itemView.findViewById<View>(R.id.textview_edit)!!.visibility == View.VISIBLE }
        row(screen, "Bread").itemView.findViewById<EditText>(R.id.textview_edit)!!.apply { setText("Rye bread"); onEditorAction(EditorInfo.IME_ACTION_DONE) }
        AppTest.await { texts("shopping", "groceries") == listOf("Butter", "Milk", "Rye bread", "Eggs") }

        // reorder: Eggs dragged to the top, as ItemTouchHelper runs a drag
        val callback = touchCallback(recycler(screen))
        val eggs = row(screen, "Eggs")
        // onMove moves Eggs from position 3 to 0, turning Butter, Milk, Rye bread, Eggs into Eggs,
        // Butter, Milk, Rye bread. The server is checked only after clearView, which is where
        // ItemTouchHelper ends a drag.
        callback.onMove(recycler(screen), eggs, recycler(screen).findViewHolderForAdapterPosition(0)!!)
        // A bindingAdapterPosition of 0 shows the adapter has taken the move before the drag ends.
        AppTest.await { eggs.bindingAdapterPosition == 0 }
        callback.clearView(recycler(screen), eggs)
        AppTest.await { texts("shopping", "groceries") == listOf("Eggs", "Butter", "Milk", "Rye bread") }

        // delete from the row's editor
        row(screen, "Butter").itemView.findViewById<View>(R.id.listitemtextview)!!.performClick()
        // The edit bar with its delete button appears only after the text is tapped.
        AppTest.await { row(screen, "Butter").itemView.findViewById<View>(R.id.edit_bar)!!.visibility == View.VISIBLE }
        row(screen, "Butter").itemView.findViewById<View>(R.id.delete_button)!!.performClick()
        AppTest.await { texts("shopping", "groceries") == listOf("Eggs", "Milk", "Rye bread") }
        // The deleted row must also be gone from the screen.
        assertEquals(null, viewWithText(recycler(screen), "Butter"))
    }

    @Test
    fun todoListHasItsOwnerAndACheckedTodoKeepsItsDueDate() {
        val people = AccountPersonProvider.getInstance(AppTest.app)
        people.refresh()
        // Members must be loaded first, since the new list's owner is compared with the first of
        // getMembers(true).
        AppTest.await { people.getMembers(true).isNotEmpty() }
        val lists = AppTest.launch<ListsActivity>(ListsActivity.getListsIntent(AppTest.app, ListsActivity.ListTypeEnum.TODO))
        shadowOf(lists).clickMenuItem(R.id.action_add)
        val create = AppTest.launch<EditListToDo>(AppTest.nextStarted()!!)
        create.findViewById<View>(R.id.view_name)!!.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // The name dialog's field is found by its tag and its Done keeps the name; the menu's Save
        // then creates the list.
        dialog.window!!.decorView.findViewWithTag<EditText>("text_dialog_edit").setText("Sam's jobs")
        dialog.findViewById<View>(R.id.done)!!.performClick()
        shadowOf(create).clickMenuItem(R.id.action_save)

        var list: JsonNode? = null
        // The lambda stores the found list in the outer var, so it is used after the wait without
        // a second query.
        AppTest.await {
            list = AppTest.serverGet(server, "api/ext/1004/$accountId/lists/todo/").firstOrNull { it.path("title").asText() == "Sam's jobs" }
            list != null
        }
        val listId = list!!.path("listId").asText()
        assertEquals(people.getMembers(true)[0].id, list!!.path("owner").asText())

        // another device adds a to-do with a due date
        AppTest.serverSend(server, "PUT", "api/ext/1004/$accountId/lists/todo/$listId/item/homework",
            """{"text":"Homework","completed":false,"due":"2026-12-18T00:00:00"}""")
        val screen = openList(ListsActivity.ListTypeEnum.TODO, "Sam's jobs")
        // Calling the refresh listener makes the screen fetch the list again, so Homework can
        // appear.
        pullToRefresh(screen.findViewById(R.id.swiperefresh)!!)
        row(screen, "Homework").itemView.findViewById<CheckBox>(R.id.listitemcheckbox)!!.performClick()

        AppTest.await { items("todo", listId).single().path("completed").asBoolean() }
        // After the check, the due value the server holds is unchanged.
        assertEquals("2026-12-18T00:00:00", items("todo", listId).single().path("due").asText())
    }
}
