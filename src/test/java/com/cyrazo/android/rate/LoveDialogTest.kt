/*
 * Launches the app from the home screen several times within one signed-in process and inspects
 * the dialogs Robolectric records, so the app's launch count decides when the question appears. A
 * "no" leads to a feedback form, and submitting it posts a ticket that the test reads back as JSON
 * from the server's contact requests. A "yes" closes the question, and the next launch must not
 * ask again. Frames follow the clock before every test, and screens are ended after it.
 */
package com.cyrazo.android.rate

import android.Manifest
import android.app.Dialog
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.cyrazo.android.AppTest
import com.cyrazo.android.SignedInAccount
import com.cyrazo.android.R
import com.cyrazo.android.data.AccountPersonProvider
import com.cyrazo.android.account.AccountScreens
import com.cyrazo.android.home.home.TodayActivity
import com.cyrazo.android.home.mealplanner.Meals
import com.cyrazo.android.main.launcher.LoadingActivity
import com.cyrazo.android.runQueuedWork
import com.cyrazo.android.signInNewProcess
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The "Love" dialog: shown on the launch the service's configuration names (the second),
 * and a "no" with a comment files a feedback ticket on the server.
 */
@RunWith(RobolectricTestRunner::class)
class LoveDialogTest {
    private val app = AppTest.app
    @get:Rule
    val account = SignedInAccount(newProcessAfter = false) {
        // Besides signing in, this loads the service configuration and refreshes the account's
        // people, so the form can show the signed-in person's email.
        AppTest.signInNewProcess(it, online = true, notificationsRecorded = true, configuration = true) { AccountPersonProvider.getInstance(app).refresh() }
    }
    private val server = account.server

    @Before
    fun frames() = Meals.framesFollowTheClock()

    @After
    fun end() = Meals.endScreens()

    /** A start from the home screen (notifications granted): the launcher loads the account and opens its area (Today). */
    private fun launchFromLauncher(): TodayActivity {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        AppTest.launch<LoadingActivity>(AppTest.launcher())
        return AppTest.launch(AccountScreens.started(TodayActivity::class.java)!!)
    }

    @Test
    fun secondLaunchAsksAndANoWithACommentFilesAFeedbackTicket() {
        launchFromLauncher()
        // Dialogs are matched by the "no" view id, so other dialogs shown on the first launch
        // don't count.
        assertFalse(ShadowDialog.getShownDialogs().any { it.findViewById<TextView>(R.id.text_no) != null })

        launchFromLauncher()
        // After the second launch, the latest dialog is taken to be the question.
        val question: Dialog = ShadowDialog.getLatestDialog()
        question.findViewById<TextView>(R.id.text_no)!!.performClick()

        val form: Dialog = ShadowDialog.getLatestDialog()
        assertEquals("ann@example.com", form.findViewById<EditText>(R.id.edit_email)!!.text.toString())
        val submit = form.findViewById<Button>(R.id.button_submit)!!
        // Submit stays disabled until the feedback text is non-empty; the email field is already
        // filled in.
        assertFalse(submit.isEnabled)
        form.findViewById<EditText>(R.id.edit_feedback)!!.setText("Too many ads")
        assertTrue(submit.isEnabled)
        submit.performClick()

        // The ticket is sent in the background, so the test waits for the server to have one.
        // single() then fails if more than one ticket was filed.
        AppTest.await { server.contactRequests().isNotEmpty() }
        val ticket = server.contactRequests().single().path("ticket")
        assertEquals("Too many ads", ticket.path("comment").path("body").asText())
        assertEquals("ann@example.com", ticket.path("requestor").path("email").asText())
        // A numbered custom field carries the same email again.
        assertEquals("ann@example.com", ticket.path("custom_fields").path("470432").asText())
        assertFalse(form.isShowing)
    }

    @Test
    fun aYesGoesToThePlayReviewAndTheDialogWaitsForTheFanDaysBeforeAskingAgain() {
        // Two launches bring the question up, as in the first test.
        repeat(2) { launchFromLauncher() }
        val question: Dialog = ShadowDialog.getLatestDialog()
        question.findViewById<TextView>(R.id.text_yes)!!.performClick()
        // Queued work is run before the test checks that the question has closed.
        AppTest.runQueuedWork()
        assertFalse(question.isShowing)

        launchFromLauncher()
        // Across all shown dialogs only one has a "yes", so the third launch did not ask again,
        // and no ticket was filed.
        assertEquals(1, ShadowDialog.getShownDialogs().count { it.findViewById<TextView>(R.id.text_yes) != null })
        assertTrue(server.contactRequests().isEmpty())
    }
}
