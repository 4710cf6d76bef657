/*
 * Holds analytics event names, property keys and value labels as string constants, plus static
 * helpers that send events. General events go through the Segment singleton built from the
 * application context. Attribution events go to AppsFlyerLib, and sign-up and forced sign-out
 * events go to FirebaseAnalytics. Two helpers keep state in private SharedPreferences.
 * trackDailyEvent stores, per event name, the day that event was last sent.
 * setupSegmentAndIterable stores the account person id it last identified, so identification runs
 * again only when the device user changes.
 */
package com.cyrazo.android.util;

import com.cyrazo.data.model.Credentials;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.cyrazo.android.data.AccountInfoProvider;
import com.cyrazo.android.data.AccountPersonProvider;
import com.cyrazo.android.data.IAccountFacade;
import com.cyrazo.data.model.HouseholdMember;
import com.cyrazo.android.kotlin.AccountInfo;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AnalyticsUtils {

    private static final String LOG_TAG = "AnalyticsUtils";
    /**
     * Format pattern whose single positional argument is the list area name.
     */
    private static final String LIST_EVENT_NEW_LIST = "%1$s New List";

    /**
     * Builds the name of the new-list event for a list area. For example, "Shopping" gives
     * "Shopping New List" and LIST_TODO_ANALYTICS_BASE gives "To Do New List".
     */
    public static String getListNew(String listAreaName) {
        return String.format(LIST_EVENT_NEW_LIST, listAreaName);
    }

    /**
     * Event names sent as they stand; the ones ending in _AF hold lower-case keys of the form used
     * with AppsFlyerEvent.
     */
    public static final String SIGN_UP_FAILURE = "Sign Up Failure";
    public static final String SIGN_UP_EMAIL_IN_USE = "Sign Up Email In Use";
    public static final String SETTINGS_VIEW_AF = "settings_view";
    public static final String SAVE_FAM_MEMBER_AF = "save_fam_member";
    public static final String DAILY_CALENDAR_VIEW_EVENT_AF = "daily_calendar_view";
    public static final String DAILY_SHOPPING_ACTIVITY_EVENT_AF = "daily_shopping_view";
    
    /**
     * Property names for acquisition parameters and the account cobrand.
     */
    public static final String PROPERTY_SOURCE = "Source";
    public static final String PROPERTY_MEDIUM = "Medium";
    public static final String PROPERTY_CAMPAIGN = "Campaign";
    public static final String PROPERTY_TERM = "Term";
    public static final String PROPERTY_CONTENT = "Content";
    public static final String PROPERTY_ACCOUNT_COBRAND = "Account Cobrand";

    /**
     * Strings describing forced sign-out and reauthentication outcomes; forcedSignOutFirebase
     * takes its event name and message as parameters, so these are the values a caller can pass
     * there.
     */
    public static final String FORCED_SIGN_OUT = "forced_sign_out";
    public static final String MISSING_USERNAME = "Missing username";
    public static final String MISSING_REFRESH = "Missing refresh token";
    public static final String REAUTH_RESPONSE = "reauth_response";
    public static final String REAUTH_SUBMISSION = "reauth_submission";
    public static final String REAUTH_EXCEPTION = "reauth_exception";
    public static final String REAUTH_NEW_REFRESH = "new_refresh_token";
    public static final String REAUTH_JSON_EXCEPTION = "reauth_json_exception";
    public static final String SKIP_REAUTH = "skip_reauth";
    public static final String EMPTY_REFRESH = "Empty refresh token";

    /**
     * Bundle keys private to forcedSignOutFirebase, each filled through addToBundle.
     */
    private static final String EVENT_ACCOUNT_ID = "account_id";
    private static final String EVENT_TIME = "time";
    private static final String EVENT_INITIAL_401 = "initial_401";
    private static final String EVENT_REFRESH_TOKEN = "refresh_token";
    private static final String EVENT_MESSAGE = "message";

    /**
     * Base name and context labels for calendar events.
     */
    public static final String CALENDAR_ANALYTICS_BASE = "Calendar";
    public static final String CALENDAR_CONTEXT_MONTH_VIEW = "Month View";
    public static final String CALENDAR_CONTEXT_DAY_HEADER = "Day Header";
    public static final String CALENDAR_CONTEXT_BIRTHDAYS_VIEW = "Birthdays";
    public static final String CALENDAR_CONTEXT_WEEK_VIEW = "Week View";
    public static final String CALENDAR_CONTEXT_2X2_VIEW = "2x2 View";
    public static final String CALENDAR_CONTEXT_NOTIFICATION = "Notification";
    public static final String CALENDAR_CONTEXT_QUICK_ACTION = "Quick Action";
    public static final String CALENDAR_CONTEXT_CAL_SEARCH = "Cal Search";
    public static final String CALENDAR_CONTEXT_VIEW_APPOINTMENT = "View Appointment";
    public static final String CALENDAR_CONTEXT_COPY_EVENT = "Copy Event";

    public static final String MEALS_EVENT_CURATED_RECIPE_BOX_PREFIX = "Meals";
    /**
     * Composed from the prefix, so it reads "Meals Recipe Box".
     */
    public static final String MEALS_EVENT_RECIPE_BOX = MEALS_EVENT_CURATED_RECIPE_BOX_PREFIX + " Recipe Box";
    public static final String MEALS_CONTEXT_DINNER_TONIGHT = "Dinner Tonight";
    public static final String MEALS_CONTEXT_RECIPE_BOX = "Recipe Box";
    public static final String MEALS_CONTEXT_RECIPE_DETAILS = "Recipe Details";
    public static final String MEALS_CONTEXT_ATC = "ATC";
    public static final String MEALS_CONTEXT_SEARCH = "Search";

    /**
     * Base names for the to-do and shopping list areas, suited as the argument of getListNew.
     */
    public static final String LIST_TODO_ANALYTICS_BASE = "To Do";
    public static final String LIST_SHOPPING_ANALYTICS_BASE = "Shopping";
    public static final String LIST_CONTEXT_ORGANIZE_MENU = "Organize Menu";

    /**
     * Labels naming where in the app an item or action started.
     */
    public static final String CREATION_CONTEXT_UNKNOWN = "Unknown";
    public static final String CREATION_CONTEXT_APPLICATION_START = "App Start";
    public static final String CREATION_CONTEXT_COZI_TODAY = "Cozi Today";
    public static final String CREATION_CONTEXT_LIST_OF_LISTS = "List Of Lists";
    public static final String CREATION_CONTEXT_DEFAULT_AD = "Default Ad";
    public static final String CREATION_CONTEXT_FAMILY_PHOTO = "Family Photo";
    public static final String CREATION_CONTEXT_ADD_BUTTON = "Add Button";
    public static final String CREATION_CONTEXT_AREA_NAV = "Nav";
    public static final String CREATION_CONTEXT_ADD_TO_COZI = "Add to Cozi";
    public static final String CREATION_CONTEXT_OPENAPP_URL = "OpenApp URL";
    public static final String CREATION_CONTEXT_SETTINGS = "Settings";
    public static final String CREATION_CONTEXT_WIDGET = "Widget";
    public static final String CREATION_CONTEXT_OVERLAY = "Overlay";
    /**
     * Click events for the navigation entries.
     */
    public static final String NAV_EVENT_PREMIUM = "Nav Premium Click";
    public static final String NAV_EVENT_COBRAND = "Nav Cobrand Click";
    public static final String NAV_EVENT_MARKETING = "Nav Marketing Click";

    /**
     * Premium feature contexts paired with the event names for the in-app upsell view and the web
     * upsell of that feature.
     */
    public static final String PREMIUM_CONTEXT_MULTIPLE_REMINDERS = "Multiple Reminders";
    public static final String PREMIUM_EVENT_MULTIPLE_REMINDERS_UPSELL_VIEW = "Premium Reminders Upsell view";
    public static final String PREMIUM_EVENT_MULTIPLE_REMINDERS_WEB_UPSELL = "Premium Reminders Web Upsell";


    public static final String PREMIUM_CONTEXT_SHOPPING_MODE_BUTTON = "Shopping Mode";
    public static final String PREMIUM_EVENT_SHOPPING_MODE_UPSELL = "Premium Shopping Mode Upsell View";
    public static final String PREMIUM_CONTEXT_SHOPPING_MODE_DIALOG_2 = "Shopping Mode Trial Dialog 2";
    public static final String PREMIUM_CONTEXT_SHOPPING_MODE_DIALOG_3 = "Shopping Mode Trial Dialog 3";
    public static final String PREMIUM_EVENT_SHOPPING_MODE_WEB_UPSELL = "Premium Shopping Mode Web Upsell";

    public static final String PREMIUM_EVENT_BIRTHDAYS_TIP_UPSELL = "Premium Birthdays Upsell View";
    public static final String PREMIUM_EVENT_BIRTHDAYS_WEB_UPSELL = "Premium Birthdays Web Upsell";

    public static final String PREMIUM_CONTEXT_CALENDAR_CHANGE_NOTIFY = "Cal Change Notification";
    public static final String PREMIUM_EVENT_CALENDAR_NOTIFY_UPSELL = "Premium Cal Change Notify Upsell";
    public static final String PREMIUM_EVENT_CALENDAR_NOTIFY_WEB_UPSELL = "Premium Cal Change Notify Web Upsell";
    public static final String PREMIUM_CONTEXT_CALENDAR_NEW_NOTIFY = "Cal New Notification";

    public static final String PREMIUM_EVENT_MONTH_VIEW_TIP_UPSELL = "Premium Monthview Upsell View";
    public static final String PREMIUM_EVENT_MONTH_VIEW_WEB_UPSELL = "Premium Monthview Web Upsell";

    public static final String PREMIUM_CONTEXT_THREE_DAY_TAB = "Three Day Tab";
    public static final String PREMIUM_EVENT_AD_FREE_UPSELL = "Premium Ad-Free Upsell View";
    public static final String PREMIUM_EVENT_AD_FREE_WEB_UPSELL = "Premium Ad-Free Web Upsell";

    public static final String PREMIUM_CONTEXT_CLOSE_AD = "Close Ad";
    public static final String PREMIUM_CONTEXT_INSTREAM_AD = "Instream Ad";
    public static final String PREMIUM_CONTEXT_INSTREAM_COZI_TODAY_AD = "Instream Cozi Today";

    public static final String PREMIUM_CONTEXT_THEMES = "Themes";

    public static final String PREMIUM_CONTEXT_FILTER_ATTENDEE = "Filter By Attendee";
    public static final String PREMIUM_EVENT_CALENDAR_SEARCH_UPSELL = "Cal Search Upsell View";
    public static final String PREMIUM_EVENT_CALENDAR_SEARCH_WEB_UPSELL = "Cal Search Web Upsell";

    public static final String PREMIUM_EVENT_GENERIC_UPSELL = "Premium Generic Upsell View";
    public static final String PREMIUM_EVENT_GENERIC_WEB_UPSELL = "Premium Generic Web Upsell";

    //Smart Add related constants
    public static final String PREMIUM_CONTEXT_SMART_ADD_FAB = "Smart Add Floating Action Button";
    public static final String PREMIUM_CONTEXT_SMART_ADD_BANNER = "Smart Add Banner";

    /**
     * People properties come in triples per upsell: a viewer flag name, a view count name and a
     * view date name.
     */
    public static final String PEOPLE_PROPERTY_GENERIC_UPSELL_VIEWER = "Generic upsell Viewer";
    public static final String PEOPLE_PROPERTY_GENERIC_UPSELL_VIEWS = "Generic upsell Views";
    public static final String PEOPLE_PROPERTY_GENERIC_UPSELL_VIEW_DATE = "Generic Upsell View";

    public static final String PEOPLE_PROPERTY_SHOPPING_MODE_UPSELL_VIEWER = "Shopping Mode Upsell Viewer";
    public static final String PEOPLE_PROPERTY_SHOPPING_MODE_UPSELL_VIEWS = "Shopping Mode Upsell Views";
    public static final String PEOPLE_PROPERTY_SHOPPING_MODE_UPSELL_VIEW_DATE = "Shopping Mode Upsell View";

    public static final String PEOPLE_PROPERTY_BIRTHDAY_UPSELL_VIEWER = "Birthdays Upsell viewer";
    public static final String PEOPLE_PROPERTY_BIRTHDAY_UPSELL_VIEWS = "Birthdays Upsell Views";
    public static final String PEOPLE_PROPERTY_BIRTHDAY_UPSELL_VIEW_DATE = "Birthdays Upsell View";

    public static final String PEOPLE_PROPERTY_REMINDERS_UPSELL_VIEWER = "Reminders Premium Viewer";
    public static final String PEOPLE_PROPERTY_REMINDERS_UPSELL_VIEWS = "Reminders Premium Views";
    public static final String PEOPLE_PROPERTY_REMINDERS_UPSELL_VIEW_DATE = "Reminders Upsell View";

    public static final String PEOPLE_PROPERTY_CALENDAR_CHANGE_UPSELL_VIEWER = "Calendar Change Upsell Viewer";
    public static final String PEOPLE_PROPERTY_CALENDAR_CHANGE_UPSELL_VIEWS = "Calendar Change Upsell Views";
    public static final String PEOPLE_PROPERTY_CALENDAR_CHANGE_UPSELL_VIEW_DATE = "Calendar Change Upsell View";

    public static final String PEOPLE_PROPERTY_AD_FREE_UPSELL_VIEWER = "Ad-free upsell Viewer";
    public static final String PEOPLE_PROPERTY_AD_FREE_UPSELL_VIEWS = "Ad-free upsell Views";
    public static final String PEOPLE_PROPERTY_AD_FREE_UPSELL_VIEW_DATE = "Ad-free Upsell View";

    public static final String PEOPLE_PROPERTY_MONTH_VIEW_UPSELL_VIEWER = "Month View Upsell Viewer";
    public static final String PEOPLE_PROPERTY_MONTH_VIEW_UPSELL_VIEWS = "Month View Upsell Views";
    public static final String PEOPLE_PROPERTY_MONTH_VIEW_UPSELL_VIEW_DATE = "Month View Upsell View";

    public static final String PEOPLE_PROPERTY_CALENDAR_SEARCH_UPSELL_VIEWER = "Calendar Search Upsell Viewer";
    public static final String PEOPLE_PROPERTY_CALENDAR_SEARCH_UPSELL_VIEWS = "Calendar Search Upsell Views";
    public static final String PEOPLE_PROPERTY_CALENDAR_SEARCH_UPSELL_VIEW_DATE = "Calendar Search Upsell View";

    /**
     * Event names for subscribing to the listed holiday and news calendars.
     */
    public static final String CALENDAR_SUBSCRIPTION_US_HOLIDY = "Calendar Subscription - U.S. Holiday";
    public static final String CALENDAR_SUBSCRIPTION_AU_HOLIDY = "Calendar Subscription - AU Holiday";
    public static final String CALENDAR_SUBSCRIPTION_UK_HOLIDY = "Calendar Subscription - UK Holiday";
    public static final String CALENDAR_SUBSCRIPTION_CA_HOLIDY = "Calendar Subscription - CA Holiday";
    public static final String CALENDAR_SUBSCRIPTION_COZI_NEWS = "Calendar Subscription - Cozi News";

    public static final String TEASER_30_DAYS_CLICK = "30 Days Teaser Click";

    /**
     * Action labels for taps on the Today screen, mostly naming the area the tap leads to.
     */
    public static final String TODAY_PROPERTY_ACTION_BROWSER = "to Browser";
    public static final String TODAY_PROPERTY_ACTION_TO_AD_FREE_UPSELL = "to Ad Free Upsell";
    public static final String TODAY_PROPERTY_ACTION_TO_ALARM_SETTINGS = "Alarm Settings";
    public static final String TODAY_PROPERTY_ACTION_TO_BIRTHDAYS = "to Birthdays";
    public static final String TODAY_PROPERTY_ACTION_TO_CALENDAR = "to Calendar";
    public static final String TODAY_PROPERTY_ACTION_TO_GOLD_UPSELL = "to Gold Upsell";
    public static final String TODAY_PROPERTY_ACTION_TO_LISTS = "to Lists";
    public static final String TODAY_PROPERTY_ACTION_TO_MONTH_VIEW_UPSELL = "to Month View Upsell";
    public static final String TODAY_PROPERTY_ACTION_TO_OPEN_APP = "to Openapp";
    public static final String TODAY_PROPERTY_ACTION_TO_RECIPE_BOX = "to Recipe Box";
    public static final String TODAY_PROPERTY_ACTION_TO_SEASONAL_MODAL = "Seasonal Campaign Modal";
    public static final String TODAY_PROPERTY_ACTION_TO_SETTINGS = "to Settings";
    public static final String TODAY_PROPERTY_ACTION_TO_SHOPPING = "to Shopping";
    public static final String TODAY_PROPERTY_ACTION_TO_THEMES = "to Themes";
    public static final String TODAY_PROPERTY_ACTION_TO_TODO = "to To Do";

    /**
     * Card slot labels for the Today screen.
     */
    public static final String TODAY_PROPERTY_CARD_SLOT_ADVERTISING = "Advertising";
    public static final String TODAY_PROPERTY_CARD_SLOT_ALARM = "Alarm Reminder";
    public static final String TODAY_PROPERTY_CARD_SLOT_BDAYS_MONTH = "Bdays Month";
    public static final String TODAY_PROPERTY_CARD_SLOT_BDAYS_THIS_WEEK = "Bdays This week";
    public static final String TODAY_PROPERTY_CARD_SLOT_CALENDAR = "Calendar";
    public static final String TODAY_PROPERTY_CARD_SLOT_DINNER_TONIGHT = "Dinner Tonight";
    public static final String TODAY_PROPERTY_CARD_SLOT_GET_STARTED_IUE = "Get Started IUE";
    public static final String TODAY_PROPERTY_CARD_SLOT_GOLD_UPSELL = "Gold Upsell";
    public static final String TODAY_PROPERTY_CARD_SLOT_HAPPY_BDAY = "Happy Bday";
    public static final String TODAY_PROPERTY_CARD_SLOT_SEASONAL_CARD = "Seasonal Campaign";
    public static final String TODAY_PROPERTY_CARD_SLOT_SHOPPING = "Shopping";
    public static final String TODAY_PROPERTY_CARD_SLOT_SPONSORED_CONTENT = "Sponsored Content";
    public static final String TODAY_PROPERTY_CARD_SLOT_SWIPE_TO_DISMISS = "Swipe To Dismiss";
    public static final String TODAY_PROPERTY_CARD_SLOT_TODO = "To Do";
    public static final String TODAY_PROPERTY_CARD_SLOT_UNSPONSORED_CONTENT = "Unsponsored Content";
    public static final String TODAY_PROPERTY_CARD_SLOT_WELCOME_IUE = "Welcome IUE";

    /**
     * Area values for the openapp URL event, one per app destination plus "None".
     */
    public static final String URL_EVENT_OPENAPP_PROPERTY_AREA_VALUE_CALENDAR = "Calendar";
    public static final String URL_EVENT_OPENAPP_PROPERTY_AREA_VALUE_CALENDAR_BIRTHDAYS = "Birthdays";
    public static final String URL_EVENT_OPENAPP_PROPERTY_AREA_VALUE_CALENDAR_MONTH = "Month";
    public static final String URL_EVENT_OPENAPP_PROPERTY_AREA_VALUE_CALENDAR_WEEK = "Week";
    public static final String URL_EVENT_OPENAPP_PROPERTY_AREA_VALUE_COMMUNICATIONS = "Communications";
    public static final String URL_EVENT_OPENAPP_PROPERTY_AREA_VALUE_GOLD = "Gold";
    public static final String URL_EVENT_OPENAPP_PROPERTY_AREA_VALUE_HOME = "Home";
    public static final String URL_EVENT_OPENAPP_PROPERTY_AREA_VALUE_LISTS = "Lists";
    public static final String URL_EVENT_OPENAPP_PROPERTY_AREA_VALUE_NONE = "None";
    public static final String URL_EVENT_OPENAPP_PROPERTY_AREA_VALUE_RECIPE_BOX = "Recipe Box";
    public static final String URL_EVENT_OPENAPP_PROPERTY_AREA_VALUE_SETTINGS = "Settings";
    public static final String URL_EVENT_OPENAPP_PROPERTY_AREA_VALUE_SHOPPING = "Shopping";
    public static final String URL_EVENT_OPENAPP_PROPERTY_AREA_VALUE_THEMES = "Themes";
    public static final String URL_EVENT_OPENAPP_PROPERTY_AREA_VALUE_TODAY = "Today";
    public static final String URL_EVENT_OPENAPP_PROPERTY_AREA_VALUE_TODO = "Todo";

    /**
     * Property key that trackEventWithCreationContext attaches the creation context under.
     */
    public static final String PROPERTY_CREATION_CONTEXT = "Creation Context";
    /**
     * Name of the SharedPreferences file where trackDailyEvent keeps one long per event name.
     */
    private static final String DAILY_EVENTS_PREFS = "analytics_daily_events";

    public static void trackEvent(Context context, String eventName) {
        // Sends the event with no properties by passing two empty arrays rather than null.
        trackEvent(context, eventName, new String[0], new String[0]);
    }

    /**
     * Sends an event with name/value properties to Segment.
     */
    public static void trackEvent(Context context, String eventName, String[] propertyNames, String[] propertyValues) {
        // Goes through the application context, so an Activity passed in is not what the Segment
        // singleton is built from.
        Segment.Companion.getInstance(context.getApplicationContext()).trackEvent(eventName, propertyNames, propertyValues);
    }

    /**
     * Sends the event with its creation context as a property; without a context, with none.
     */
    public static void trackEventWithCreationContext(Context context, String eventName, String creationContext, String areaForPeople) {
        // A null or empty context sends a bare event instead of a property with an empty value.
        if (creationContext == null || creationContext.isEmpty()) {
            trackEvent(context, eventName);
        } else {
            trackEvent(context, eventName, new String[] {PROPERTY_CREATION_CONTEXT}, new String[] {creationContext});
        }
    }

    /**
     * Sends the event at most once per calendar day.
     */
    public static void trackDailyEvent(Context context, String eventName) {
        // The stored value under the event name is the day marker of its last send; 0 is read when
        // the event has never been sent.
        SharedPreferences prefs = context.getSharedPreferences(DAILY_EVENTS_PREFS, Context.MODE_PRIVATE);
        long today = DateUtils.getToday().getTime();
        // Only an exact match with today's marker suppresses the send, so any earlier or different
        // day sends again and moves the marker forward.
        if (prefs.getLong(eventName, 0L) != today) {
            // The marker is written before the event is sent; apply() writes asynchronously but
            // updates the in-memory preferences at once, so a second call on the same day is
            // already suppressed.
            prefs.edit().putLong(eventName, today).apply();
            trackEvent(context, eventName);
        }
    }

    public static void AppsFlyerEvent(Context context, String eventKey) {
        // Sends an AppsFlyer event with an empty value map instead of null.
        AppsFlyerEvent(context, eventKey, new HashMap<String, Object>());
    }

    public static void AppsFlyerEvent(Context context, String eventKey, Map<String, Object> eventValue) {
        AppsFlyerLib.getInstance().logEvent(context, eventKey, eventValue);
    }

    /**
     * Identifies the device user to Segment and Iterable once per account person id. Nothing is
     * sent unless credentials, account info and the device user are all present. Each missing
     * piece ends the method with a debug log.
     */
    public static void setupSegmentAndIterable(Context context) {
        LogUtils.d(LOG_TAG, "Setting up Segment and Iterable");
        SharedPreferences configSharedPref = context.getSharedPreferences("config_services", Context.MODE_PRIVATE);
        Credentials loginCredentials = ActivityUtils.ACCOUNT_FACADE.getCredentials(context);
        AccountInfoProvider accountInfoProvider = AccountInfoProvider.getInstance(context);
        AccountInfo accountInfo = accountInfoProvider.getsAccountInfoOrNull();
        if (loginCredentials != null && accountInfo != null) {
            AccountPersonProvider personProvider = AccountPersonProvider.getInstance(context);
            HouseholdMember person = personProvider.getDeviceUser();
            if (person != null) {
                // An empty default means the first signed-in run always registers, because a
                // person id is compared against "".
                String registeredAccountPersonId = configSharedPref.getString("accountPersonId", "");
                if (!registeredAccountPersonId.equals(person.getId())) {
                    SharedPreferences.Editor editor = configSharedPref.edit();
                    // The new id is saved before identifying, so a later call for the same person
                    // only logs. If the identify calls fail, they are not retried for this person.
                    editor.putString("accountPersonId", person.getId());
                    editor.apply();
                    LogUtils.d(LOG_TAG, "AccountpersonId registered: " + person.getId());

                    // Registering user to Segment and Iterable
                    Segment.Companion.getInstance(context.getApplicationContext()).identifyUser(person.getId(), person.getEmail());
                    IterableHelper.Companion.identifyUser(context, person.getId());
                } else {
                    LogUtils.d(LOG_TAG, "Account person id already register on Segment and Iterable -> " + person.getId());
                }
            } else {
                LogUtils.d(LOG_TAG, "Person object is null");
            }
        } else {
            LogUtils.d(LOG_TAG, "Credentials are null");
        }
    }

    // Firebase related events
    public static void signUpEventFirebase(Context context) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, null);
    }

    /**
     * Adds a string parameter only when present and keeps at most its first 100 characters. For
     * example, a 150-character refresh token is stored as its first 100 characters, and a null
     * message leaves the key out of the bundle.
     */
    private static void addToBundle(Bundle bundle, String key, String value) {
        if (value == null) return;
        if (value.length() > 100)
            value = value.substring(0, 100);
        bundle.putString(key, value);
    }

    /**
     * Logs a Firebase event named by reauthPath that carries the household account id, the current
     * time, the initial 401 detail, the refresh token and a message. Null arguments are dropped
     * from the bundle.
     */
    public static void forcedSignOutFirebase(Context context, String initial401, String refreshToken, String reauthPath, String message) {
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

        Bundle bundle = new Bundle();
        addToBundle(bundle, EVENT_ACCOUNT_ID, ActivityUtils.ACCOUNT_FACADE.getHouseHolderAccountId(context));
        // The prefix makes this value a readable text of the local Date, not a timestamp number.
        addToBundle(bundle, EVENT_TIME, "Time: " + new Date());
        addToBundle(bundle, EVENT_INITIAL_401, initial401);
        addToBundle(bundle, EVENT_REFRESH_TOKEN, refreshToken);
        addToBundle(bundle, EVENT_MESSAGE, message);

        mFirebaseAnalytics.logEvent(reauthPath, bundle);
    }
}
