/*
 * Tests the chores chart, a Compose screen inside ListsActivity that is opened through its chores
 * intent and a Get started tap. Before each test, addSam adds a second member on the server and
 * records both ids. postChore stores chores as another device would, and serverChores reads one
 * day's chores back from that day's month. Nodes are found in the unmerged semantics tree through
 * text, sibling and ancestor matchers. chartChores reads the ChoresViewModel state directly where
 * the screen gives no clear sign. Most steps act, then await the server or the screen.
 */
package com.cyrazo.android.home.lists

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.filter
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onChildren
import androidx.compose.ui.test.onSiblings
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import com.cyrazo.android.AppTest
import com.cyrazo.android.SignedInAccount
import com.cyrazo.android.data.AccountPersonProvider
import com.cyrazo.android.home.lists.chore.ChoreFragment
import com.cyrazo.android.home.lists.chore.ChoresViewModel
import com.cyrazo.android.home.lists.chore.utils.weekTitle
import com.cyrazo.data.util.getCalendarDayOnlyInstance
import com.fasterxml.jackson.databind.JsonNode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** The chores chart shows each member's chores by week; chores are added, edited and deleted. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1600dp")
class ChoresTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    @get:Rule(order = 1)
    val account = SignedInAccount()
    private val server = account.server
    private val accountId get() = account.accountId
    private lateinit var adult: String
    private lateinit var sam: String
    /**
     * One US-locale yyyy-MM-dd format builds the JSON dates and the day filter, so its text does
     * not follow the device's locale.
     */
    private val day = SimpleDateFormat("yyyy-MM-dd", Locale.US)

    @Before
    fun addSam() {
        AppTest.serverSend(server, "POST", "api/ext/2004/$accountId/account/person/", """{"name":"Sam","colorIndex":2}""")
        val people = AccountPersonProvider.getInstance(AppTest.app)
        // refresh reloads the members, and the wait for two means the new member has arrived
        // before the ids are taken.
        people.refresh()
        AppTest.await { people.accountPersons.size == 2 }
        // With exactly two members, the adult is whichever one is not named Sam.
        adult = people.accountPersons.first { it.name != "Sam" }.mPersonId
        sam = people.accountPersons.first { it.name == "Sam" }.mPersonId
    }

    private fun shown(text: String) = compose.onAllNodesWithText(text, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()

    /**
     * Adds days to the day-only calendar instance; negative values go back, so -7 is a week ago.
     */
    private fun daysFromToday(days: Int) = getCalendarDayOnlyInstance().apply { add(Calendar.DAY_OF_MONTH, days) }

    /** A chore another device stored; returns its id. */
    private fun postChore(description: String, person: String, start: Calendar, frequency: String? = null, until: Calendar? = null): String {
        // Both parts are optional JSON fragments spliced into the body. An end is only placed
        // inside a recurrence, so until is dropped when there is no frequency. For Weekly with an
        // until day, the body gains
        // ,"recurrence":{"rules":[{"frequency":"Weekly","end":{"untilDate":"…"}}]}.
        val end = until?.let { ""","end":{"untilDate":"${day.format(it.time)}"}""" } ?: ""
        val recurrence = frequency?.let { ""","recurrence":{"rules":[{"frequency":"$it"$end}]}""" } ?: ""
        return AppTest.serverSend(server, "POST", "api/ext/2412/$accountId/chore/create",
            """{"item":{"startDate":"${day.format(start.time)}","description":"$description","isComplete":false,"accountPersonId":"$person"$recurrence}}""")
            .path("choreItemId").asText().substringBefore('_')
    }

    /** The chores the server answers for the day [on]'s month, on that day. */
    private fun serverChores(on: Calendar): List<JsonNode> =
        AppTest.serverGet(server, "api/ext/2412/$accountId/chore/${on.get(Calendar.YEAR)}/${on.get(Calendar.MONTH) + 1}")
            .path("chores").filter { it.path("startDate").asText() == day.format(on.time) }

    private lateinit var lists: ListsActivity

    private fun openChores() {
        // lists is set here and read later by chartChores, so openChores must run first.
        lists = AppTest.launch(ListsActivity.getChoresIntent(AppTest.app))
        AppTest.await { shown("Get started") }
        compose.onAllNodesWithText("Get started")[0].performClick()
    }

    /** The text field of the chore [text], or of the new-chore row in [member]'s card. */
    private fun field(text: String? = null, member: String = "The Smiths"): SemanticsNodeInteraction = if (text != null) {
        compose.onNode(hasSetTextAction() and hasText(text), useUnmergedTree = true)
    } else {
        // The new-chore field is told apart by its sibling member name and its Add a chore hint;
        // by default that is the account's own card.
        compose.onNode(hasSetTextAction() and hasAnySibling(hasText(member)) and hasAnyDescendant(hasText("Add a chore")), useUnmergedTree = true)
    }

    /** The tappable icons in the row of the chore [text]: its check mark, then (while focused) its pencil. */
    private fun icons(text: String) =
        compose.onAllNodes(hasClickAction() and hasAnyAncestor(hasSetTextAction() and hasText(text)), useUnmergedTree = true)

    /** Opens the edit sheet of the chore [text] through its pencil. */
    private fun openEditor(text: String) {
        field(text).performClick()
        // Waiting for exactly two targets ensures that index 1 exists when it is tapped.
        AppTest.await { icons(text).fetchSemanticsNodes().size == 2 }
        icons(text)[1].performClick()
        AppTest.await { shown("Edit chore") }
    }

    /** Taps the last button or text reading [label]: the sheet's buttons name themselves by description. */
    private fun tap(label: String, last: Boolean = false) {
        val nodes = compose.onAllNodes(hasText(label) or hasContentDescription(label), useUnmergedTree = true)
        // With last, the index is count minus one, so with two matches the second is tapped;
        // otherwise the first match is tapped.
        nodes[if (last) nodes.fetchSemanticsNodes().size - 1 else 0].performClick()
    }

    /** The chores the chart's rows hold. */
    private fun chartChores() = ViewModelProvider(lists.supportFragmentManager.fragments.first { it is ChoreFragment })[ChoresViewModel::class.java]
        .choresUIStateFlow.value.familyMembersChores.flatMap { it.chores }

    /**
     * A smaller top lies higher on screen, so comparing tops gives the order of the cards.
     */
    private fun top(text: String) = compose.onNode(hasText(text), useUnmergedTree = true).fetchSemanticsNode().boundsInRoot.top

    @Test
    fun chartShowsEachMembersChoresByWeekAndPinnedMembersFirst() {
        postChore("Feed the cat", adult, daysFromToday(0), "Daily")
        postChore("Dentist forms", sam, daysFromToday(0))

        openChores()
        AppTest.await { shown("Feed the cat") && shown("Dentist forms") }
        compose.onNode(hasText("Feed the cat") and hasAnySibling(hasText("The Smiths")), useUnmergedTree = true).assertExists()
        compose.onNode(hasText("Dentist forms") and hasAnySibling(hasText("Sam")), useUnmergedTree = true).assertExists()
        // Before any pin, the account's card sits above the added member's card.
        assertTrue(top("The Smiths") < top("Sam"))

        // pinning Sam puts Sam's card first
        compose.onNode(hasClickAction() and !hasSetTextAction() and hasAnySibling(hasText("Sam")), useUnmergedTree = true).performClick()
        AppTest.await { top("Sam") < top("The Smiths") }

        // the next week: the daily chore is there, the one-off one is not
        val title = getCalendarDayOnlyInstance().weekTitle
        compose.onNode(hasText(title), useUnmergedTree = true).onSiblings().filter(hasClickAction())[1].performClick()
        AppTest.await { shown(daysFromToday(7).weekTitle) }
        // Only the daily chore has an occurrence in the next week; the other was stored for today
        // alone.
        AppTest.await { shown("Feed the cat") && !shown("Dentist forms") }
    }

    @Test
    fun choreIsCreatedMadeWeeklyCheckedForADayAndRenamedFromThere() {
        openChores()
        field().performClick()
        field().performTextInput("Take out trash")
        // The field is found again by its new text, and its IME action submits the chore.
        field("Take out trash").performImeAction()
        AppTest.await { serverChores(daysFromToday(0)).any { it.path("description").asText() == "Take out trash" } }
        // single means today holds only this chore, and a null recurrence means it was created as
        // a one-off.
        assertTrue(serverChores(daysFromToday(0)).single().path("recurrence").isNull)

        // edit: weekly from now on
        openEditor("Take out trash")
        tap("None")
        AppTest.await { shown("Daily") }
        // The last Weekly match is tapped, and the wait after it checks that Daily is no longer
        // shown.
        tap("Weekly", last = true)
        AppTest.await { shown("Weekly") && !shown("Daily") }
        tap("Save")
        // A copy seven days ahead shows that the chore now repeats weekly.
        AppTest.await { serverChores(daysFromToday(7)).any { it.path("description").asText() == "Take out trash" } }

        // checking today's chore changes only today, once the chart has reloaded the repeating chore (as its spinner shows)
        AppTest.await { !shown("Edit chore") && chartChores().any { it.description == "Take out trash" && it.recurrence != null } }
        // Index 0 is the check mark.
        icons("Take out trash")[0].performClick()
        AppTest.await { serverChores(daysFromToday(0)).single().path("isComplete").asBoolean() }
        // Next week's occurrence stays incomplete, so the check changed only today.
        assertEquals(false, serverChores(daysFromToday(7)).single().path("isComplete").asBoolean())

        // renaming a repeating chore splits it: from today on it has the new name
        openEditor("Take out trash")
        // the sheet's name field, beside its Save
        compose.onNode(hasSetTextAction() and hasAnySibling(hasContentDescription("Save")), useUnmergedTree = true).let {
            it.performTextClearance()
            it.performTextInput("Take out recycling")
        }
        tap("Save")
        AppTest.await { serverChores(daysFromToday(7)).map { it.path("description").asText() } == listOf("Take out recycling") }
        // After the rename, the chore seven days ahead keeps its Weekly rule.
        assertEquals("Weekly", serverChores(daysFromToday(7)).single().path("recurrence").path("rules")[0].path("frequency").asText())
    }

    @Test
    fun deletingARepeatingChoreEndsItAndAOneOffChoreIsRemoved() {
        // Starting a week back leaves a past occurrence, and until ends the chore 14 days from
        // today.
        val start = daysFromToday(-7)
        postChore("Water plants", adult, start, "Weekly", until = daysFromToday(14))
        postChore("Return books", adult, daysFromToday(0))
        openChores()
        AppTest.await { shown("Water plants") && shown("Return books") }

        // the sheet shows the chore's end date and its Delete button's label
        openEditor("Water plants")
        // The sheet shows the end day in US MMM d, yyyy form.
        AppTest.await { shown(SimpleDateFormat("MMM d, yyyy", Locale.US).format(daysFromToday(14).time)) }
        // The Delete text must sit inside a node described as Delete, which is the button's label.
        compose.onNode(hasText("Delete") and hasAnyAncestor(hasContentDescription("Delete")), useUnmergedTree = true).assertExists()
        tap("Delete")
        AppTest.await { shown("Are you sure?") }
        tap("Delete", last = true)
        AppTest.await { serverChores(daysFromToday(0)).none { it.path("description").asText() == "Water plants" } }
        // The occurrence from a week ago still exists, so deleting the repeating chore ended it
        // from today without erasing its past.
        assertEquals(listOf("Water plants"), serverChores(start).map { it.path("description").asText() })

        AppTest.await { !shown("Edit chore") && shown("Return books") }
        openEditor("Return books")
        tap("Delete")
        AppTest.await { shown("Are you sure?") }
        tap("Delete", last = true)
        // The one-off chore is removed outright, which leaves today with no chores.
        AppTest.await { serverChores(daysFromToday(0)).isEmpty() }
        AppTest.await { !shown("Return books") }
    }

    @Test
    fun blankChoreIsNeitherCreatedNorSaved() {
        postChore("Feed the cat", adult, daysFromToday(0))
        openChores()
        AppTest.await { shown("Feed the cat") }

        // a new row left blank creates nothing
        field().performClick()
        field().performTextInput("   ")
        // The blank row is found by its three spaces and submitted.
        compose.onNode(hasSetTextAction() and hasAnySibling(hasText("The Smiths")) and hasText("   "), useUnmergedTree = true).performImeAction()
        // the chart reloads: the row is empty again, showing its hint
        AppTest.await {
            compose.onAllNodes(hasSetTextAction() and hasAnySibling(hasText("The Smiths")) and hasAnyDescendant(hasText("Add a chore")), useUnmergedTree = true)
                .fetchSemanticsNodes().isNotEmpty()
        }
        // The server still holds only the earlier chore, so the blank text created nothing.
        assertEquals(listOf("Feed the cat"), serverChores(daysFromToday(0)).map { it.path("description").asText() })

        // a chore whose name is cleared in its sheet shows the error and Save keeps it
        openEditor("Feed the cat")
        compose.onNode(hasSetTextAction() and hasAnySibling(hasContentDescription("Save")), useUnmergedTree = true).performTextClearance()
        AppTest.await { shown("Please enter a chore.") }
        tap("Save")
        // After Save the sheet stays open, and the server keeps the old name.
        AppTest.await { shown("Edit chore") }
        assertEquals(listOf("Feed the cat"), serverChores(daysFromToday(0)).map { it.path("description").asText() })
    }
}
