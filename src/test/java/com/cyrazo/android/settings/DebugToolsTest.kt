/*
 * Exercises the debug screen and the V2 shell against a server started for each test. The work
 * manager is put in test mode so scheduled jobs can be inspected. Compose parts are reached
 * through semantics nodes, View parts through ids or visible text, and navigation through
 * Robolectric's record of started activities. After each test the server stops and the flag
 * client's served map, which is shared static state, is cleared.
 */
package com.cyrazo.android.settings

import android.Manifest
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.view.View
import android.widget.Spinner
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.work.WorkManager
import com.cyrazo.android.AppTest
import com.cyrazo.android.CoziApplication
import com.cyrazo.android.R
import com.cyrazo.android.activity.Authenticate
import com.cyrazo.android.data.rest.RestCaller
import com.cyrazo.android.home.MainActivityV2
import com.cyrazo.android.main.launcher.LoadingActivity
import com.cyrazo.android.receiver.notification.CoziNotificationScheduler
import com.cyrazo.android.settings.debug.DebugActivity
import com.cyrazo.android.testWorkManager
import com.cyrazo.data.util.domain.DomainType
import com.devcycle.sdk.android.api.DevCycleClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The developer tools: the debug screen lists the flags the flag service serves,
 * runs the reminder job on demand, its services console runs the family calls against the server,
 * its endpoints button opens the V2 shell whose test console posts calendar data to the server and
 * whose Recipes tab opens the meals, and a debuggable build's sign-in screen switches the app's
 * REST domain.
 */
@RunWith(RobolectricTestRunner::class)
class DebugToolsTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    /**
     * The server starts when the test instance is built, before any test method runs, and the test
     * work manager is set up at the same point.
     */
    private val server = AppTest.start().also { AppTest.testWorkManager() }

    @After
    fun stop() {
        server.stop()
        // Clearing the shared map keeps one test's flags from leaking into the next.
        DevCycleClient.served.clear()
    }

    @Test
    fun flagTableListsTheServedFlagsAndTheKickRunsTheReminderJob() {
        // The flag is set before sign-in and launch, so the flag client already has it when the
        // loading screen identifies the user.
        DevCycleClient.served["meal-planner"] = true
        AppTest.signIn(server)
        shadowOf(AppTest.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // The launcher's loading screen identifies the user to the flag service as it hands on.
        AppTest.launch<LoadingActivity>(Intent(AppTest.app, LoadingActivity::class.java))
        // A started activity means the loading screen has handed on, so identification is done
        // before the debug screen opens.
        AppTest.await { shadowOf(AppTest.app).nextStartedActivity != null }

        val debug = AppTest.launch<DebugActivity>(Intent(AppTest.app, DebugActivity::class.java))
        compose.onNodeWithText("meal-planner").assertExists()
        val kick = ArrayList<View>()
        // The kick button is found by its text, which is that literal string, rather than by an
        // id.
        debug.window.decorView.findViewsWithText(kick, "buttonKickNotificationService", View.FIND_VIEWS_WITH_TEXT)
        kick.single().performClick()
        // The kick enqueues unique work under the notification action's name, and exactly one
        // entry shows it was enqueued once.
        val reminderJob = WorkManager.getInstance(AppTest.app).getWorkInfosForUniqueWork(CoziNotificationScheduler.ACTION_SHOW_NOTIFICATION)
        assertEquals(1, reminderJob.get().size)
    }

    @Test
    fun servicesConsoleCreatesAFamilyMemberOnTheServer() {
        val accountId = AppTest.signIn(server)
        AppTest.launch<DebugActivity>(Intent(AppTest.app, DebugActivity::class.java))
        // The service group and then the family-member call are chosen in the console before it
        // runs.
        compose.onNodeWithText("Profile - Holder : Change Profile Photo").performClick()
        compose.onNodeWithText("Holder: Creating a new Family Member (invited too)").performClick()
        compose.onNodeWithContentDescription("Run the selected service").performClick()

        // The request runs in the background, so the test polls until the server has a person
        // whose name carries the call's prefix.
        AppTest.await {
            AppTest.serverGet(server, "api/ext/2004/$accountId/account/person/").any { it.path("name").asText().startsWith("CoziTest ") }
        }
    }

    @Test
    fun endpointsConsoleOfTheV2ShellPostsCalendarDataToTheServer() {
        val accountId = AppTest.signIn(server)
        openV2Shell()

        // The post button may lie below the visible part of the list, so the list is scrolled to
        // this matcher before the click.
        val post = hasText(AppTest.app.getString(R.string.post_calendar_data)) and hasClickAction()
        // The get-recipes entry appearing shows the console has rendered; the wait is capped at
        // ten seconds.
        compose.waitUntil(10_000) { compose.onAllNodes(hasText(AppTest.app.getString(R.string.get_user_recipes))).fetchSemanticsNodes().isNotEmpty() }
        compose.onNode(hasScrollToNodeAction()).performScrollToNode(post)
        compose.onNode(post).performClick()
        AppTest.await {
            // Succeeds once the server's calendar month holds the date that the post sends.
            AppTest.serverGet(server, "api/ext/2004/$accountId/calendar/2024/10").toString().contains("2024-10-30")
        }
    }

    /** The V2 shell's Recipes tab opens the app's meals area. */
    @Test
    fun recipesTabOfTheV2ShellOpensTheMeals() {
        AppTest.signIn(server)
        openV2Shell()
        compose.onNodeWithText(AppTest.app.getString(R.string.recipes)).performClick()
        // Only the components are compared, so extras in the meals intent don't matter.
        assertEquals(CoziApplication.getMealsIntent(AppTest.app).component, shadowOf(AppTest.app).nextStartedActivity.component)
    }

    /** The debug screen's endpoints button opens the V2 shell. */
    private fun openV2Shell() {
        val debug = AppTest.launch<DebugActivity>(Intent(AppTest.app, DebugActivity::class.java))
        debug.findViewById<View>(R.id.test_meal_planner_endpoints)!!.performClick()
        // The click makes the debug activity start the shell, and its intent is checked before it
        // is launched.
        val shell = shadowOf(debug).nextStartedActivity
        assertEquals(MainActivityV2::class.java.name, shell.component!!.className)
        AppTest.launch<MainActivityV2>(shell)
    }

    @Test
    fun debuggableSignInScreenSwitchesTheRestDomain() {
        AppTest.online()
        val info = shadowOf(AppTest.app.packageManager).getInternalMutablePackageInfo(AppTest.app.packageName)
        // This sets the debuggable flag in Robolectric's package info for the installed app, which
        // is the flag the sign-in screen reads before showing the domain selector.
        info.applicationInfo!!.flags = info.applicationInfo!!.flags or ApplicationInfo.FLAG_DEBUGGABLE
        val signIn = AppTest.launch<Authenticate>(Intent(AppTest.app, Authenticate::class.java))
        val spinner = signIn.findViewById<Spinner>(R.id.services_selector)!!
        assertEquals(View.VISIBLE, spinner.visibility)

        // The spinner's positions follow DomainType's declaration order, so the ordinal selects
        // staging. The resolver's base URL changes asynchronously, hence the wait.
        spinner.setSelection(DomainType.STAGING.ordinal)
        AppTest.await { RestCaller.getAppDomainResolver(AppTest.app).baseUrl == DomainType.STAGING.domain }
    }
}
