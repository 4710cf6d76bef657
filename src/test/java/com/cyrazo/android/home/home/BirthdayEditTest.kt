/*
 * Runs one session through the birthdays sheet: add a birthday, rename it from its detail, then
 * delete it. Each step is checked on the server through BirthdaySheet.birthdays and on screen
 * through BirthdaySheet.shows. Robolectric does not start activities, so save() takes the intent
 * Today started, builds the edit screen itself and hands its result back to Today. rename() drives
 * the edit screen's attendee picker through Compose semantics. Steps must run in this order,
 * because each waits for the screen state the previous one leaves.
 */
package com.cyrazo.android.home.home

import android.app.Activity
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.text.AnnotatedString
import com.cyrazo.android.AppTest
import com.cyrazo.android.CoziApplication
import com.cyrazo.android.FailsOnCrash
import com.cyrazo.android.R
import com.cyrazo.android.home.calendar.CalendarTestSupport
import com.cyrazo.android.home.home.BirthdaySheet.birthdays
import com.cyrazo.android.home.home.BirthdaySheet.click
import com.cyrazo.android.home.home.BirthdaySheet.frames
import com.cyrazo.android.home.home.BirthdaySheet.openDetail
import com.cyrazo.android.home.home.BirthdaySheet.shows
import com.cyrazo.android.home.home.BirthdaySheet.tap
import com.cyrazo.android.home.home.birthday.edit.EditBirthdayActivity
import com.cyrazo.android.home.mealplanner.Meals
import localserver.LocalServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * One birthday added through the birthdays sheet, then edited and deleted from its detail, in
 * one session as a user does: each change is stored so on the server and shown once back on Today.
 */
@RunWith(RobolectricTestRunner::class)
class BirthdayEditTest {
    @get:Rule
    val crashes = FailsOnCrash()
    private lateinit var server: LocalServer
    private lateinit var accountId: String

    @Before
    fun start() {
        // Sets both fields before any test step, because save() and every server check read them.
        CalendarTestSupport.start().let { server = it.first; accountId = it.second }
        // Set up here and ended by Meals.endScreens() in stop(), so each test begins and ends with
        // the same frame handling.
        Meals.framesFollowTheClock()
    }

    @After
    fun stop() {
        Meals.endScreens()
        server.stop()
    }

    @Test
    fun birthdayAddedEditedAndDeletedFromTheSheet() {
        val today = AppTest.launch<TodayActivity>(CoziApplication.getBirthdaysIntent(AppTest.app))
        // Clicking the empty-state button starts the edit screen, which save() then picks up as
        // the next started intent.
        click(today.getString(R.string.label_add_birthday_empty_state_button))
        save(today, "Grandpa Joe", created = true)
        // Waits for both the name and the saved toast, so the sheet shows the result of the stored
        // save and not an earlier state.
        Meals.waitFor("the new birthday listed as saved") { shows("Grandpa Joe") && shows(today.getString(R.string.birthday_toast_saved)) }

        openDetail("Grandpa Joe")
        tap(today.getString(R.string.button_edit))
        save(today, "Grandpa Jim", created = false)
        // The server's response is checked as one string, so this works only while neither name is
        // part of the other, as with "Grandpa Joe" and "Grandpa Jim".
        assertFalse("Grandpa Joe" in birthdays(server, accountId))
        Meals.waitFor("the detail showing the new name") { shows("Grandpa Jim") && shows(today.getString(R.string.button_edit)) }

        val delete = today.getString(R.string.button_delete)
        // The first Delete is clicked through its click action; the second is touched in the last
        // window that holds that description, which is the newer window on top.
        click(delete)
        tap(delete)
        Meals.waitFor("the birthday deleted on the server") { "Grandpa Jim" !in birthdays(server, accountId) }
        // The sheet is back at its empty state, so the add button shows again and the name is
        // gone.
        Meals.waitFor("the sheet without it") { shows(today.getString(R.string.label_add_birthday_empty_state_button)) && !shows("Grandpa Jim") }
    }

    /**
     * Saves [name] on the edit screen the sheet started; once it is stored on the server and the
     * screen has closed, hands its result back to [today] as Android does.
     */
    private fun save(today: TodayActivity, name: String, created: Boolean) {
        // Throws unless the previous step started an activity.
        val intent = AppTest.nextStarted()!!
        assertEquals(EditBirthdayActivity::class.java.name, intent.component!!.className)
        // Built by hand and taken through setup, because the started intent is only recorded and
        // no activity is launched for it.
        val screen = Robolectric.buildActivity(EditBirthdayActivity::class.java, intent).setup()
        val edit = screen.get()
        rename(edit, name)
        // Waits on the edit screen itself, because its own frames must run for the save to go out.
        Meals.waitFor("$name stored", edit) { name in birthdays(server, accountId) }
        Meals.waitFor("the edit screen closed") { edit.isFinishing }
        // The finished screen is taken through pause, stop and destroy before its result is read,
        // as Android does once it closes.
        screen.pause().stop().destroy()
        val result = shadowOf(edit).resultIntent
        // The default is the opposite of the expected value, so a result without the extra fails:
        // with created = true, a missing extra reads false.
        assertEquals(created, result.getBooleanExtra(EditBirthdayActivity.EXTRA_BIRTHDAY_CREATED, !created))
        // Today gets the result for the intent it started, as if the edit screen had returned.
        shadowOf(today).receiveResult(intent, Activity.RESULT_OK, result)
    }

    /** Types [name] under "Who" (the picker's name field), goes back and saves. */
    private fun rename(edit: EditBirthdayActivity, name: String) {
        // Opening "Who" brings the picker in over the form.
        click(edit.getString(R.string.label_attendees))
        // The name field is the only one once the picker has come in over the form (its notes field).
        Meals.waitFor("the picker's name field", edit) { CalendarTestSupport.nodes(edit).count { SemanticsActions.SetText in it.config } == 1 }
        val field = CalendarTestSupport.nodes(edit).first { SemanticsActions.SetText in it.config }
        // Sets the text through the field's SetText action instead of typing, replacing whatever
        // was there.
        field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(name))
        // Lets the screen draw the new text before Back is touched.
        frames()
        tap(edit.getString(R.string.back), edit)
        // The "whose birthday" label is gone only once the picker has closed and the form is shown
        // again.
        Meals.waitFor("the picker closed", edit) { edit.getString(R.string.label_whose_birthday) !in Meals.texts(edit) }
        tap(edit.getString(R.string.button_save), edit)
    }
}
