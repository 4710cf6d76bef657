/*
 * Static helpers that report account events to Firebase Analytics and register the current person
 * with Segment, alongside public string constants for event names and property values. Firebase
 * access always goes through getAnalyticsHelper, which pulls CoziFirebaseAnalytics out of the Hilt
 * singleton component via the AnalyticsHelperProvider entry point, so the Hilt application
 * component must exist before any helper runs. setupSegment compares the person's id with the one
 * stored in the config_services preferences and only registers on a change. The login, sign-up and
 * forced sign-out helpers build an AnalyticsEvent and hand it to logEvent.
 */
package com.cyrazo.data.analytics;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.cyrazo.analytics.AnalyticsEvent;
import com.cyrazo.analytics.libs.CoziFirebaseAnalytics;
import com.cyrazo.android.kotlin.AccountInfo;
import com.cyrazo.data.model.Credentials;
import com.cyrazo.data.model.family.AccountPersonEntity;
import com.cyrazo.data.util.LogUtils;

import dagger.hilt.EntryPoint;
import dagger.hilt.InstallIn;
import dagger.hilt.android.EntryPointAccessors;
import dagger.hilt.components.SingletonComponent;

import java.util.ArrayList;
import java.util.Date;

public class AnalyticsUtils {
    private static final String LOG_TAG = "AnalyticsUtils";

    // Actions
    public static final String REAUTH_RESPONSE = "reauth_response";
    public static final String SKIP_REAUTH = "skip_reauth";
    public static final String REAUTH_EXCEPTION = "reauth_exception";
    public static final String REAUTH_JSON_EXCEPTION = "reauth_json_exception";
    public static final String MISSING_REFRESH = "Missing refresh token";
    public static final String EMPTY_REFRESH = "Empty refresh token";
    public static final String MISSING_USERNAME = "Missing username";

    /**
     * Event name for every event createSignOutEvent builds.
     */
    public static final String FORCED_SIGN_OUT = "forced_sign_out";
    /**
     * Cap on the characters cropRefreshToken keeps; unboxed from Integer inside Math.min.
     */
    private static final Integer REFRESH_TOKEN_MAX_LOG = 6;

    // Firebase - Event Names
    private static final String LOGIN = "login";
    /**
     * LOGIN and SIGN_UP name events that loginEventFirebase and signUpEventFirebase send with a
     * null parameter list.
     */
    private static final String SIGN_UP = "sign_up";


    // Firebase - Event Params
    private static final String EVENT_MESSAGE = "message";
    /**
     * createSignOutEvent attaches the time, initial_401 and account_id keys from this group.
     */
    private static final String EVENT_TIME = "time";
    private static final String EVENT_REFRESH_TOKEN = "refresh_token";
    private static final String EVENT_INITIAL_401 = "initial_401";
    private static final String EVENT_ACCOUNT_ID = "account_id";

    // Shopping
    public static final String LIST_SHOPPING_ANALYTICS_BASE = "Shopping";
    public static final String LIST_CONTEXT_ORGANIZE_MENU = "Organize Menu";

    // To Do
    public static final String LIST_TODO_ANALYTICS_BASE = "To Do";

    // Creation contexts
    public static final String CREATION_CONTEXT_UNKNOWN = "Unknown";
    public static final String CREATION_CONTEXT_COZI_TODAY = "Cozi Today";
    public static final String CREATION_CONTEXT_WIDGET = "Widget";
    public static final String CREATION_CONTEXT_FAMILY_PHOTO = "Family Photo";
    public static final String CREATION_CONTEXT_ADD_TO_COZI = "Add to Cozi";
    public static final String CREATION_CONTEXT_LIST_OF_LISTS = "List Of Lists";
    public static final String CREATION_CONTEXT_ADD_BUTTON = "Add Button";
    public static final String CREATION_CONTEXT_AREA_NAV = "Nav";
    public static final String CREATION_CONTEXT_OVERLAY = "Overlay";
    public static final String CREATION_CONTEXT_OPENAPP_URL = "OpenApp URL";
    public static final String CREATION_CONTEXT_SETTINGS = "Settings";
    // Calendar
    public static final String CALENDAR_CONTEXT_NOTIFICATION = "Notification";
    public static final String CALENDAR_CONTEXT_DAY_HEADER = "Day Header";

    // Sign up  Events
    public static final String SIGN_UP_EMAIL_IN_USE = "Sign Up Email In Use";
    public static final String SIGN_UP_FAILURE = "Sign Up Failure";

    public static final String CALENDAR_SUBSCRIPTION_COZI_NEWS = "Calendar Subscription - Cozi News";
    public static final String CALENDAR_SUBSCRIPTION_US_HOLIDY = "Calendar Subscription - U.S. Holiday";
    public static final String CALENDAR_SUBSCRIPTION_UK_HOLIDY = "Calendar Subscription - UK Holiday";
    public static final String CALENDAR_SUBSCRIPTION_CA_HOLIDY = "Calendar Subscription - CA Holiday";
    public static final String CALENDAR_SUBSCRIPTION_AU_HOLIDY = "Calendar Subscription - AU Holiday";

    /* EVENT: Meals */
    public static final String MEALS_EVENT_RECIPE_BOX = "Meals Recipe Box";
    public static final String MEALS_EVENT_CURATED_RECIPE_BOX_PREFIX = "Meals";

    /*Event property values === Meals */
    public static final String MEALS_CONTEXT_ATC = "ATC";
    public static final String MEALS_CONTEXT_DINNER_TONIGHT = "Dinner Tonight";
    public static final String MEALS_CONTEXT_RECIPE_BOX = "Recipe Box";
    public static final String MEALS_CONTEXT_SEARCH = "Search";
    public static final String MEALS_CONTEXT_RECIPE_DETAILS = "Recipe Details";

    /*EVENT: Premium*/
    public static final String PREMIUM_CONTEXT_THEMES = "Themes";

    public static final String SETTINGS_VIEW_AF = "settings_view";
    public static final String SAVE_FAM_MEMBER_AF = "save_fam_member";
    public static final String DAILY_CALENDAR_VIEW_EVENT_AF = "daily_calendar_view";
    public static final String DAILY_SHOPPING_ACTIVITY_EVENT_AF = "daily_shopping_view";

    // Today Cards Constants
    public static final String TODAY_PROPERTY_CARD_SLOT_TODO = "To Do";
    public static final String TODAY_PROPERTY_CARD_SLOT_SHOPPING = "Shopping";
    public static final String TODAY_PROPERTY_CARD_SLOT_DINNER_TONIGHT = "Dinner Tonight";
    public static final String TODAY_PROPERTY_CARD_SLOT_CALENDAR = "Calendar";
    public static final String TODAY_PROPERTY_CARD_SLOT_BDAYS_THIS_WEEK =
            "Bdays This week";
    public static final String TODAY_PROPERTY_CARD_SLOT_BDAYS_MONTH = "Bdays Month";
    public static final String TODAY_PROPERTY_CARD_SLOT_HAPPY_BDAY = "Happy Bday";
    public static final String TODAY_PROPERTY_CARD_SLOT_SPONSORED_CONTENT = "Sponsored Content";
    public static final String TODAY_PROPERTY_CARD_SLOT_UNSPONSORED_CONTENT =
            "Unsponsored Content";
    public static final String TODAY_PROPERTY_CARD_SLOT_GOLD_UPSELL = "Gold Upsell";
    public static final String TODAY_PROPERTY_CARD_SLOT_ADVERTISING = "Advertising";
    public static final String TODAY_PROPERTY_CARD_SLOT_SWIPE_TO_DISMISS = "Swipe To Dismiss";
    public static final String TODAY_PROPERTY_ACTION_BROWSER = "to Browser";

    public static final String TODAY_PROPERTY_CARD_SLOT_GET_STARTED_IUE = "Get Started IUE";
    public static final String TODAY_PROPERTY_CARD_SLOT_WELCOME_IUE = "Welcome IUE";

    public static final String TODAY_PROPERTY_ACTION_TO_SHOPPING = "to Shopping";
    public static final String TODAY_PROPERTY_ACTION_TO_TODO = "to To Do";
    public static final String TODAY_PROPERTY_ACTION_TO_MONTH_VIEW_UPSELL = "to Month View Upsell";
    public static final String TODAY_PROPERTY_ACTION_TO_GOLD_UPSELL = "to Gold Upsell";
    public static final String TODAY_PROPERTY_ACTION_TO_AD_FREE_UPSELL = "to Ad Free Upsell";
    public static final String TODAY_PROPERTY_ACTION_TO_SETTINGS = "to Settings";
    public static final String TODAY_PROPERTY_ACTION_TO_THEMES = "to Themes";
    public static final String TODAY_PROPERTY_ACTION_TO_OPEN_APP = "to Openapp";
    public static final String TODAY_PROPERTY_ACTION_TO_CALENDAR = "to Calendar";
    public static final String TODAY_PROPERTY_ACTION_TO_BIRTHDAYS = "to Birthdays";

    /**
     * userCredentials and accountInfo are only null-checked; the rest of the work uses the context
     * and person alone, and with a null person the method only logs.
     */
    public static void setupSegment(
            Context mContext,
            Credentials userCredentials,
            AccountInfo accountInfo,
            AccountPersonEntity person) {

        if (userCredentials == null || accountInfo == null) {
            LogUtils.d(LOG_TAG, "Credentials are null");
            return;
        }

        if (person != null) {
            SharedPreferences sp = mContext.getSharedPreferences("config_services", Context.MODE_PRIVATE);
            // When nothing is stored yet, any non-empty person id fails the comparison below, so
            // the first call with a person registers it.
            String regId = sp.getString("accountPersonId", "");

            // first lets handle segment registration
            if (!regId.equals(person.getAccountPersonId())) {
                // The id is saved with apply(), which writes to disk asynchronously, before
                // identify runs; a later call with the same person id then only logs, so Segment
                // identify and Firebase setUserId run once per change of person.
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("accountPersonId", person.getAccountPersonId());
                editor.apply();
                LogUtils.d(LOG_TAG, "AccountpersonId registered: " + person.getAccountPersonId());

                // The Segment instance is fetched with the application context, and identifyUser
                // gets the person id plus the email.
                SegmentAnalytics analytics = SegmentAnalyticsImpl.Companion.getInstance(mContext.getApplicationContext());
                analytics.identifyUser(person.getAccountPersonId(), person.getEmail());

                // add the id to Firebase
                CoziFirebaseAnalytics firebaseAnalytics = getAnalyticsHelper(mContext).analytics();
                // setUserId uses the same account person id, so Firebase and Segment key the user
                // identically.
                firebaseAnalytics.setUserId(person.getAccountPersonId());

                LogUtils.d(LOG_TAG, "registered with Firebase Analytics");
            } else {
                LogUtils.d(LOG_TAG, "Account person id already register on Segment and Iterable -> " + person.getAccountPersonId());
            }
        } else {
            LogUtils.d(LOG_TAG, "Person object is null");
        }
    }

    // Log login event on Firebase
    public static void loginEventFirebase(Context context) {
        logEvent(context, new AnalyticsEvent(LOGIN, null));
    }

    // Log signup event on Firebase
    public static void signUpEventFirebase(Context context) {
        logEvent(context, new AnalyticsEvent(SIGN_UP, null));
    }

    // Log force sign out event on Firebase
    public static void forcedSignOutFirebase(Context context, @Nullable String initial401Uri, @Nullable String accountIdDevice) {
        logEvent(context, createSignOutEvent(initial401Uri, accountIdDevice));
    }

    /**
     * Builds the params in a fixed order (account id, time, then initial 401 URI), leaving out
     * each nullable one when it is null. For example, both arguments null yield a single time
     * param, while an account id plus a URI yield three. VisibleForTesting marks the public access
     * as being there for tests.
     */
    @SuppressWarnings("WeakerAccess")
    @VisibleForTesting
    public static AnalyticsEvent createSignOutEvent(@Nullable String initial401Uri, @Nullable String accountIdDevice) {
        ArrayList<AnalyticsEvent.Param> params = new ArrayList<>();

        if (accountIdDevice != null) {
            params.add(new AnalyticsEvent.Param(EVENT_ACCOUNT_ID, accountIdDevice));
        }

        Date now = new Date();
        // getTime() gives milliseconds since the epoch, sent as its decimal string.
        params.add(new AnalyticsEvent.Param(EVENT_TIME, String.valueOf(now.getTime())));

        if (initial401Uri != null) {
            params.add(new AnalyticsEvent.Param(EVENT_INITIAL_401, initial401Uri));
        }

        return new AnalyticsEvent(FORCED_SIGN_OUT, params);
    }

    /**
     * Resolves the entry point on every call; nothing is cached here, so each event re-fetches the
     * analytics binding.
     */
    private static CoziFirebaseAnalytics getFirebaseAnalytics(Context context) {
        return getAnalyticsHelper(context).analytics();
    }

    /**
     * fromApplication needs the application context, so any Context works as input; it requires
     * the Hilt singleton component to exist, which is why the entry point below is installed
     * there.
     */
    private static AnalyticsHelperProvider getAnalyticsHelper(Context context) {
        return EntryPointAccessors.fromApplication(context.getApplicationContext(), AnalyticsHelperProvider.class);
    }

    /**
     * Every event helper funnels through here, so the Hilt analytics binding decides where all of
     * them go.
     */
    private static void logEvent(Context context, AnalyticsEvent event) {
        getFirebaseAnalytics(context).logEvent(event);
    }

    /**
     * Returns at most the first six characters for logging: a ten-character token such as
     * abcdefghij becomes abcdef, while a three-character token is returned whole. refreshToken
     * must not be null, since length() is called on it.
     */
    public static String cropRefreshToken(String refreshToken) {
        return refreshToken.substring(0, Math.min(refreshToken.length(), REFRESH_TOKEN_MAX_LOG));
    }

    /**
     * Entry point giving this static, non-injected class access to the singleton
     * CoziFirebaseAnalytics binding; analytics() returns whatever that binding supplies.
     */
    @EntryPoint
    @InstallIn(SingletonComponent.class)
    interface AnalyticsHelperProvider {
        CoziFirebaseAnalytics analytics();
    }
}
