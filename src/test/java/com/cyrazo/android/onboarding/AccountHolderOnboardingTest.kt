package com.cyrazo.android.onboarding

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.ViewModelProvider
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.cyrazo.android.AppTest
import com.cyrazo.android.settings.followTo
import com.cyrazo.android.activity.SignUp
import com.cyrazo.android.home.calendar.CalendarActivity
import com.cyrazo.android.runQueuedWork
import com.cyrazo.android.signInNewProcess
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * The account holder's onboarding as sign-up hands over to it: the calendar screen starts
 * the flow; the family step adds a member on the server once its e-mail is an address (the family
 * photo is skipped); the events step stores the first event; finishing returns to the calendar at
 * that event.
 */
// a phone's screen: the welcome quotes are laid out (and so revealed) one below the other
@Config(qualifiers = "w411dp-h914dp")
@RunWith(RobolectricTestRunner::class)
class AccountHolderOnboardingTest : OnboardingFlow() {
    @Test
    fun signUpHandsOverAndTheFlowStoresMemberAndFirstEvent() {
        val accountId = AppTest.signInNewProcess(server, online = true, notificationsRecorded = true)
        // the calendar intent SignUp starts once the account is made
        AppTest.launch<CalendarActivity>(
            Intent(AppTest.app, CalendarActivity::class.java).putExtra("showFamilySetup", true).putExtra(SignUp::class.java.name, true)
        )
        // the calendar's own refresh of the account's data runs before the delayed hand-over
        AppTest.runQueuedWork()
        val onboarding = AppTest.launch<OnBoardingActivity>(followTo(OnBoardingActivity::class.java.name))
        // the flow has read the family and the colours (its steps take the state as they open)
        AppTest.await { ViewModelProvider(onboarding)[OnboardingViewModel::class.java].onboardingFlow.value.let { it.members.isNotEmpty() && it.colors.isNotEmpty() } }

        // welcome: the "how did you hear" question is skipped, the arrow leads on
        node(hasText("How did you hear about us?"))
        button("Skip").performClick()
        node(hasClickAction() and hasAnyAncestor(hasAnyDescendant(hasContentDescription("Welcome to", substring = true)))).performClick()
        // intro
        button("Set up your family").performClick()

        // family: a new member is stored; the family photo is skipped
        node(hasText("The Smiths") and hasAnyAncestor(hasAnyDescendant(hasText("Family members"))))
        button("Add a family member").performClick()
        node(hasSetTextAction() and hasAnyAncestor(isDialog())).performTextInput("Sam")
        node(hasSetTextAction() and hasAnyAncestor(isDialog()) and hasText("Sam"))
        button("Next").performClick()
        // an e-mail that is no address only warns: the member is saved once the address is whole
        node(hasSetTextAction() and hasAnyAncestor(isDialog()) and hasText("Email address")).performTextInput("sam")
        node(hasSetTextAction() and hasAnyAncestor(isDialog()) and hasText("sam"))
        button("Save").performClick()
        node(hasContentDescription("Please enter a valid email address."))
        node(hasSetTextAction() and hasAnyAncestor(isDialog()) and hasText("sam")).performTextReplacement("sam@example.com")
        node(hasSetTextAction() and hasAnyAncestor(isDialog()) and hasText("sam@example.com"))
        button("Save").performClick()
        AppTest.await { AppTest.serverGet(server, "api/ext/2004/$accountId/account/person/").any { it.path("name").asText() == "Sam" } }
        assertEquals(listOf("sam@example.com"), AppTest.serverGet(server, "api/ext/2004/$accountId/account/person/").filter { it.path("name").asText() == "Sam" }.map { it.path("email").asText() })

        // events: the first event, starting now (the step may open past midnight), is stored
        val days = listOf(LocalDate.now(), LocalDate.now().plusDays(1))
        fun shown(pattern: String, prefix: String = "") = days.map { prefix + it.format(DateTimeFormatter.ofPattern(pattern, Locale.US)) }
        button("Next: add an event").performClick()
        // the event's name field (the family step's name field can still show while it moves on)
        node(hasSetTextAction() and hasText("Event name")).performTextInput("Swim practice")
        node(hasSetTextAction() and hasText("Swim practice"))
        // its start date button shows the day
        node(shown("MMM d, yyyy", "Start date, ").map { hasContentDescription(it) }.reduce { a, b -> a or b })
        button("Save").performClick()
        AppTest.await { AppTest.serverGet(server, "api/ext/1508/$accountId/calendar/${LocalDate.now().minusDays(7).format(DateTimeFormatter.BASIC_ISO_DATE)}/60").toString().contains("Swim practice") }

        // confirmation: it shows the event's day; back to the calendar
        node(shown("EEE, MMMM d").map { hasText(it) }.reduce { a, b -> a or b })
        button("Go to the calendar").performClick()
        AppTest.await { onboarding.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(onboarding).resultCode)
        assertTrue(shadowOf(onboarding).resultIntent.getLongExtra("startTime", 0) > 0)
    }
}
