/*
 * Plays the invited member's whole onboarding through its Compose screens on a fresh device. The
 * account holder creates the family, invites the member and posts two coming events, and the
 * member's magic link then leads through the loader and the calendar to the onboarding activity.
 * Each step's edit is typed or tapped, then checked on the server through me(). At the end the
 * onboarding's result is handed back to the calendar by hand, and the calendar must list both
 * events' days.
 */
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
import com.cyrazo.android.data.CalendarProvider
import com.cyrazo.android.main.launcher.LoadingActivity
import com.cyrazo.android.newProcess
import com.cyrazo.android.notificationSettingsRecorded
import com.cyrazo.android.testWorkManager
import com.cyrazo.android.settings.followTo
import com.cyrazo.android.home.calendar.CalendarActivity
import com.cyrazo.android.runQueuedWork
import com.fasterxml.jackson.databind.JsonNode
import org.json.JSONObject
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * The invited family member's onboarding, which the calendar opens after their magic link
 * signed them in: the member's changed name, colour and e-mail are each stored on the server
 * before the next step shows; with events coming, it ends on the calendar's sheet of them.
 */
// a phone's screen: the welcome quotes are laid out (and so revealed) one below the other
@Config(qualifiers = "w411dp-h914dp")
@RunWith(RobolectricTestRunner::class)
class InvitedMemberOnboardingTest : OnboardingFlow() {
    @Test
    fun memberFlowStoresNameColourAndEmail() {
        // Clears what earlier tests left on the device, so the flow starts as on a first install.
        AccountScreens.freshDevice()
        // the calendar's cache, which the flow's events come from, starts empty too
        AppTest.newProcess(CalendarProvider::class.java)
        AppTest.testWorkManager()
        AppTest.notificationSettingsRecorded()
        // The ids of the family's account and of the invited member, used in the API paths and in
        // the magic link below.
        val (accountId, bobId) = AccountScreens.inviteBob(server)
        // the family's coming events (Ann adds them), which the flow's end shows on the calendar's sheet
        val ann = JSONObject(AccountScreens.post(server, "api/ext/1707/auth/", """{"username":"ann@example.com","password":"secret1"}""")).getString("accessToken")
        // Tomorrow and the day after, counted from the test's run, so both events are coming ones;
        // each runs from 10:00 to 11:00 on its day and is created with the holder's token.
        val days = listOf(1L, 2L).map { LocalDate.now().plusDays(it) }
        days.forEach { day ->
            AccountScreens.post(server, "api/ext/2412/$accountId/calendar/item/create",
                """{"item":{"datetimeStart":"${day}T10:00:00","datetimeEnd":"${day}T11:00:00","description":"Swim $day"}}""", ann)
        }
        // The link carries the member's pending invitation token; the !! fails the test at once if
        // the server holds no invitation for that address.
        val link = AccountScreens.magicLink(accountId, bobId, server.invitationToken(accountId, "bob@example.com")!!)
        // Opening the link through the loader signs the member in; setup() takes the loader
        // through to resumed.
        val loader = Robolectric.buildActivity(LoadingActivity::class.java, AccountScreens.openLink(link)).setup()
        // Robolectric starts no activity by itself, so the calendar is launched from the intent
        // the app started for it; the !! fails if none was started.
        val calendar = AppTest.launch<CalendarActivity>(AccountScreens.started(CalendarActivity::class.java)!!)
        // the loader finished as it opened the calendar; gone, its spinner no longer keeps the flow from settling
        loader.destroy()
        // Reads the person list afresh on every call and picks the invited member's row, so each
        // await below sees the server's latest state.
        fun me(): JsonNode = AppTest.serverGet(server, "api/ext/2004/$accountId/account/person/").first { it.path("accountPersonId").asText() == bobId }
        // Kept to prove later that the colour step changed the index, whatever colour the member
        // had at first.
        val colourBefore = me().path("colorIndex").asInt()
        // the calendar's own refresh of the account's data runs before the delayed hand-over
        AppTest.runQueuedWork()
        // Kept because the calendar later receives the onboarding's result as the answer to this
        // intent.
        val onboardingIntent = followTo(OnBoardingActivity::class.java.name)
        val onboarding = AppTest.launch<OnBoardingActivity>(onboardingIntent)
        // the flow has read the signed-in member (its steps take the state as they open)
        AppTest.await { ViewModelProvider(onboarding)[OnboardingViewModel::class.java].onboardingFlow.value.nameOfSignedInUser == "Bob" }

        // Waits for the welcome screen. The click goes to a clickable node that shares an ancestor
        // with that text, not to the text node itself.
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
        // Continue is checked only through the server's copy: the wait passes once the member's
        // row holds the typed name.
        AppTest.await { me().path("name").asText() == "Bobby" }

        // the colour list lays its rows out twice (a measuring copy first): the shown row is the last
        node(hasContentDescription("Red, not selected"))
        compose.onAllNodes(hasContentDescription("Red, not selected")).onLast().performClick()
        node(hasContentDescription("Red, selected"))
        button("Continue").performClick()
        // Compared with the index read before the flow, so the test does not rely on which index
        // the red row stands for.
        AppTest.await { me().path("colorIndex").asInt() != colourBefore }

        // Same order as the name step: clear, wait for the empty field, type, wait for the text,
        // so each edit reaches the step's state before Continue.
        node(hasSetTextAction()).performTextClearance()
        node(hasSetTextAction() and hasText(""))
        node(hasSetTextAction()).performTextInput("bobby@example.com")
        node(hasSetTextAction() and hasText("bobby@example.com"))
        button("Continue").performClick()
        AppTest.await { me().path("email").asText() == "bobby@example.com" }
        // Checked again after the e-mail step, so saving the e-mail must not have sent the colour
        // back to its earlier value.
        assertNotEquals(colourBefore, me().path("colorIndex").asInt())

        // with events coming, the flow ends on the calendar's sheet of them, under each one's day
        AppTest.await { onboarding.isFinishing }
        // Robolectric does not route a finished activity's result, so the onboarding's result code
        // and data are handed to the calendar as the answer to the intent it started.
        shadowOf(calendar).receiveResult(onboardingIntent, shadowOf(onboarding).resultCode, shadowOf(onboarding).resultIntent)
        // Each day is matched in the sheet's heading form of weekday, month and day, in US English
        // so that the names do not follow the machine's locale.
        days.forEach { node(hasText(it.format(DateTimeFormatter.ofPattern("EEE, MMMM d", Locale.US)))) }
    }
}
