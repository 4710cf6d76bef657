package com.cyrazo.android.home.lists

import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import com.cyrazo.android.AppTest
import com.cyrazo.android.data.ClientConfigurationProvider
import com.cyrazo.android.newProcess
import com.cyrazo.android.testWorkManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 55: the back-to-school card on the lists screen offers the season's lists; one tap creates one. */
@RunWith(RobolectricTestRunner::class)
class BackToSchoolTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val server = AppTest.start()
    private lateinit var accountId: String

    @Before
    fun signIn() {
        AppTest.newProcess()
        AppTest.testWorkManager()
        accountId = AppTest.signIn(server)
    }

    @After
    fun stop() = server.stop()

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
        assertEquals(listOf("Pencils", "Notebooks", "Glue sticks", "Backpack"), list.path("items").map { it.path("text").asText() })
        assertEquals(0, AppTest.serverGet(server, "api/ext/1004/$accountId/lists/todo/").size())
    }
}
