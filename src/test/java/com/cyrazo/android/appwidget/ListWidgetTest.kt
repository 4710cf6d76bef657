/*
 * Tests the shopping and to-do list widgets, using the signed-in account and server from the rule.
 * bindWidget binds id 1 on the shadow manager. placeWidget also broadcasts an update, while
 * placeShoppingWidget runs the configure screen, which picks the shopping list and fills in the
 * title. rows rebuilds the list content through WidgetService's factory, as a home screen would,
 * so every call reads fresh data. Changes made through the widget's add screen or the list screens
 * are checked on the server first and then in rows.
 */
package com.cyrazo.android.appwidget

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProviderInfo
import android.content.ComponentName
import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.TextView
import com.cyrazo.android.AppTest
import com.cyrazo.android.SignedInAccount
import com.cyrazo.android.R
import com.cyrazo.android.data.ClientConfigurationProvider
import com.cyrazo.android.home.lists.ListsActivity
import com.cyrazo.android.home.lists.ListsSectionsPagerAdapter
import com.cyrazo.android.home.lists.ListsTestSupport.clickRow
import com.cyrazo.android.home.lists.ListsTestSupport.putList
import com.cyrazo.android.home.lists.ListsTestSupport.viewWithText
import com.cyrazo.android.home.lists.detail.ListDetailActivity
import com.cyrazo.data.model.ClientConfiguration
import androidx.viewpager.widget.ViewPager
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The shopping-list widget shows the list's open items; its "+" adds one, and an item added
 * or checked off in the list screen reaches the server and the widget; an empty list's widget
 * offers to add an item and opens the list.
 */
@RunWith(RobolectricTestRunner::class)
class ListWidgetTest {
    @get:Rule
    val account = SignedInAccount()
    private val server = account.server
    private val manager = AppWidgetManager.getInstance(AppTest.app)
    /**
     * A getter, so the id is read from the rule after it has signed in rather than when the test
     * instance is built.
     */
    private val accountId get() = account.accountId

    /** Puts a widget of [provider] on the home screen; returns its id. */
    private fun bindWidget(provider: Class<*>): Int {
        val component = ComponentName(AppTest.app, provider)
        shadowOf(manager).addInstalledProvider(AppWidgetProviderInfo().apply { this.provider = component })
        shadowOf(manager).bindAppWidgetId(1, component)
        // Always 1; every placement in this class uses that same id.
        return 1
    }

    /** Places a widget of [provider] and sends the update Android sends; returns its id. */
    private fun placeWidget(provider: Class<*>): Int {
        val id = bindWidget(provider)
        AppTest.app.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(ComponentName(AppTest.app, provider))
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(id)))
        return id
    }

    /** The rows the widget's list shows, as the home screen gets them from WidgetService. */
    private fun rows(id: Int): List<String> {
        val intent = Intent(AppTest.app, WidgetService::class.java).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
        // The service is built with the widget's intent and asked for its view factory, as the
        // launcher does.
        val factory = Robolectric.buildService(WidgetService::class.java, intent).create().get().onGetViewFactory(intent)
        // Loads the data before count is read, the order a home screen follows.
        factory.onDataSetChanged()
        val parent = FrameLayout(AppTest.app)
        // Each row's RemoteViews is inflated into a throwaway FrameLayout parent so its content
        // text can be read; a row without content fails on the !!.
        return (0 until factory.count).map { (factory.getViewAt(it).apply(AppTest.app, parent).findViewById<TextView>(R.id.content))!!.text.toString() }
    }

    /** Places a shopping-list widget: its configure screen opens, where the shopping list is picked; returns its id. */
    private fun placeShoppingWidget(): Int {
        val id = bindWidget(ShoppingListWidgetProvider::class.java)
        val configure = AppTest.launch<ListWidgetInitialConfigure>(Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
            .setClass(AppTest.app, ListWidgetInitialConfigure::class.java).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id))
        configure.findViewById<RadioButton>(R.id.shopping_radio)!!.performClick()
        // Done is found by its string text, not by an id.
        viewWithText(configure.window.decorView, AppTest.app.getString(R.string.button_done))!!.performClick()
        // The configure screen must finish with RESULT_OK, which Android requires before it keeps
        // a configured widget.
        assertEquals(Activity.RESULT_OK, shadowOf(configure).resultCode)
        // The title is matched by prefix, since it may carry more after the list name.
        AppTest.await { title(id)?.startsWith("Groceries") == true }
        return id
    }

    /**
     * Null while the widget has no view yet, so polling on title keeps waiting instead of failing.
     */
    private fun title(id: Int) = shadowOf(manager).getViewFor(id)?.findViewById<TextView>(R.id.settings)?.text?.toString()

    /**
     * Reads all shopping lists from the server and picks groceries; first throws if that list is
     * missing.
     */
    private fun serverItems() = AppTest.serverGet(server, "api/ext/1004/$accountId/lists/shopping/")
        .first { it.path("listId").asText() == "groceries" }.path("items")

    private fun goldAccount() {
        server.giveSubscription(accountId, "cozi_gold", "cozi_gold_annual")
        val config = ClientConfigurationProvider.getInstance(AppTest.app)
        // Refetched without the ETag, so the answer reflects the subscription just given.
        config.refreshWithNoEtag()
        // The CalendarWidget feature is what is awaited as the sign that paid access has arrived.
        AppTest.await { config.canAccessFeature(ClientConfiguration.Feature.CalendarWidget) }
    }

    @Test
    fun widgetShowsTheListAndAddsThroughItsPlusAndTheListScreen() {
        goldAccount()
        putList(server, accountId, "shopping", "groceries", "Groceries", "Milk", "Bread")
        val id = placeShoppingWidget()
        // Only open items are shown, in the list's order.
        assertEquals(listOf("Milk", "Bread"), rows(id))

        // the widget's "+" opens the add screen on this list
        shadowOf(manager).getViewFor(id)!!.findViewById<View>(R.id.create)!!.performClick()
        val add = AppTest.launch<ListWidgetAddConfigure>(AppTest.nextStarted()!!)
        assertEquals("Groceries", add.findViewById<TextView>(R.id.title_text)!!.text.toString())
        add.findViewById<EditText>(R.id.edit_text)!!.setText("Eggs")
        add.findViewById<View>(R.id.add_button)!!.performClick()
        // The new item is expected first, on the server and then in the widget rows.
        AppTest.await { serverItems().map { it.path("text").asText() } == listOf("Eggs", "Milk", "Bread") }
        AppTest.await { rows(id) == listOf("Eggs", "Milk", "Bread") }

        // an item added in the list screen is stored on the server and shows in the widget;
        // one checked off there leaves it
        val lists = AppTest.launch<ListsActivity>(ListsActivity.getListsIntent(AppTest.app, ListsActivity.ListTypeEnum.SHOPPING))
        val pager = lists.findViewById<ViewPager>(R.id.view_pager)!!
        // The current pager page's fragment must already have its view, or requireView throws.
        val page = (pager.adapter as ListsSectionsPagerAdapter).getItem(pager.currentItem).requireView()
        AppTest.await { viewWithText(page, "Groceries") != null }
        clickRow(page, "Groceries")
        val detail = AppTest.launch<ListDetailActivity>(AppTest.nextStarted()!!)
        // Setting the text and firing the IME done action adds the item, as the keyboard would.
        detail.findViewById<EditText>(R.id.add_item)!!.apply { setText("Butter"); onEditorAction(EditorInfo.IME_ACTION_DONE) }
        AppTest.await { serverItems().any { it.path("text").asText() == "Butter" } }
        // Butter is expected at the top, ahead of the items added earlier.
        AppTest.await { rows(id) == listOf("Butter", "Eggs", "Milk", "Bread") }

        val milk = viewWithText(detail.findViewById(R.id.list)!!, "Milk")!!
        ((milk.parent as View).parent as View).findViewById<View>(R.id.listitemcheckbox)!!.performClick()
        // Milk stays on the server, marked completed.
        AppTest.await { serverItems().first { it.path("text").asText() == "Milk" }.path("completed").asBoolean() }
        // Once completed, Milk drops out of the widget's rows.
        AppTest.await { rows(id) == listOf("Butter", "Eggs", "Bread") }
    }

    @Test
    fun emptyListsWidgetOffersToAddAnItemInTheList() {
        goldAccount()
        // No item texts are given, so the list starts empty.
        putList(server, accountId, "shopping", "groceries", "Groceries")
        val id = placeShoppingWidget()

        val empty = shadowOf(manager).getViewFor(id)!!.findViewById<TextView>(R.id.empty_view)!!
        assertEquals(AppTest.app.getString(R.string.add_item), empty.text.toString())
        empty.performClick()
        // Tapping the empty view opens the list detail screen for that list.
        assertEquals(ListDetailActivity::class.java.name, AppTest.nextStarted()!!.component!!.className)
    }

    @Test
    fun unpaidAccountGetsTheLockedListWidget() {
        putList(server, accountId, "shopping", "groceries", "Groceries", "Milk")
        // The to-do provider is placed with a plain update and no subscription, so only the locked
        // layout is expected.
        val id = placeWidget(TodoListWidgetProvider::class.java)
        AppTest.await { shadowOf(manager).getViewFor(id)?.findViewById<View>(R.id.lock_container) != null }
    }
}
