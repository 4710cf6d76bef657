package com.cyrazo.android.onboarding

import androidx.lifecycle.ViewModelProvider
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import com.cyrazo.android.AppTest
import com.cyrazo.android.account.AccountScreens
import com.cyrazo.android.main.launcher.LoadingActivity
import com.cyrazo.android.notificationSettingsRecorded
import com.cyrazo.android.testWorkManager
import com.cyrazo.android.settings.followTo
import com.cyrazo.android.home.calendar.CalendarActivity
import com.cyrazo.android.runQueuedWork
import com.fasterxml.jackson.databind.JsonNode
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Job 13, the invited family member's onboarding, which the calendar opens after their magic link
 * signed them in: the member's changed name, colour and e-mail are each stored on the server
 * before the next step shows.
 */
// a phone's screen: the welcome quotes are laid out (and so revealed) one below the other
@Config(qualifiers = "w411dp-h914dp")
@RunWith(RobolectricTestRunner::class)
class InvitedMemberOnboardingTest : OnboardingFlow() {
    @Test
    fun memberFlowStoresNameColourAndEmail() {
        AccountScreens.freshDevice()
        AppTest.testWorkManager()
        AppTest.notificationSettingsRecorded()
        val (accountId, bobId) = AccountScreens.inviteBob(server)
        val link = AccountScreens.magicLink(accountId, bobId, server.invitationToken(accountId, "bob@example.com")!!)
        val loader = Robolectric.buildActivity(LoadingActivity::class.java, AccountScreens.openLink(link)).setup()
        AppTest.launch<CalendarActivity>(AccountScreens.started(CalendarActivity::class.java)!!)
        // the loader finished as it opened the calendar; gone, its spinner no longer keeps the flow from settling
        loader.destroy()
        fun me(): JsonNode = AppTest.serverGet(server, "api/ext/2004/$accountId/account/person/").first { it.path("accountPersonId").asText() == bobId }
        val colourBefore = me().path("colorIndex").asInt()
        // the calendar's own refresh of the account's data runs before the delayed hand-over
        AppTest.runQueuedWork()
        val onboarding = AppTest.launch<OnBoardingActivity>(followTo(OnBoardingActivity::class.java.name))
        // the flow has read the signed-in member (its steps take the state as they open)
        AppTest.await { ViewModelProvider(onboarding)[OnboardingViewModel::class.java].onboardingFlow.value.nameOfSignedInUser == "Bob" }

        node(hasText("Get started"))
        node(hasClickAction() and hasAnyAncestor(hasAnyDescendant(hasText("Get started")))).performClick()
        button("Got it").performClick()

        // the step shows the signed-in member's name as the server holds it
        node(hasSetTextAction() and hasText("Bob"))
        node(hasSetTextAction()).performTextClearance()
        // the field shows what the step holds: typing waits for the cleared name to reach it
        node(hasSetTextAction() and hasText(""))
        node(hasSetTextAction()).performTextInput("Bobby")
        // the field shows what the step holds: the typed name has reached it
        node(hasSetTextAction() and hasText("Bobby"))
        button("Continue").performClick()
        AppTest.await { me().path("name").asText() == "Bobby" }

        // the colour list lays its rows out twice (a measuring copy first): the shown row is the last
        node(hasContentDescription("Red, not selected"))
        compose.onAllNodes(hasContentDescription("Red, not selected")).onLast().performClick()
        node(hasContentDescription("Red, selected"))
        button("Continue").performClick()
        AppTest.await { me().path("colorIndex").asInt() != colourBefore }

        node(hasSetTextAction()).performTextClearance()
        node(hasSetTextAction() and hasText(""))
        node(hasSetTextAction()).performTextInput("bobby@example.com")
        node(hasSetTextAction() and hasText("bobby@example.com"))
        button("Continue").performClick()
        AppTest.await { me().path("email").asText() == "bobby@example.com" }
        assertNotEquals(colourBefore, me().path("colorIndex").asInt())
    }
}
