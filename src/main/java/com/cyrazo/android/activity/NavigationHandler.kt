/*
 * Routes app deep links to screens. parseAppLinkUri compares the link string with path fragments
 * in a fixed order, runs the first matching navigation action on the activity and reports whether
 * it matched. processDeepLink is the launch entry point: it skips sign-up, authentication and
 * loading screens, tries handleAppLink, and falls back to launchAddToCozi. All functions are
 * member extensions on the activity, so a caller needs a handler instance in scope as dispatch
 * receiver, for example inside with(handler).
 */
package com.cyrazo.android.activity

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.cyrazo.android.R
import com.cyrazo.android.activity.settings.CalendarIntegrationAddICal
import com.cyrazo.android.activity.settings.CalendarIntegrationManager
import com.cyrazo.android.activity.settings.FamilySettingActivity
import com.cyrazo.android.home.calendar.CalendarActivity
import com.cyrazo.android.home.lists.ListsActivity
import com.cyrazo.android.main.launcher.LoadingActivity
import com.cyrazo.data.util.DateFormats
import com.cyrazo.data.util.sharedPreferences.CoziPreferenceKey
import com.cyrazo.data.util.sharedPreferences.PreferencesUtils

class NavigationHandler {

    /**
     * Matching uses substrings, so the order of checks decides overlaps. For example, a link
     * containing both /calendar and /birthdays opens the calendar birthdays view, because
     * /calendar is tested first.
     */
    fun CoziBaseActivity.parseAppLinkUri(uri: Uri?): Boolean {
        if (uri == null) {
            return false
        }
        val launchUriString = uri.toString()
        // Links that mention neither the web host nor the custom scheme return false at once.
        if (!launchUriString.contains("my.cyrazo.com") && !launchUriString.contains("cozi:")) {
            return false
        }
        // Recipe-box links must match the full prefix, scheme included. The rest of the link is
        // saved before meals opens.
        if (launchUriString.startsWith(RECIPE_BOX)) {
            parseRecipeBoxLink(launchUriString)
            performMealsClick()
            return true
        }
        if (launchUriString.contains(TODAY)) {
            performTodayClick()
            return true
        }
        if (uri.toString().contains(CALENDAR)) {
            val calendarItemTypeAndTag = uri.getQueryParameter(QUERY_CAL_ITEM_ID)
            val calendarDateString = uri.getQueryParameter(QUERY_DATE)
            val view = uri.getQueryParameter("v")
            // Query parameters win over path fragments. With both an item id and a date, that item
            // opens. Otherwise v=a opens the week view and v=m opens the month view.
            if (calendarItemTypeAndTag != null && calendarDateString != null) {
                // Adds the -a suffix when it is missing: abc becomes abc-a, and abc-a stays
                // unchanged.
                val finalCalendarItemTypeAndTag =
                    if (!calendarItemTypeAndTag.endsWith("-a")) {
                        "$calendarItemTypeAndTag-a"
                    } else calendarItemTypeAndTag
                // Reduces the date to a year-month so the calendar can open on that month.
                val monthYear = DateFormats.yearMonthFromString(calendarDateString)
                goToCalendarItem("OpenApp URL", finalCalendarItemTypeAndTag, monthYear)
            } else if("a" == view) {
                performWeekViewClick()
            } else if("m" == view) {
                performMonthViewClick()
            } else if(launchUriString.contains(CALENDAR_BIRTHDAY)) {
                performBirthdaysClick()
            } else if(launchUriString.contains(CALENDAR_MONTH)) {
                performMonthViewClick()
            } else if(launchUriString.contains(CALENDAR_SUBSCRIPTION)) {
                performSubscriptionClick(uri)
            } else if(launchUriString.contains(CALENDAR_WEEK)) {
                performWeekViewClick()
            } else {
                performCalendarClick()
            }
            return true
        }
        if (launchUriString.contains(BIRTHDAY)) {
            performBirthdaysClick()
            return true
        }
        if (launchUriString.contains(LIST)) {
            when {
                launchUriString.contains(TODO) -> {
                    performListClick(ListsActivity.ListTypeEnum.TODO)
                }
                launchUriString.contains(CHORES) -> {
                    // Chores open through their own intent rather than a list type.
                    startActivity(ListsActivity.getChoresIntent(this))
                }
                else -> {
                    performListClick(ListsActivity.ListTypeEnum.SHOPPING)
                }
            }
            return true
        }
        if (launchUriString.contains(RECIPE)) {
            performMealsClick()
            return true
        }
        if (launchUriString.contains(SETTINGS)) {
            when {
                // The subscription check comes before partners, delete and the rest. A settings
                // link that matches nothing opens the general settings page.
                launchUriString.contains(SUBSCRIPTION) -> {
                    performGoldUpsellClick()
                }
                // Because of the as? cast, this branch acts only when the current activity is a
                // FamilySettingActivity. Otherwise nothing opens, but the function still returns
                // true.
                launchUriString.contains(COMMUNICATION)-> {
                    (this as? FamilySettingActivity)?.onAgendaEmailsClick(null)
                }
                launchUriString.contains(PARTNER) -> {
                    performPartnersDeeplink(
                        "OpenApp URL",
                        when {
                            launchUriString.contains(CLEAN_MAMA) -> "/settings/partners/cleanmama"
                            launchUriString.contains(ERIN_CONDREN) -> "/settings/partners/erincondren"
                            launchUriString.contains(FLY_LADY) -> "/settings/partners/flylady"
                            else -> "/settings/partners"
                        },
                        getString(R.string.header_settings)
                    )
                }
                launchUriString.contains(DELETE) -> {
                    performPartnersDeeplink("OpenApp URL", "/settings/delete", getString(R.string.header_settings))
                }
                launchUriString.contains(AGENDA_EMAIL) -> {
                    performPartnersDeeplink("OpenApp URL", "/settings/agendaemail", getString(R.string.header_settings))
                }
                // Both spellings open contact us, with its own title instead of the settings
                // header.
                launchUriString.contains("contact_us") || launchUriString.contains("contact-us") -> {
                    performPartnersDeeplink("OpenApp URL", "/contact-us", getString(R.string.header_contact_us))
                }
                launchUriString.contains(ADD_ANOTHER) -> {
                    performPartnersDeeplink("OpenApp URL", "/settings/addanother", getString(R.string.header_settings))
                }
                else -> {
                    performPartnersDeeplink("OpenApp URL", "/settings", getString(R.string.header_settings))
                }
            }
            return true
        }
        if (launchUriString.contains(THEMES)) {
            performThemesClick()
            return true
        }
        // Returns false when nothing matched, so processDeepLink falls back to launchAddToCozi.
        return false
    }

    private fun CoziBaseActivity.parseRecipeBoxLink(uriString: String) {
        if (uriString.length > RECIPE_BOX.length) {
            val recipeBoxPosixId = uriString.substring(RECIPE_BOX.length)
            PreferencesUtils.putString(this, CoziPreferenceKey.RECIPE_BOX_LAST_VIEW, recipeBoxPosixId)
        }
    }

    /**
     * If this subscription link has a URL in it, let's take them directly to it.
     * If not, let's at least take them to the calendar integration manager where they can still add a URL.
     */
    private fun Context.performSubscriptionClick(importCalendarUri: Uri) {
        // With a url query parameter, the add-iCal screen opens with it. Otherwise the integration
        // manager opens.
        val uri = importCalendarUri.getQueryParameter("url")
        if(uri !=null) {
            startActivity(Intent(applicationContext, CalendarIntegrationAddICal::class.java).apply {
                putExtra("url", uri)
            })
        } else {
            startActivity(Intent(applicationContext, CalendarIntegrationManager::class.java))
        }
    }


    /**
     * Handles the launch deep link unless this is a sign-up, authentication or loading screen.
     * Returns null once handled, otherwise the unhandled uri.
     */
    fun CoziBaseActivity.processDeepLink(mLaunchUri: Uri?): Uri? {
        // Compares exact runtime classes, so subclasses of the excluded screens still handle
        // links.
        if (mLaunchUri != null && this.javaClass !=SignUp::class.java
            && this.javaClass != Authenticate::class.java && this.javaClass != LoadingActivity::class.java) {
            // Returns null whether handleAppLink or the fallback ran, marking the link as
            // consumed. A null uri or an excluded screen gets the uri back unchanged.
            if (!handleAppLink(mLaunchUri)) {
                launchAddToCozi(mLaunchUri)
            }
            return null
        }
        return mLaunchUri
    }

    /**
     * Java callers also get a no-argument overload, which passes a null list type to
     * getListsIntent.
     */
    @JvmOverloads
    fun CoziBaseActivity.performListClick(listType: ListsActivity.ListTypeEnum? = null) {
        val listsIntent = ListsActivity.getListsIntent(this, listType)
        startActivity(listsIntent)
    }

    fun CoziBaseActivity.performCalendarClick() {
        // Saves the view about to be shown as the last view before navigating.
        CalendarActivity.setViewLast(this, CalendarActivity.viewThatWillBeShown(this))
        goToCalendar()
    }

    /**
     * Utility method for performing a deeplink to the partner browser.
     * @param creationContext Analytics context is where the deeplink was generated from.
     * @param deeplinkURL And the URL to deeplink into.
     * @param titleBar Optional title for the screen.
     */
    private fun CoziBaseActivity.performPartnersDeeplink(
            creationContext: String,
            deeplinkURL: String,
            titleBar: String?
    ) {
        // The web view receives the analytics context and the path, plus a title only when one is
        // given.
        val intent = Intent(this, MoziWebView::class.java).apply {
            putExtra("analyticsContext", creationContext)
            putExtra("deeplink_url", deeplinkURL)
            if (titleBar!= null) {
                this.putExtra("title", titleBar)
            }
        }
        startActivity(intent)
    }

    companion object {
        /**
         * Unlike the other constants, this is a full prefix that is matched with startsWith.
         */
        private const val RECIPE_BOX = "cozi://openapp/recipebox/"
        private const val QUERY_CAL_ITEM_ID = "calendarItemId"
        private const val QUERY_DATE = "date"

        /**
         * Fragments with a leading slash mostly match path segments. Those without one, such as
         * subscription or delete, can match anywhere in the link, including query text.
         */
        private const val BIRTHDAY = "/birthdays"
        private const val CALENDAR = "/calendar"
        private const val CALENDAR_BIRTHDAY = "calendar/birthdays"
        private const val CALENDAR_MONTH = "calendar/monthview"
        private const val CALENDAR_SUBSCRIPTION = "calendar/subscriptions"
        private const val CALENDAR_WEEK = "calendar/agendaview"
        private const val CHORES = "/chores"
        private const val LIST = "/lists"
        private const val RECIPE = "/meals"
        private const val SETTINGS = "/settings"
        private const val SUBSCRIPTION = "subscription"
        private const val COMMUNICATION = "communications"
        private const val THEMES = "/themes"
        private const val TODAY = "/homepage"
        private const val TODO = "/todo"
        private const val ADD_ANOTHER = "addanother"
        private const val PARTNER = "partners"
        private const val CLEAN_MAMA = "cleanmama"
        private const val ERIN_CONDREN = "erincondren"
        private const val FLY_LADY = "flylady"
        private const val AGENDA_EMAIL = "agendaemail"
        private const val DELETE = "delete"
    }
}
