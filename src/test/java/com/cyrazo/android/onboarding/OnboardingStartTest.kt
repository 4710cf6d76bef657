package com.cyrazo.android.onboarding

import android.content.Intent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import com.cyrazo.android.AppTest
import com.cyrazo.android.home.calendar.CalendarActivity
import localserver.LocalServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Jobs 12 and 13: the calendar screen hands a new account holder, or a newly invited member, over
 * to the onboarding flow named by its "onboardingStartKey" extra; the flow greets the signed-in
 * person by the name the server holds.
 */
@RunWith(RobolectricTestRunner::class)
class OnboardingStartTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private lateinit var server: LocalServer

    @Before
    fun signIn() {
        server = AppTest.start()
        AppTest.signIn(server)
    }

    @After
    fun stop() = server.stop()

    private fun handOver(start: OnboardingScreenType): Intent {
        AppTest.launch<CalendarActivity>(
            Intent(AppTest.app, CalendarActivity::class.java).putExtra("onboardingStartKey", start.toString())
        )
        val next = AppTest.nextStarted()!!
        assertEquals(OnBoardingActivity::class.java.name, next.component!!.className)
        return next
    }

    @Test
    fun accountHolderIsWelcomedByNameAndLedToTheIntro() {
        AppTest.launch<OnBoardingActivity>(handOver(OnboardingScreenType.CreatorWelcome))
        compose.waitUntil(5000) {
            compose.onAllNodesWithContentDescription("The Smiths, ", substring = true).fetchSemanticsNodes().isNotEmpty()
        }
    }

    @Test
    fun invitedMemberIsWelcomedOnTheMemberFlow() {
        AppTest.launch<OnBoardingActivity>(handOver(OnboardingScreenType.MemberWelcome))
        compose.onNodeWithText("One calendar for the whole family.").assertExists()
        compose.waitUntil(5000) {
            compose.onAllNodesWithContentDescription("The Smiths, ", substring = true).fetchSemanticsNodes().isNotEmpty()
        }
    }
}
