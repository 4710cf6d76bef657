/*
 * Robolectric tests that feed outside links into a signed-in app and check which screen ends up
 * started, and with which extras. Each test goes through open. It launches the activity that takes
 * the link, then launches the TodayActivity that activity started, and returns the intent of the
 * target screen started after that. The account rule signs in before each test. The Before and
 * After steps tie frames to the clock and end the open screens around every test.
 */
package com.cyrazo.android.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.cyrazo.android.AppTest
import com.cyrazo.android.SignedInAccount
import com.cyrazo.android.account.AccountScreens
import com.cyrazo.android.activity.settings.CalendarIntegrationAddICal
import com.cyrazo.android.home.home.TodayActivity
import com.cyrazo.android.home.lists.ListsActivity
import com.cyrazo.android.home.mealplanner.Meals
import com.cyrazo.android.home.lists.edit.SelectShoppingList
import com.cyrazo.android.signInNewProcess
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Links tapped outside the app (add-to-Cozi items, calendar subscriptions and the to-do lists): the activity whose VIEW filter
 * takes the link loads the account and opens the area, which opens the screen the link names.
 */
@RunWith(RobolectricTestRunner::class)
class AppLinksTest {
    @get:Rule
    val account = SignedInAccount { AppTest.signInNewProcess(it, online = true, notificationsRecorded = true) }

    @Before
    fun frames() = Meals.framesFollowTheClock()

    @After
    fun end() = Meals.endScreens()

    /** Opens [link] as a tapped link does; the next screen the app opens after its area, of [type]. */
    private fun open(link: String, type: Class<out Activity>): Intent {
        // The permission is granted before the first launch, so every screen in the chain already
        // sees it held.
        shadowOf(AppTest.app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        AppTest.launch<Activity>(AppTest.link(link))
        // The !! fails the test at once if the link's activity did not start TodayActivity;
        // launching that screen is what lets it open the screen the link names.
        AppTest.launch<TodayActivity>(AccountScreens.started(TodayActivity::class.java)!!)
        // Returns the started intent of the requested type, so each test asserts on the extras the
        // app put there.
        return AccountScreens.started(type)!!
    }

    /** An add-to-Cozi link for a shopping item opens the shopping-list picker with the item's details. */
    @Test
    fun addToCoziLinkOpensTheShoppingListPicker() {
        val details = "https://ads.example/items/42.json"
        // Uri.encode keeps the details address, with its colon and slashes, inside the content
        // query value; the picker must receive it decoded, exactly equal to details.
        val picker = open("cozi://openapp/addtocozi?type=shoppingV3&content=" + Uri.encode(details), SelectShoppingList::class.java)
        assertEquals(details, picker.getStringExtra("extra_details_url"))
    }

    /** A calendar subscription link opens the internet-calendar screen with the feed's address. */
    @Test
    fun calendarSubscriptionLinkOpensTheInternetCalendarScreen() {
        val feed = "https://school.example/lincoln.ics"
        val add = open("https://my.cyrazo.com/calendar/subscriptions?url=" + Uri.encode(feed), CalendarIntegrationAddICal::class.java)
        assertEquals(feed, add.getStringExtra("url"))
    }

    @Test
    fun toDoListsLinkOpensTheToDoLists() {
        val lists = open("https://my.cyrazo.com/lists/todo", ListsActivity::class.java)
        assertEquals(ListsActivity.ListTypeEnum.TODO.ordinal, lists.getIntExtra(ListsActivity.BUNDLE_LIST_TYPE, -1))
    }
}
