package com.cyrazo.android.onboarding

import android.content.Intent
import android.view.View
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
import com.cyrazo.android.settings.followTo
import com.cyrazo.android.R
import com.cyrazo.android.home.calendar.CalendarActivity
import com.cyrazo.android.settings.debug.DebugActivity
import com.cyrazo.android.runQueuedWork
import com.cyrazo.android.signInNewProcess
import com.fasterxml.jackson.databind.JsonNode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Job 13, the family member's onboarding as the debug tools' reset starts it through the calendar
 * screen: the member's changed name, colour and e-mail are each stored on the server before the
 * next step shows.
 */
// a phone's screen: the welcome quotes are laid out (and so revealed) one below the other
@Config(qualifiers = "w411dp-h914dp")
@RunWith(RobolectricTestRunner::class)
class InvitedMemberOnboardingTest : OnboardingFlow() {
    @Test
    fun memberFlowStoresNameColourAndEmail() {
        val accountId = AppTest.signInNewProcess(server, online = true, notificationsRecorded = true)
        fun me(): JsonNode = AppTest.serverGet(server, "api/ext/2004/$accountId/account/person/").first()
        val colourBefore = me().path("colorIndex").asInt()

        val debug = AppTest.launch<DebugActivity>(Intent(AppTest.app, DebugActivity::class.java))
        debug.findViewById<View>(R.id.reset_family_member)!!.performClick()
        val calendar = shadowOf(debug).nextStartedActivity
        assertEquals(CalendarActivity::class.java.name, calendar.component!!.className)
        AppTest.launch<CalendarActivity>(calendar)
        // the calendar's own refresh of the account's data runs before the delayed hand-over
        AppTest.runQueuedWork()
        val onboarding = AppTest.launch<OnBoardingActivity>(followTo(OnBoardingActivity::class.java.name))
        // the flow has read the signed-in member (its steps take the state as they open)
        AppTest.await { ViewModelProvider(onboarding)[OnboardingViewModel::class.java].onboardingFlow.value.nameOfSignedInUser == "The Smiths" }

        node(hasText("Get started"))
        node(hasClickAction() and hasAnyAncestor(hasAnyDescendant(hasText("Get started")))).performClick()
        button("Got it").performClick()

        // the step shows the signed-in member's name as the server holds it
        node(hasSetTextAction() and hasText("The Smiths"))
        node(hasSetTextAction()).performTextClearance()
        node(hasSetTextAction()).performTextInput("Annie")
        // the field shows what the step holds: the typed name has reached it
        node(hasSetTextAction() and hasText("Annie"))
        button("Continue").performClick()
        AppTest.await { me().path("name").asText() == "Annie" }

        // the colour list lays its rows out twice (a measuring copy first): the shown row is the last
        node(hasContentDescription("Red, not selected"))
        compose.onAllNodes(hasContentDescription("Red, not selected")).onLast().performClick()
        node(hasContentDescription("Red, selected"))
        button("Continue").performClick()
        AppTest.await { me().path("colorIndex").asInt() != colourBefore }

        node(hasSetTextAction()).performTextClearance()
        node(hasSetTextAction()).performTextInput("annie@example.com")
        node(hasSetTextAction() and hasText("annie@example.com"))
        button("Continue").performClick()
        AppTest.await { me().path("email").asText() == "annie@example.com" }
        assertNotEquals(colourBefore, me().path("colorIndex").asInt())
    }
}
