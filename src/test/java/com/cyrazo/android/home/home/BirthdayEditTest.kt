package com.cyrazo.android.home.home

import android.app.Activity
import android.content.Intent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.text.AnnotatedString
import com.cyrazo.android.AppTest
import com.cyrazo.android.CoziApplication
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
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 17: a birthday added, edited or deleted through the birthdays sheet is stored so on the server. */
@RunWith(RobolectricTestRunner::class)
class BirthdayEditTest {
    private lateinit var server: LocalServer
    private lateinit var accountId: String
    private lateinit var editIntent: Intent

    @Before
    fun start() {
        CalendarTestSupport.start().let { server = it.first; accountId = it.second }
        Meals.framesFollowTheClock()
    }

    @After
    fun stop() {
        Meals.endScreens()
        server.stop()
    }

    /** The sheet's add opens the edit screen; the name typed under "Who" is saved as a birthday on the server. */
    @Test
    fun birthdayAddedThroughTheEditScreenIsStored() {
        val today = AppTest.launch<TodayActivity>(CoziApplication.getBirthdaysIntent(AppTest.app))
        click(today.getString(R.string.label_add_birthday_empty_state_button))
        val edit = openEdit()
        rename(edit, "Uncle Bob")
        Meals.waitFor("the birthday stored", edit) { "Uncle Bob" in birthdays(server, accountId) }
        Meals.waitFor("the edit screen closed") { edit.isFinishing }
        assertTrue(shadowOf(edit).resultIntent.getBooleanExtra(EditBirthdayActivity.EXTRA_BIRTHDAY_CREATED, false))
    }

    /**
     * The detail's edit opens the edit screen with the birthday; the new name is stored on the
     * server in its place, and once the screen returns the sheet's detail shows it.
     */
    @Test
    fun birthdayEditedFromItsDetailIsStored() {
        seed("Grandma Rose")
        val today = AppTest.launch<TodayActivity>(CoziApplication.getBirthdaysIntent(AppTest.app))
        openDetail("Grandma Rose")
        tap(today.getString(R.string.button_edit))
        val edit = openEdit()
        rename(edit, "Grandma Ruth")
        Meals.waitFor("the new name stored", edit) { "Grandma Ruth" in birthdays(server, accountId) }
        assertFalse("Grandma Rose" in birthdays(server, accountId))
        Meals.waitFor("the edit screen closed") { edit.isFinishing }
        assertFalse(shadowOf(edit).resultIntent.getBooleanExtra(EditBirthdayActivity.EXTRA_BIRTHDAY_CREATED, true))

        shadowOf(today).receiveResult(editIntent, Activity.RESULT_OK, shadowOf(edit).resultIntent)
        Meals.waitFor("the detail showing the new name") { shows("Grandma Ruth") && shows(today.getString(R.string.button_edit)) }
    }

    /** The detail's delete, once confirmed, removes the birthday from the server and the sheet goes back to a list without it. */
    @Test
    fun birthdayDeletedFromItsDetailLeavesServerAndSheet() {
        seed("Grandma Rose")
        seed("Uncle Bob")
        val today = AppTest.launch<TodayActivity>(CoziApplication.getBirthdaysIntent(AppTest.app))
        openDetail("Grandma Rose")
        val delete = today.getString(R.string.button_delete)
        click(delete)
        tap(delete)
        Meals.waitFor("the birthday deleted on the server") { "Grandma Rose" !in birthdays(server, accountId) }
        assertTrue("Uncle Bob" in birthdays(server, accountId))
        Meals.waitFor("the list without it") { shows("Uncle Bob") && !shows("Grandma Rose") }
    }

    private fun seed(name: String) = AppTest.serverSend(server, "POST", "api/ext/2412/$accountId/calendar/item/create",
        """{"item":{"itemType":"birthday","datetimeStart":"1950-03-04T00:00:00","datetimeEnd":"1950-03-04T00:00:00","birthdayDetails":{"name":"$name","birthYear":1950}}}""")

    /** The edit screen the sheet started. */
    private fun openEdit(): EditBirthdayActivity {
        val intent = AppTest.nextStarted()!!
        assertEquals(EditBirthdayActivity::class.java.name, intent.component!!.className)
        editIntent = intent
        return AppTest.launch(intent)
    }

    /** Types [name] under "Who" (the picker's name field), goes back and saves. */
    private fun rename(edit: EditBirthdayActivity, name: String) {
        click(edit.getString(R.string.label_attendees))
        // The name field is the only one once the picker has come in over the form (its notes field).
        Meals.waitFor("the picker's name field", edit) { CalendarTestSupport.nodes(edit).count { SemanticsActions.SetText in it.config } == 1 }
        val field = CalendarTestSupport.nodes(edit).first { SemanticsActions.SetText in it.config }
        field.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(name))
        frames()
        tap(edit.getString(R.string.back), edit)
        Meals.waitFor("the picker closed", edit) { edit.getString(R.string.label_whose_birthday) !in Meals.texts(edit) }
        tap(edit.getString(R.string.button_save), edit)
    }
}
