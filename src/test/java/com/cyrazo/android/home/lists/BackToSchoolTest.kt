/*
 * Each test starts from the launcher through listsFromLauncher, which opens Today and switches to
 * Lists with the bottom bar. The card and its sheet are Compose nodes found by shown. Lists the
 * card creates are read back from the server by type. One test adds the season's lists from the
 * sheet. The other seeds those lists on the server first and expects the card to be gone.
 */
package com.cyrazo.android.home.lists

import android.Manifest
import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import com.cyrazo.android.AppTest
import com.cyrazo.android.R
import com.cyrazo.android.SignedInAccount
import com.cyrazo.android.account.AccountScreens
import com.cyrazo.android.data.ListProvider
import com.cyrazo.android.home.home.TodayActivity
import com.cyrazo.android.main.launcher.LoadingActivity
import com.cyrazo.android.signInNewProcess
import com.cyrazo.android.util.PreferencesUtils
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The back-to-school card on the lists screen offers the season's lists of the service's configuration; "Add all lists" creates them. */
@RunWith(RobolectricTestRunner::class)
class BackToSchoolTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    /**
     * order = 1 places the account rule inside the compose rule, which keeps the default order, so
     * sign-in runs after the compose rule has started.
     */
    @get:Rule(order = 1)
    val account = SignedInAccount { AppTest.signInNewProcess(it, notificationsRecorded = true) }
    private val server = account.server
    private val accountId get() = account.accountId

    /**
     * True when any node's text equals text; fetching the list does not fail on zero matches,
     * unlike a single-node lookup.
     */
    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /** A start from the home screen: the launcher loads the account and its configuration and opens Today, whose bottom bar opens Lists. */
    private fun listsFromLauncher(beforeLists: () -> Unit = {}) {
        shadowOf(AppTest.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        AppTest.launch<LoadingActivity>(AppTest.launcher())
        val today = AppTest.launch<TodayActivity>(AccountScreens.started(TodayActivity::class.java)!!)
        // beforeLists runs while Today is open and before the tab switch, so a test can wait there
        // for data that Lists must see when it opens.
        beforeLists()
        // Selecting the Lists item starts ListsActivity, whose intent AccountScreens.started then
        // returns for launching.
        today.findViewById<BottomNavigationView>(R.id.bottom_nav_view)!!.selectedItemId = R.id.lists
        AppTest.launch<ListsActivity>(AccountScreens.started(ListsActivity::class.java)!!)
    }

    @Test
    fun seasonListsAreCreatedFromTheCardsSheet() {
        listsFromLauncher()
        AppTest.await { shown("Back to school") }
        compose.onAllNodesWithText("Back to school")[0].performClick()
        AppTest.await { shown("School Supplies") && shown("Back to School") }

        compose.onAllNodesWithText("Add all lists")[0].performClick()
        val lists = { type: String -> AppTest.serverGet(server, "api/ext/1004/$accountId/lists/$type/") }
        // The wait ends when one to-do list exists and the single shopping list holds four items.
        // singleOrNull with ?. keeps the check false, rather than failing, while lists are missing
        // or doubled.
        AppTest.await { lists("todo").size() == 1 && lists("shopping").singleOrNull()?.path("items")?.size() == 4 }
        assertEquals("Back to School", lists("todo").single().path("title").asText())
        val list = lists("shopping").single()
        assertEquals("School Supplies", list.path("title").asText())
        // the pack is saved in the background while the sync runs, so its items may arrive in any order
        assertEquals(listOf("Backpack", "Glue sticks", "Notebooks", "Pencils"), list.path("items").map { it.path("text").asText() }.sorted())
    }

    @Test
    fun cardIsDismissedWhenEveryListOfTheSeasonIsThere() {
        ListsTestSupport.putList(server, accountId, "shopping", "s1", "School Supplies", "Pencils")
        ListsTestSupport.putList(server, accountId, "todo", "t1", "Back to School")
        val shopping = ListProvider.getShoppingListProvider(AppTest.app)
        val todo = ListProvider.getToDoListProvider(AppTest.app)
        // Both providers must hold the seeded lists, one each, before Lists opens.
        listsFromLauncher { AppTest.await { shopping.lists?.size == 1 && todo.lists?.size == 1 } }
        val prefs = AppTest.app.getSharedPreferences(PreferencesUtils.CoziPreferenceFile.BACK_TO_SCHOOL.fileName, Context.MODE_PRIVATE)
        // The dismissal is recorded as a true flag under a key equal to the preference file's own
        // name.
        AppTest.await { prefs.getBoolean(PreferencesUtils.CoziPreferenceFile.BACK_TO_SCHOOL.fileName, false) }
        assertFalse(shown("Back to school"))
    }
}
