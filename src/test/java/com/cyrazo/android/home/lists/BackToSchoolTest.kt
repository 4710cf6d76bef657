package com.cyrazo.android.home.lists

import android.content.Context
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import com.cyrazo.android.AppTest
import com.cyrazo.android.SignedInAccount
import com.cyrazo.android.data.ClientConfigurationProvider
import com.cyrazo.android.data.ListProvider
import com.cyrazo.android.util.PreferencesUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 55: the back-to-school card on the lists screen offers the season's lists; one tap creates one. */
@RunWith(RobolectricTestRunner::class)
class BackToSchoolTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    @get:Rule(order = 1)
    val account = SignedInAccount()
    private val server = account.server
    private val accountId get() = account.accountId

    private fun shown(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    @Test
    fun seasonListIsCreatedFromTheCardsSheet() {
        val config = ClientConfigurationProvider.getInstance(AppTest.app)
        config.refresh()
        AppTest.await { config.marketingSeasonalCampaign != null }

        AppTest.launch<ListsActivity>(ListsActivity.getListsIntent(AppTest.app, ListsActivity.ListTypeEnum.SHOPPING))
        AppTest.await { shown("Back to school") }
        compose.onAllNodesWithText("Back to school")[0].performClick()
        AppTest.await { shown("School Supplies") && shown("Back to School") }

        // the first row's Add: the shopping pack
        compose.onAllNodesWithText("Add")[0].performClick()
        AppTest.await { shown("Added") }
        AppTest.await {
            AppTest.serverGet(server, "api/ext/1004/$accountId/lists/shopping/").any { it.path("title").asText() == "School Supplies" }
        }
        val list = AppTest.serverGet(server, "api/ext/1004/$accountId/lists/shopping/").single()
        // the pack is saved in the background while the sync runs, so its items may arrive in any order
        assertEquals(listOf("Backpack", "Glue sticks", "Notebooks", "Pencils"), list.path("items").map { it.path("text").asText() }.sorted())
        assertEquals(0, AppTest.serverGet(server, "api/ext/1004/$accountId/lists/todo/").size())
    }

    @Test
    fun cardIsDismissedWhenEveryListOfTheSeasonIsThere() {
        ListsTestSupport.putList(server, accountId, "shopping", "s1", "School Supplies", "Pencils")
        ListsTestSupport.putList(server, accountId, "todo", "t1", "Back to School")
        val config = ClientConfigurationProvider.getInstance(AppTest.app)
        config.refresh()
        val shopping = ListProvider.getShoppingListProvider(AppTest.app)
        val todo = ListProvider.getToDoListProvider(AppTest.app)
        AppTest.await { config.marketingSeasonalCampaign != null && shopping.lists?.size == 1 && todo.lists?.size == 1 }

        AppTest.launch<ListsActivity>(ListsActivity.getListsIntent(AppTest.app, ListsActivity.ListTypeEnum.SHOPPING))
        val prefs = AppTest.app.getSharedPreferences(PreferencesUtils.CoziPreferenceFile.BACK_TO_SCHOOL.fileName, Context.MODE_PRIVATE)
        AppTest.await { prefs.getBoolean(PreferencesUtils.CoziPreferenceFile.BACK_TO_SCHOOL.fileName, false) }
        assertFalse(shown("Back to school"))
    }
}
