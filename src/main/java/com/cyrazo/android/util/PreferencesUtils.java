/*
 * Wraps Android SharedPreferences so callers reach stored values through the nested enums: each
 * CoziPreference pairs a CoziPreferenceFile with a key inside that file, and the file's string is
 * the name passed to getSharedPreferences in private mode. Every getter opens the file and returns
 * the stored value or the caller's default. Every writer edits through an Editor and ends with
 * apply, so the new value can be read at once while the disk write finishes in the background.
 * String lists are spread over numbered keys plus a count key; putBooleanWithStringList writes
 * them and getStringList reads them back. clearOnSignOut wipes a fixed set of files,
 * preferencesToString dumps the enum files plus any names passed to registerPreferenceFile, and
 * two helpers split "%@"-delimited strings into a set or a map.
 */
package com.cyrazo.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyrazo.data.model.Model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PreferencesUtils {

    private static final String LOG_TAG = "PreferencesUtils";
    /**
     * Separates tokens for delimitedStringtoSet and delimitedStringToMap. String.split treats it
     * as a regular expression; neither % nor @ is special there, so it matches literally. A
     * replacement containing characters such as | or . would change how strings are split.
     */
    public static final String DELIMITER = "%@";

    /**
     * Appended to a list preference's key to form the key holding the item count. For example, key
     * "recent" keeps its count under "recent_COUNT" and its items under "recent_0", "recent_1" and
     * so on.
     */
    private static final String COUNT_SUFFIX = "_COUNT";

    /**
     * Name of a preference file that is not a CoziPreferenceFile constant. clearOnSignOut empties
     * it directly, and preferencesToString lists it only if it was passed to
     * registerPreferenceFile.
     */
    public static final String CONFIG_SERVICES = "config_services";
    public static final String IS_UNAUTHORIZED_STATUS_CODE = "isUnauthorizedCode";
    public static final String UNAUTHORIZED_STATUS_CODE = "HTTP 401";

    public static final String ACCOUNT_PERSON_ID = "accountPersonId";

    // Preference files that are not part of the CoziPreferenceFile enum;
    // they are registered so they can be included in a dump of the
    // preferences for diagnostic purposes.
    private static final Set<String> sDynamicCoziPreferenceFiles = new HashSet<String>();

    /**
     * The set ignores a name registered twice, and preferencesToString is the only reader here,
     * listing each name's contents after the enum files. Nothing in this class removes a name, and
     * the set is static, so a registration lasts as long as the loaded class.
     */
    public static void registerPreferenceFile(String preferenceFileName) {
        sDynamicCoziPreferenceFiles.add(preferenceFileName);
        LogUtils.d(LOG_TAG, "registerPreferenceFile: registering [" + preferenceFileName + "] for debugging");
    }

    /**
     * Clean up after a user logged out
     * @param context
     * a Context to allow access to the shared preferences
     */
    public static void clearOnSignOut(Context context) {
        // Each file below is emptied through its own editor and apply. COZI_TODAY_PERMANENT is
        // cleared along with COZI_TODAY. Files not named here keep their values across sign-out,
        // among them DEVICE_NOTIFICATIONS (holding the id from getOrCreateAndGetDeviceId),
        // DEBUGGING_PREFERENCES, ANALYTICS, INTRO and SIGNUP.
        clearPreferenceFile(context, CoziPreferenceFile.IUE);
        clearPreferenceFile(context, CoziPreferenceFile.APP_RATINGS);
        clearPreferenceFile(context, CoziPreferenceFile.CALENDAR_PROVIDER);
        clearPreferenceFile(context, CoziPreferenceFile.CLIENT_CONFIGURATION);
        clearPreferenceFile(context, CoziPreferenceFile.MONTH_VIEW_UPSELL);
        clearPreferenceFile(context, CoziPreferenceFile.BIRTHDAYS_UPSELL);
        clearPreferenceFile(context, CoziPreferenceFile.COZI_GOLD);
        clearPreferenceFile(context, CoziPreferenceFile.COZI_TODAY);
        clearPreferenceFile(context, CoziPreferenceFile.COZI_TODAY_PERMANENT);
        clearPreferenceFile(context, CoziPreferenceFile.REST_CALLER);
        clearPreferenceFile(context, CoziPreferenceFile.RECIPE_BOX_LIST);
        clearPreferenceFile(context, CoziPreferenceFile.LAST_UPDATE);
        clearPreferenceFile(context, CoziPreferenceFile.APP_RATING_LOVE_DIALOG);
        clearPreferenceFile(context, CoziPreferenceFile.ALARM_BANNER);

        // clearing the list of current service endpoints
        String serviceFileName = CONFIG_SERVICES;
        // CONFIG_SERVICES is a plain string, not a CoziPreferenceFile constant, so
        // clearPreferenceFile cannot take it; the same clear-then-apply steps are done by hand.
        SharedPreferences serviceSharedPreferences = context.getSharedPreferences(serviceFileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor serviceEditor = serviceSharedPreferences.edit();
        serviceEditor.clear();
        serviceEditor.apply();
    }

    /**
     * Resolves the file through the preference's private getPreferenceFileName, then returns the
     * stored value, or defaultValue when the key is absent. As with every typed getter here, a key
     * stored under a different type makes SharedPreferences throw ClassCastException rather than
     * return the default.
     */
    public static String getString(Context context, CoziPreference preference, String defaultValue) {
        return context.getSharedPreferences(preference.getPreferenceFileName().getFileName(), Context.MODE_PRIVATE)
                .getString(preference.getPreferenceKey(), defaultValue);
    }

    /**
     * Returns defaultValue only when the key is absent; a stored 0 is returned as 0.
     */
    public static int getInt(Context context, CoziPreference preference, int defaultValue) {
        return context.getSharedPreferences(preference.getPreferenceFileName().getFileName(), Context.MODE_PRIVATE)
                .getInt(preference.getPreferenceKey(), defaultValue);
    }

    public static boolean getBoolean(Context context, CoziPreference preference, boolean defaultValue) {
        return context.getSharedPreferences(preference.getPreferenceFileName().getFileName(), Context.MODE_PRIVATE)
                .getBoolean(preference.getPreferenceKey(), defaultValue);
    }

    public static long getLong(Context context, CoziPreference preference, long defaultValue) {
        return context.getSharedPreferences(preference.getPreferenceFileName().getFileName(), Context.MODE_PRIVATE)
                .getLong(preference.getPreferenceKey(), defaultValue);
    }

    /**
     * The only getter here that checks its inputs: a null context, file, key or file name returns
     * defaultValue without reading. For example, getLong(null, ANALYTICS, "k", 5) returns 5.
     */
    public static long getLong(Context context, CoziPreferenceFile preferenceFile, String preferenceKey, long defaultValue) {
        if (context != null && preferenceFile != null && preferenceKey != null && preferenceFile.getFileName() != null) {
            return context.getSharedPreferences(preferenceFile.getFileName(), Context.MODE_PRIVATE).getLong(preferenceKey, defaultValue);
        } else {
            return defaultValue;
        }
    }

    /**
     * The new value is visible to any getter on the same file as soon as apply returns, even
     * before the write to disk completes.
     */
    public static void putBoolean(Context context, CoziPreference preference, boolean value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(preference.getPreferenceFileName().getFileName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(preference.getPreferenceKey(), value);
        editor.apply();
    }

    /**
     * Reads the layout written by putBooleanWithStringList. For key "k" with "k_COUNT" = 2, it
     * reads "k_0" and "k_1". A missing count reads as 0 and gives an empty list, and a missing
     * item key adds null in its slot, so the list size always equals the stored count.
     */
    public static List<String> getStringList(Context context, CoziPreference preference) {
        String stringListCountKey = preference.getPreferenceKey() + COUNT_SUFFIX;
        String stringListKeyPrefix = preference.getPreferenceKey() + "_";
        SharedPreferences sharedPreferences = context.getSharedPreferences(preference.getPreferenceFileName().getFileName(), Context.MODE_PRIVATE);
        int stringListCount = sharedPreferences.getInt(stringListCountKey, 0);
        List<String> stringList = new ArrayList<String>(stringListCount);
        final String defaultString = null;
        for (int i = 0; i < stringListCount; i++) {
            String item = sharedPreferences.getString(stringListKeyPrefix + i, defaultString);
            stringList.add(item);
        }
        return stringList;
    }

    /**
     * Guide:
     * dump out preferences in the preference files that
     * we know about, using the CoziPreferenceFile enum...
     * @param context
     *   Context needed for access to the preferences
     * @return
     *   Easy to read string holding relevant information about PreferencesUtils and
     *   its associated CoziPreferenceFiles.
     */
    public static String preferencesToString(Context context) {
        StringBuilder sb = new StringBuilder();
        sb.append("********************** WARNING - this is not ALL preferences... it is " +
                "only those preferences that have been converted to use PreferencesUtils.  " +
                "****************************\n");
        // Enum files are walked in declaration order. Each file gets a FILE line even when it
        // holds nothing, followed by one KEY/VALUE line per entry, in whatever order getAll's map
        // yields them.
        for (CoziPreferenceFile file : CoziPreferenceFile.values()) {
            SharedPreferences sharedPreferences =
                    context.getSharedPreferences(file.getFileName(), Context.MODE_PRIVATE);
            // introduce preference file and what follows every entry:
            sb.append("FILE: " + file.getFileName() + "\n");
            Map<String,?> everything = sharedPreferences.getAll();
            for (Map.Entry<String, ?> entry : everything.entrySet()) {
                sb.append("  KEY: " + entry.getKey() + ", VALUE: " + entry.getValue().toString() + "\n");
            }
        }
        sb.append(" -- some more preference files --\n");
        // Registered names follow in HashSet iteration order, not registration order. A registered
        // name equal to an enum file's string, such as "CoziGold", has its contents listed a
        // second time.
        for (String fileName : sDynamicCoziPreferenceFiles) {
            SharedPreferences sharedPreferences =
                    context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
            sb.append("FILE: " + fileName + "\n");
            Map<String,?> everything = sharedPreferences.getAll();
            for (Map.Entry<String, ?> entry : everything.entrySet()) {
                sb.append("  KEY: " + entry.getKey() + ", VALUE: " + entry.getValue().toString() + "\n");
            }
        }
        sb.append("**************************************************\n");
        return sb.toString();
    }

    /**
     * Writes the boolean into its preference's file and the string list into the list
     * preference's file, where getStringList reads it. The
     * list is kept as "<key>_COUNT" plus "<key>_0" ... "<key>_(n-1)". When boolValue is false the
     * old items are dropped, the count is set to 0, and stringValues is never read.
     */
    public static void putBooleanWithStringList(Context context, CoziPreference booleanPreference, boolean boolValue, CoziPreference stringListPreference, List<String> stringValues) {
        // The boolean and the list may live in different files, so two editors are used. Each one
        // is applied on its own, so the two files are not updated as a single step.
        SharedPreferences sharedPreferences = context.getSharedPreferences(booleanPreference.getPreferenceFileName().getFileName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(booleanPreference.getPreferenceKey(), boolValue);
        SharedPreferences.Editor listEditor = context.getSharedPreferences(stringListPreference.getPreferenceFileName().getFileName(), Context.MODE_PRIVATE).edit();
        String stringListCountKey = stringListPreference.getPreferenceKey() + COUNT_SUFFIX;
        String stringListKeyPrefix = stringListPreference.getPreferenceKey() + "_";
        // Must run before the puts below: it removes the old item keys and count on the list
        // editor, so a shorter new list leaves no stale "_N" entries behind. Example: an old list
        // of 5 and a new list of 2 removes keys _0.._4 and count, then writes _0, _1 and a count
        // of 2.
        removeStringList(context, stringListPreference, listEditor, stringListCountKey, stringListKeyPrefix);
        // When true, the new count is written, then items at indexes 0 to size-1. For example,
        // ["a","b"] under key "k" yields k_COUNT=2, k_0="a", k_1="b". A null stringValues with
        // true throws NullPointerException at size().
        if (boolValue) {
            listEditor.putInt(stringListCountKey, stringValues.size());
            for (int i = 0; i < stringValues.size(); i++) {
                listEditor.putString(stringListKeyPrefix + i, stringValues.get(i));
            }
        } else {
            // Writing 0 after the removals makes getStringList return an empty list rather than
            // stale items.
            listEditor.putInt(stringListCountKey, 0);
        }
        editor.apply();
        listEditor.apply();
    }

    /**
     * Within the one editor, the string key's removal is recorded before the put. With boolValue
     * true, the put replaces that pending removal and the new string is stored. With false, the
     * key is only removed, so a later getString returns its default.
     */
    public static void putBooleanWithString(Context context, CoziPreference booleanPreference, boolean boolValue, CoziPreference stringPreference, String stringValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(booleanPreference.getPreferenceFileName().getFileName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(booleanPreference.getPreferenceKey(), boolValue);
        editor.remove(stringPreference.getPreferenceKey());
        if (boolValue) {
            editor.putString(stringPreference.getPreferenceKey(), stringValue);
        }
        editor.apply();
    }

    /**
     * Removals are only recorded on the caller's editor and take effect when that editor is
     * applied. The count is read from the stored file, not from pending edits, so it reflects the
     * last applied state. For example, a stored count of 3 records removal of prefix0, prefix1,
     * prefix2 and the count key; an absent or zero count records nothing.
     */
    private static void removeStringList(Context context, CoziPreference stringListPreference, SharedPreferences.Editor editor, String stringListCountKey, String stringListKeyPrefix) {
        // Clear out any existing list:
        SharedPreferences sharedPreferences = context.getSharedPreferences(stringListPreference.getPreferenceFileName().getFileName(), Context.MODE_PRIVATE);
        int existingStringListCount = sharedPreferences.getInt(stringListCountKey, 0);
        if (existingStringListCount > 0) {
            for (int i = 0; i < existingStringListCount; i++) {
                editor.remove(stringListKeyPrefix + i);
            }
            editor.remove(stringListCountKey);
        }
    }

    /**
     * Removes only the preference's own key. For a list preference, the "_COUNT" and "_N" item
     * keys are separate keys and stay in place.
     */
    public static void removePreference(Context context, CoziPreference preference) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(preference.getPreferenceFileName().getFileName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(preference.getPreferenceKey());
        editor.apply();
    }

    /**
     * Every key in the file is erased, including ones written through the String-key overloads
     * below, not just those named by CoziPreference constants.
     */
    public static void clearPreferenceFile(Context context, CoziPreferenceFile preferenceFile) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferenceFile.getFileName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.apply();
    }

    public static void putInt(Context context, CoziPreference preference, int value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(preference.getPreferenceFileName().getFileName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(preference.getPreferenceKey(), value);
        editor.apply();
    }

    /**
     * Writes under any key string in an enum file, for values without a CoziPreference constant.
     * Under SharedPreferences, a null value acts as removal of the key.
     */
    public static void putString(Context context, CoziPreferenceFile preferenceFile, String key, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferenceFile.getFileName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Used by getOrCreateAndGetDeviceId to store a newly made id; like every writer here, it
     * replaces any earlier value under the key.
     */
    public static void putString(Context context, CoziPreference preference, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(preference.getPreferenceFileName().getFileName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(preference.getPreferenceKey(), value);
        editor.apply();
    }

    /**
     * Pairs with getLong(context, file, key, default) above, but, unlike that getter, it checks
     * none of its arguments before use.
     */
    public static void putLong(Context context, CoziPreferenceFile preferenceFile, String key, long value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(preferenceFile.getFileName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    /**
     * Writes the preference's key in its own file; read it back with getLong(context, preference,
     * default).
     */
    public static void putLong(Context context, CoziPreference preference, long value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(preference.getPreferenceFileName().getFileName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(preference.getPreferenceKey(), value);
        editor.apply();
    }

    /**
     * *** NOT FOR ENUM ***
     * Allow access to preferences via a String key.
     * @param context
     * @param preferenceFileName
     * @param preferenceKey
     * @param defaultValue
     * @return
     */
    public static boolean getBoolean(Context context, CoziPreferenceFile preferenceFileName, String preferenceKey, boolean defaultValue) {
        // Same lookup as the CoziPreference version, but the key comes from the caller. A read
        // finds a value only when it uses the same file and the exact key string used when
        // writing.
        return context.getSharedPreferences(preferenceFileName.getFileName(), Context.MODE_PRIVATE)
                .getBoolean(preferenceKey, defaultValue);
    }

    /**
     * *** NOT FOR ENUM ***
     * Allow access to preferences via a String key.
     * @param context
     * @param preferenceFileName
     * @param preferenceKey
     * @param defaultValue
     * @return
     */
    public static String getString(Context context, CoziPreferenceFile preferenceFileName, String preferenceKey, String defaultValue) {
        // Reads values written by putString(context, file, key, value); defaultValue is returned
        // when that key was never written or was cleared.
        return context.getSharedPreferences(preferenceFileName.getFileName(), Context.MODE_PRIVATE)
                .getString(preferenceKey, defaultValue);
    }

    /**
     * *** NOT FOR ENUM ***
     * Allow access to preferences via a String key.
     * @param context
     * @param file
     * @param key
     * @param value
     */
    public static void putBoolean(Context context, CoziPreferenceFile file, String key, boolean value) {
        // Counterpart of getBoolean(context, file, key, default); the value lands in the file
        // named by the enum constant, so clearPreferenceFile on that constant erases it.
        SharedPreferences sharedPreferences = context.getSharedPreferences(file.getFileName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * On the first call no id is stored, so a UUID from Model.UUID_GENERATOR is turned into a
     * string, stored under DEVICE_NOTIFICATIONS_DEVICE_ID and returned. Later calls return the
     * stored string. The DEVICE_NOTIFICATIONS file is not in clearOnSignOut's list, so the id
     * survives sign-out.
     */
    public static String getOrCreateAndGetDeviceId(Context context) {
        String deviceId = PreferencesUtils.getString(context, PreferencesUtils.CoziPreference.DEVICE_NOTIFICATIONS_DEVICE_ID, null);

        if (deviceId == null) {
            deviceId = Model.UUID_GENERATOR.getUUID().toString();
            PreferencesUtils.putString(context, PreferencesUtils.CoziPreference.DEVICE_NOTIFICATIONS_DEVICE_ID, deviceId);
        }

        return deviceId;
    }

    /*
     * incrementInt is used to increment an integer preference value
     * by 1 and store back
     */
    public static void incrementInt(Context context, PreferencesUtils.CoziPreference preference, int default_value)
    {
        // Reads, adds one and writes back. When the key is absent, default_value + 1 is stored:
        // default 0 stores 1 on the first call, then 2. At Integer.MAX_VALUE the increment wraps
        // to Integer.MIN_VALUE.
        int currentValue;
        currentValue = getInt(context, preference, default_value);
        currentValue++;
        putInt(context, preference, currentValue);
    }

    /**
     * Each constant's string is the file name given to getSharedPreferences. Renaming a constant
     * changes nothing stored, but changing its string points reads at a different, initially empty
     * file and leaves the old data behind. Declaration order sets the order of
     * preferencesToString's dump.
     */
    public enum CoziPreferenceFile {

        ANALYTICS("Analytics"),
        APP_RATINGS("App_Ratings"),
        APP_TELL_A_FRIEND("App_Tell_A_Friend"),
        APP_RATING_REQUESTED("App_Ratings_Requested"),
        APP_TELL_A_FRIEND_REQUESTED("App_Tell_A_Friend_Requested"),
        FRESH_LAUNCH_RECORDED("Fresh_Launch_Recorded"),
        // Some files use Android package + class names as the file name.
        CALENDAR_ETAGS("com.cyrazo.android.model.Calendar"),
        CALENDAR_PROVIDER("CalendarProvider"),
        CLIENT_CONFIGURATION("ClientConfig"),

        COZI_GOLD("CoziGold"),
        COZI_TODAY("CoziToday"),
        COZI_TODAY_PERMANENT("CoziTodayPermanent"),
        DEBUG_UPDATE_MESSAGE("debugUpdateMsg"),
        DEBUGGING_PREFERENCES("DebuggingPreferences"),
        DEVICE_NOTIFICATIONS("DeviceNotifications"),
        DFP_ADAPTER("CoziDFPAdapter"),
        INTRO("com.cyrazo.android.activity.IntroActivity"),
        IUE("com.cyrazo.android.home.calendar.EditCalendarItem"),
        LAST_NAVIGATION_AREA("LastNavigationArea"),
        MONTH_VIEW_UPSELL("month_view_upsell"),
        BIRTHDAYS_UPSELL("birthdays_upsell"),
        SHOPPING_MODE_UPSELL("shopping_mode_upsell"),
        NOTIFICATION_SERVICE("com.cyrazo.android.notificationservice.CoziNotificationService"),
        PENDING_REMINDERS_ETAGS("com.cyrazo.android.model.PendingReminders"),
        RECIPE_BOX_LIST("com.cyrazo.android.home.recipies.RecipeBoxList"),
        REST_CALLER("com.cyrazo.android.data.rest.RestCaller"),
        SIGNUP("com.cyrazo.android.activity.SignUp"),
        TAKEOVER_PREFS("TakeoverPrefs"),
        TRANSACTION_CACHE("com.cyrazo.android.cache.TransactionCache"),
        LAST_UPDATE("com.cyrazo.android.data.DataProvider"),
        BACK_TO_SCHOOL("BackToSchool"),
        APP_RATING_LOVE_DIALOG("AppRating"),
        ALARM_BANNER("AlarmBanner");


        private final String mFileName;

        CoziPreferenceFile(String fileName) {
            mFileName = fileName;
        }

        public String getFileName() {
            return mFileName;
        }
    }

    /**
     * Preferences known to PreferencesUtils; each one has a preference file
     * and a preference key so that PreferencesUtils can retrieve it.
     */
    public enum CoziPreference {

        /**
         * The file a constant names, not its prefix, decides where its value lives and whether
         * clearOnSignOut erases it. Two constants naming the same file must use different keys, or
         * they read and write the same value.
         */
        ANALYTICS_INSTALL_REFERRER(CoziPreferenceFile.ANALYTICS, "installReferrer"),
        ANALYTICS_UPGRADE_REFERRER_SENT(CoziPreferenceFile.ANALYTICS, "upgradeReferrerSent"),

        COZI_GOLD_SHOWN_GOLD_WELCOME(CoziPreferenceFile.COZI_GOLD, "shownGoldWelcome"),
        COZI_GOLD_SHOWN_MONTH_VIEW_TIPS(CoziPreferenceFile.COZI_GOLD, "shownMonthViewTips"),
        COZI_GOLD_SHOWN_BIRTHDAYS_TIPS(CoziPreferenceFile.COZI_GOLD, "shownBirthdaysTips"),
        COZI_FREE_AD_X_CLICKS_PER_UPSELL(CoziPreferenceFile.COZI_GOLD, "adXClicksPerUpSELL"),

        COZI_TODAY_DISMISSED_DINNER_TONIGHT(CoziPreferenceFile.COZI_TODAY, "dismissedDinnerTonight"),
        COZI_TODAY_SAVED_DINNER_TONIGHT_RECIPE(CoziPreferenceFile.COZI_TODAY, "savedDinnerTonightRecipe"),
        COZI_TODAY_DISMISSED_BIRTHDAYS_TODAY(CoziPreferenceFile.COZI_TODAY, "dismissedBirthdaysToday"),
        COZI_TODAY_DISMISSED_BIRTHDAYS_UPCOMING(CoziPreferenceFile.COZI_TODAY, "dismissedBirthdaysUpcoming"),
        COZI_TODAY_DISMISSED_BIRTHDAYS_THIS_WEEK(CoziPreferenceFile.COZI_TODAY, "dismissedBirthdaysThisWeek"),
        COZI_TODAY_DISMISSED_BTS(CoziPreferenceFile.COZI_TODAY, "dismissedBts"),
        COZI_TODAY_DISMISSED_CALENDAR(CoziPreferenceFile.COZI_TODAY, "dismissedCalendar"),
        COZI_TODAY_DISMISSED_CALENDAR_CARD(CoziPreferenceFile.COZI_TODAY, "dismissedCalendarCard"),
        COZI_TODAY_DISMISSED_CONTENT_CARD(CoziPreferenceFile.COZI_TODAY, "dismissedContentCard"),
        COZI_TODAY_DISMISSED_FACEBOOK_CARD(CoziPreferenceFile.COZI_TODAY, "dismissedFacebookCard"),
        COZI_TODAY_DISMISSED_JOURNAL(CoziPreferenceFile.COZI_TODAY, "dismissedJournal"),
        COZI_TODAY_DISMISSED_JOURNAL_POSTS(CoziPreferenceFile.COZI_TODAY, "dismissedJournalPost"),
        COZI_TODAY_DISMISSED_SHOPPING_LIST(CoziPreferenceFile.COZI_TODAY, "dismissedShopping"),
        COZI_TODAY_DISMISSED_SHOPPING_CARD(CoziPreferenceFile.COZI_TODAY, "dismissedShoppingCard"),
        COZI_TODAY_DISMISSED_TODO_LIST(CoziPreferenceFile.COZI_TODAY, "dismissedToDo"),
        COZI_TODAY_DISMISSED_TODO_CARD(CoziPreferenceFile.COZI_TODAY, "dismissedToDoCard"),
        COZI_TODAY_DISMISSED_TIMELY_MARKETING_CARDS(CoziPreferenceFile.COZI_TODAY, "dismissedTimelyEditorials"),
        COZI_TODAY_NUMBER_OF_TODAY_VIEWS_SINCE_LARGE_AD_CARD(CoziPreferenceFile.COZI_TODAY, "todayViewsSinceLargeAdCard"),

        /**
         * LAST_LAUNCH_TIME and the IUE dismissals live in COZI_TODAY_PERMANENT, which
         * clearOnSignOut empties just like COZI_TODAY.
         */
        LAST_LAUNCH_TIME(CoziPreferenceFile.COZI_TODAY_PERMANENT, "lastLaunchTime"),
        COZI_TODAY_DISMISSED_ALL_IUE_CARD(CoziPreferenceFile.COZI_TODAY_PERMANENT, "dismissedAllIuesDismissed"),
        COZI_TODAY_DISMISSED_GET_STARTED_IUE(CoziPreferenceFile.COZI_TODAY_PERMANENT, "dismissedGetStartedIue"),
        COZI_TODAY_DISMISSED_JOURNAL_IUE(CoziPreferenceFile.COZI_TODAY_PERMANENT, "dismissedJournalIue"),
        COZI_TODAY_DISMISSED_CALENDAR_IUE(CoziPreferenceFile.COZI_TODAY_PERMANENT, "dismissedCalendarIue"),
        COZI_TODAY_DISMISSED_SHOPPING_IUE(CoziPreferenceFile.COZI_TODAY_PERMANENT, "dismissedShoppingIue"),
        COZI_TODAY_DISMISSED_SWIPE_TO_DISMISS_INTRO(CoziPreferenceFile.COZI_TODAY_PERMANENT, "dismissedSwipeToDismiss"),
        COZI_TODAY_DISMISSED_TODO_IUE(CoziPreferenceFile.COZI_TODAY_PERMANENT, "dismissedToDoIue"),
        /**
         * Stored in the COZI_GOLD file, not a COZI_TODAY file, so it is cleared whenever COZI_GOLD
         * is.
         */
        COZI_TODAY_LAUNCHES(CoziPreferenceFile.COZI_GOLD, "coziTodayLaunches"),

        DEBUG_UPDATE_MESSAGE_DEVICE_KEY(CoziPreferenceFile.DEBUG_UPDATE_MESSAGE, "deviceKey"),

        DEBUGGING_TOOLS_APP_TELL_A_FRIEND_OVERRIDE_RUNS_VALUE(CoziPreferenceFile.DEBUGGING_PREFERENCES, "AppTellAFriendOverrideRunsValue"),
        DEBUGGING_TOOLS_USE_APP_RATING_OVERRIDE(CoziPreferenceFile.DEBUGGING_PREFERENCES, "UseAppRatingOverride"),
        DEBUGGING_TOOLS_COBRAND_OVERRIDE_VALUE(CoziPreferenceFile.DEBUGGING_PREFERENCES, "CobrandOverrideValue"),
        DEBUGGING_TOOLS_USE_COBRAND_OVERRIDE(CoziPreferenceFile.DEBUGGING_PREFERENCES, "UseCobrandOverride"),
        DEBUGGING_TOOLS_NOTIFICATION_SERVICE_VALUE(CoziPreferenceFile.DEBUGGING_PREFERENCES, "NotificationServiceValue"),
        DEBUGGING_TOOLS_USE_NOTIFICATION_SERVICE_VALUE(CoziPreferenceFile.DEBUGGING_PREFERENCES, "UseNotificationServiceValue"),
        DEBUGGING_TOOLS_USE_TEST_AD_TAG(CoziPreferenceFile.DEBUGGING_PREFERENCES, "UseTestAdTag"),
        DEBUGGING_TOOLS_SHOW_ADS(CoziPreferenceFile.DEBUGGING_PREFERENCES, "ShowAds"),
        DEBUGGING_TOOLS_ENABLE_LIVE_LOGS(CoziPreferenceFile.DEBUGGING_PREFERENCES, "EnableLiveLogs"),
        DEBUGGING_TOOLS_TRACE_ID(CoziPreferenceFile.DEBUGGING_PREFERENCES, "TraceId"),

        /**
         * Read and set by getOrCreateAndGetDeviceId. Its file is not cleared on sign-out, so the
         * id persists across accounts.
         */
        DEVICE_NOTIFICATIONS_DEVICE_ID(CoziPreferenceFile.DEVICE_NOTIFICATIONS, "DEVICE_NOTIFICATIONS_DEVICE_ID"),
        DEVICE_NOTIFICATIONS_MEMBER_ID(CoziPreferenceFile.DEVICE_NOTIFICATIONS, "DEVICE_NOTIFICATIONS_MEMBER"),
        DEVICE_NOTIFICATIONS_ON(CoziPreferenceFile.DEVICE_NOTIFICATIONS, "DEVICE_NOTIFICATIONS_ON"),
        DEVICE_NOTIFICATIONS_PENDING_REMINDERS_ETAG(CoziPreferenceFile.DEVICE_NOTIFICATIONS, "DEVICE_NOTIFICATIONS_PENDING_REMINDERS_ETAG"),
        DEVICE_NOTIFICATIONS_PUSH_ID_REGISTERED(CoziPreferenceFile.DEVICE_NOTIFICATIONS, "DEVICE_NOTIFICATIONS_PUSH_ID_REGISTERED"),
        DEVICE_NOTIFICATIONS_RECORDED_INITIAL_SETTINGS(CoziPreferenceFile.DEVICE_NOTIFICATIONS, "DEVICE_NOTIFICATIONS_RECORDED_INITIAL_SETTINGS"),
        DEVICE_NOTIFICATIONS_RECORDED_APP_VERSION(CoziPreferenceFile.DEVICE_NOTIFICATIONS, "DEVICE_NOTIFICATIONS_RECORDED_APP_VERSION"),

        DONT_PROMPT_TELL_A_FRIEND(CoziPreferenceFile.APP_TELL_A_FRIEND, "dont_prompt_tell_a_friend"),

        INTRO_FIRST_RUN(CoziPreferenceFile.INTRO, "introFirstRun"),
        LAST_NAVIGATION_AREA(CoziPreferenceFile.LAST_NAVIGATION_AREA, "lastNavArea"),
        MONTH_VIEW_UPSELL_SHOWN(CoziPreferenceFile.MONTH_VIEW_UPSELL, "month_view_upsell_shown"),
        BIRTHDAYS_UPSELL_SHOWN(CoziPreferenceFile.BIRTHDAYS_UPSELL, "birthdays_upsell_shown"),
        SHOPPING_MODE_USE_COUNT(CoziPreferenceFile.SHOPPING_MODE_UPSELL, "shopping_mode_use_count"),

        RATINGS_REQUESTED(CoziPreferenceFile.APP_RATING_REQUESTED, "ratings_requested"),

        TELL_A_FRIEND_REQUESTED(CoziPreferenceFile.APP_TELL_A_FRIEND_REQUESTED, "tell_a_friend_requested"),

        NOTIFICATION_SERVICE_LAST_DELIVERY_TIME(CoziPreferenceFile.NOTIFICATION_SERVICE, "lastDeliveryTime"),
        NOTIFICATION_SERVICE_LAST_DELIVERY_TIME_INITIALIZED(CoziPreferenceFile.NOTIFICATION_SERVICE, "lastDeliveryTimeInitialized"),

        RECIPE_BOX_LAST_VIEW(CoziPreferenceFile.RECIPE_BOX_LIST, "lastCategoryView"),

        REQUESTED_THEME(CoziPreferenceFile.CLIENT_CONFIGURATION, "requestedTheme"),

        SERVICES_OVERRIDE(CoziPreferenceFile.REST_CALLER, "servicesOverride"),
        SECURE_SERVICES_OVERRIDE(CoziPreferenceFile.REST_CALLER, "secureServicesOverride"),
        SUBSCRIPTION_SERVICES_OVERRIDE(CoziPreferenceFile.REST_CALLER, "subscriptionServicesOverride"),
        PHOTO_UPLOAD_OVERRIDE(CoziPreferenceFile.REST_CALLER, "photoUploadOverride"),

        SIGNUP_COBRAND(CoziPreferenceFile.SIGNUP, "cobrand"),
        SIGNUP_FIRST_RUN(CoziPreferenceFile.SIGNUP, "firstRun"),

        TRANSACTION_CACHE_MOBILE_LIFE_PLUS_PURCHASE_PENDING(CoziPreferenceFile.TRANSACTION_CACHE, "mobileLifePlusPurchasePending"),
        TRANSACTION_CACHE_GOLD_PURCHASE_PENDING(CoziPreferenceFile.TRANSACTION_CACHE, "goldPurchasePending"),

        NEW_USER_USAGE(CoziPreferenceFile.APP_RATINGS, "new_user_usage"),
        LAUNCH_COUNT_TELL_A_FRIEND(CoziPreferenceFile.APP_TELL_A_FRIEND, "launch_count_tell_a_friend"),
        FRESH_LAUNCH_RECORDED(CoziPreferenceFile.FRESH_LAUNCH_RECORDED, "fresh_launch_recorded"),
        /**
         * The key "AppRating" inside the file also named "AppRating" is no clash: file names and
         * keys are separate namespaces.
         */
        APP_RATING_DIALOG(CoziPreferenceFile.APP_RATING_LOVE_DIALOG, "AppRating"),
        TOUCHED_ALARM_BANNER(CoziPreferenceFile.ALARM_BANNER, "TouchedAlarmBanner");

        private final CoziPreferenceFile mFileName;
        private final String mKeyName;

        CoziPreference(CoziPreferenceFile fileName, String keyName) {
            mFileName = fileName;
            mKeyName = keyName;
        }

        /**
         * Private, yet callable from PreferencesUtils because Java lets the enclosing class reach
         * a nested type's private members. Code elsewhere cannot get a constant's file and must go
         * through these static helpers.
         */
        private CoziPreferenceFile getPreferenceFileName() {
            return mFileName;
        }

        public String getPreferenceKey() {
            return mKeyName;
        }
    }

    public static Set<String> delimitedStringtoSet(String delimited) {
        String[] tokens = delimited.split(DELIMITER);
        Set<String> stringSet = new HashSet<String>();
        Collections.addAll(stringSet, tokens);
        return stringSet;
    }

    public static Map<String, String> delimitedStringToMap(String mapString) {
        String[] tokens = mapString.split(DELIMITER);
        Map<String, String> resultMap = new HashMap<String, String>();
        for (int i = 0; i < tokens.length - 1; i += 2) {
            resultMap.put(tokens[i], tokens[i + 1]);
        }
        return resultMap;
    }

}
