package com.cyrazo.androidfree.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyrazo.androidfree.model.Model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Handle shared preferences.
 */
public class PreferencesUtils {

	private static final String LOG_TAG = "PreferencesUtils";

	/**
	 * This is the list of preference files managed by {@link PreferencesUtils}. Prefer to use enums in this class to
	 * declare your preferences, instead of a String directly.
	 */
	public enum CoziPreferenceFile {

		/**
		 * These names are the on-disk SharedPreferences file names. Changing one silently points
		 * the app at a new, empty file, and the old values are left unread.
		 */
		ANALYTICS("Analytics"),
		APP_RATINGS("App_Ratings"),
		APP_TELL_A_FRIEND("App_Tell_A_Friend"),
		APP_RATING_REQUESTED("App_Ratings_Requested"),
		APP_TELL_A_FRIEND_REQUESTED("App_Tell_A_Friend_Requested"),
		CALENDAR_ETAGS("com.cyrazo.androidfree.model.Calendar"),
		CLIENT_CONFIGURATION("ClientConfig"),
		CONTACTS_INTRO("ContactsIntro"),
		COZI_GOLD("CoziGold"),
		COZI_TODAY("CoziToday"),
		COZI_TODAY_PERMANENT("CoziTodayPermanent"), // for "permanent" IUE dismissals
		DEBUG_UPDATE_MESSAGE("debugUpdateMsg"),
		DEBUGGING_PREFERENCES("DebuggingPreferences"),
		DEVICE_NOTIFICATIONS("DeviceNotifications"),
		DFP_ADAPTER("CoziDFPAdapter"),
		INTRO("com.cyrazo.androidfree.activity.IntroActivity"),
		IUE("com.cyrazo.androidfree.activity.EditCalendarItem"),
		LAST_NAVIGATION_AREA("LastNavigationArea"),
		MONTH_VIEW_UPSELL("month_view_upsell"),
		BIRTHDAYS_UPSELL("birthdays_upsell"),
		SHOPPING_MODE_UPSELL("shopping_mode_upsell"),
		NOTIFICATION_SERVICE("com.cyrazo.androidfree.notificationservice.CoziNotificationService"),
		PENDING_REMINDERS_ETAGS("com.cyrazo.androidfree.model.PendingReminders"),
		RECIPE_BOX_LIST("com.cyrazo.androidfree.activity.RecipeBoxList"),
		REST_CALLER("com.cyrazo.androidfree.data.rest.RestCaller"),
		SIGNUP("com.cyrazo.androidfree.activity.SignUp"),
		TAKEOVER_PREFS("TakeoverPrefs"),
		TRANSACTION_CACHE("com.cyrazo.androidfree.cache.TransactionCache");

		private String mFileName;

		CoziPreferenceFile(String fileName) {
			mFileName = fileName;
		}

		/**
		 * Return actual stored filename of this preference set
		 */
		public String getFileName() {
			return mFileName;
		}
	}

	/**
	 * CoziPreference enums are name-mapped to a key and a filename (ENUM-FILENAME-KEY). Prefer to use enums in this
	 * class declare your preferences, instead of a String directly.
	 */
	public enum CoziPreference {
		/**
		 * Key strings are persisted as written. Renaming one, or moving an entry to another file,
		 * loses the stored value. Several entries share a file, so keys within a file must stay
		 * distinct.
		 */
		ANALYTICS_INSTALL_REFERRER(CoziPreferenceFile.ANALYTICS, "installReferrer"),
		CONTACTS_INTRO_COUNT(CoziPreferenceFile.CONTACTS_INTRO, "contacts_intro_count"),

		/**
		 * true if the user has shown the gold welcome page
		 */
		COZI_GOLD_SHOWN_GOLD_WELCOME(CoziPreferenceFile.COZI_GOLD, "shownGoldWelcome"),

		/**
		 * true if the user has shown the month view upsell tips
		 */
		COZI_GOLD_SHOWN_MONTH_VIEW_TIPS(CoziPreferenceFile.COZI_GOLD, "shownMonthViewTips"),

		/**
		 * true if the user has shown the birthdays upsell tips
		 */
		COZI_GOLD_SHOWN_BIRTHDAYS_TIPS(CoziPreferenceFile.COZI_GOLD, "shownBirthdaysTips"),

		/**
		 * this is a set containing the birthday entity guids that the user has dismissed
		 */
		COZI_TODAY_DISMISSED_BIRTHDAYS_TODAY(CoziPreferenceFile.COZI_TODAY, "dismissedBirthdaysToday"),

		/**
		 * this is a set containing the birthday entity guids that the user has dismissed for upcoming
		 */
		COZI_TODAY_DISMISSED_BIRTHDAYS_UPCOMING(CoziPreferenceFile.COZI_TODAY, "dismissedBirthdaysUpcoming"),

		/**
		 * this is a set containing the birthday entity guids that the user has dismissed for birthdays this week
		 */
		COZI_TODAY_DISMISSED_BIRTHDAYS_THIS_WEEK(CoziPreferenceFile.COZI_TODAY, "dismissedBirthdaysThisWeek"),

		/**
		 * Stored in COZI_TODAY, which is cleared on sign out.
		 */
		COZI_TODAY_DISMISSED_BTS(CoziPreferenceFile.COZI_TODAY, "dismissedBts"),

		/**
		 * stores a set of calendar entity guids that you want to filter out of the today view
		 **/
		COZI_TODAY_DISMISSED_CALENDAR(CoziPreferenceFile.COZI_TODAY, "dismissedCalendar"),

		/**
		 * stores a set of calendar card entity guids that you want to filter out of the today view
		 **/
		COZI_TODAY_DISMISSED_CALENDAR_CARD(CoziPreferenceFile.COZI_TODAY, "dismissedCalendarCard"),

		/**
		 * stores a set of content entity guids that you want to filter out of the today view
		 **/
		COZI_TODAY_DISMISSED_CONTENT_CARD(CoziPreferenceFile.COZI_TODAY, "dismissedContentCard"),

		/**
		 * stores a set of journal entry entity guids to filter out of the today view
		 **/
		COZI_TODAY_DISMISSED_JOURNAL(CoziPreferenceFile.COZI_TODAY, "dismissedJournal"),

		/**
		 * stores a set of most recent journal post entity guids to filter out of the today view
		 **/
		COZI_TODAY_DISMISSED_JOURNAL_POSTS(CoziPreferenceFile.COZI_TODAY, "dismissedJournalPost"),

		/**
		 * stores a set of shopping list entity guids that you want to filter out of the today view
		 **/
		COZI_TODAY_DISMISSED_SHOPPING_LIST(CoziPreferenceFile.COZI_TODAY, "dismissedShopping"),

		/**
		 * stores a set of shopping card entity guids that you want to filter out of the today view
		 **/
		COZI_TODAY_DISMISSED_SHOPPING_CARD(CoziPreferenceFile.COZI_TODAY, "dismissedShoppingCard"),

		/**
		 * stores a set of todo list entity guids that you want to filter out of the today view
		 **/
		COZI_TODAY_DISMISSED_TODO_LIST(CoziPreferenceFile.COZI_TODAY, "dismissedToDo"),

		/**
		 * stores a set of todo card entity guids that you want to filter out of the today view
		 **/
		COZI_TODAY_DISMISSED_TODO_CARD(CoziPreferenceFile.COZI_TODAY, "dismissedToDoCard"),

		/**
		 * stores a boolean indicating whether we have a permanently dismissed all iue cards
		 **/
		COZI_TODAY_DISMISSED_ALL_IUE_CARD(CoziPreferenceFile.COZI_TODAY_PERMANENT, "dismissedAllIuesDismissed"),

		/**
		 * stores a boolean indicating whether we have a permanently dismissed the getstarted iue
		 **/
		COZI_TODAY_DISMISSED_GET_STARTED_IUE(CoziPreferenceFile.COZI_TODAY_PERMANENT, "dismissedGetStartedIue"),

		/**
		 * stores a boolean indicating whether we have a permanently dismissed the calendar iue
		 **/
		COZI_TODAY_DISMISSED_CALENDAR_IUE(CoziPreferenceFile.COZI_TODAY_PERMANENT, "dismissedCalendarIue"),

		/**
		 * stores a boolean indicating whether we have a permanently dismissed the shopping list iue
		 **/
		COZI_TODAY_DISMISSED_SHOPPING_IUE(CoziPreferenceFile.COZI_TODAY_PERMANENT, "dismissedShoppingIue"),

		/**
		 * stores a boolean indicating whether we have already shown the swipe to dismiss intro
		 **/
		COZI_TODAY_DISMISSED_SWIPE_TO_DISMISS_INTRO(CoziPreferenceFile.COZI_TODAY_PERMANENT, "dismissedSwipeToDismiss"),

		/**
		 * stores a boolean indicating whether we have a permanently dismissed the todo iue
		 **/
		COZI_TODAY_DISMISSED_TODO_IUE(CoziPreferenceFile.COZI_TODAY_PERMANENT, "dismissedToDoIue"),

		/**
		 * stores a boolean indicating whether we have a permanently dismissed the journal iue
		 **/
		COZI_TODAY_DISMISSED_JOURNAL_IUE(CoziPreferenceFile.COZI_TODAY_PERMANENT, "dismissedJournalIue"),

		/**
		 * counts cozi today launches from inside the app
		 **/
		COZI_TODAY_LAUNCHES(CoziPreferenceFile.COZI_GOLD,"coziTodayLaunches"),

		// DEBUG preference file for debug update messages
		DEBUG_UPDATE_MESSAGE_DEVICE_KEY(CoziPreferenceFile.DEBUG_UPDATE_MESSAGE, "deviceKey"),

		/**
		 * This is the text entered in the rating override strings
		 */
		DEBUGGING_TOOLS_APP_RATING_OVERRIDE_VALUE(CoziPreferenceFile.DEBUGGING_PREFERENCES, "AppRatingOverrideValue"),
		DEBUGGING_TOOLS_APP_RATING_OVERRIDE_RUNS_VALUE(CoziPreferenceFile.DEBUGGING_PREFERENCES, "AppRatingOverrideRunsValue"),
		DEBUGGING_TOOLS_APP_TELL_A_FRIEND_OVERRIDE_RUNS_VALUE(CoziPreferenceFile.DEBUGGING_PREFERENCES, "AppTellAFriendOverrideRunsValue"),
		DEBUGGING_TOOLS_USE_APP_RATING_OVERRIDE(CoziPreferenceFile.DEBUGGING_PREFERENCES, "UseAppRatingOverride"),
		DEBUGGING_TOOLS_COBRAND_OVERRIDE_VALUE(CoziPreferenceFile.DEBUGGING_PREFERENCES, "CobrandOverrideValue"),
		DEBUGGING_TOOLS_USE_COBRAND_OVERRIDE(CoziPreferenceFile.DEBUGGING_PREFERENCES, "UseCobrandOverride"),
		DEBUGGING_TOOLS_NOTIFICATION_SERVICE_VALUE(CoziPreferenceFile.DEBUGGING_PREFERENCES, "NotificationServiceValue"),
		DEBUGGING_TOOLS_USE_NOTIFICATION_SERVICE_VALUE(CoziPreferenceFile.DEBUGGING_PREFERENCES, "UseNotificationServiceValue"),
		DEBUGGING_TOOLS_ENABLE_LIVE_LOGS(CoziPreferenceFile.DEBUGGING_PREFERENCES, "EnableLiveLogs"),
		DEBUGGING_TOOLS_TRACE_ID(CoziPreferenceFile.DEBUGGING_PREFERENCES, "TraceId"),

		/**
		 * The stored key text matches the enum name here, except for the member id, whose key
		 * lacks the "_ID" suffix.
		 */
		DEVICE_NOTIFICATIONS_DEVICE_ID(CoziPreferenceFile.DEVICE_NOTIFICATIONS, "DEVICE_NOTIFICATIONS_DEVICE_ID"),
		DEVICE_NOTIFICATIONS_MEMBER_ID(CoziPreferenceFile.DEVICE_NOTIFICATIONS, "DEVICE_NOTIFICATIONS_MEMBER"),
		DEVICE_NOTIFICATIONS_ON(CoziPreferenceFile.DEVICE_NOTIFICATIONS, "DEVICE_NOTIFICATIONS_ON"),
		DEVICE_NOTIFICATIONS_PENDING_REMINDERS_ETAG(CoziPreferenceFile.DEVICE_NOTIFICATIONS,
				"DEVICE_NOTIFICATIONS_PENDING_REMINDERS_ETAG"),
		DEVICE_NOTIFICATIONS_RECORDED_INITIAL_SETTINGS(CoziPreferenceFile.DEVICE_NOTIFICATIONS, 
				"DEVICE_NOTIFICATIONS_RECORDED_INITIAL_SETTINGS"),

		DONT_PROMPT_FOR_RATINGS(CoziPreferenceFile.APP_RATINGS, "dont_prompt_for_ratings"),
		DONT_PROMPT_TELL_A_FRIEND(CoziPreferenceFile.APP_TELL_A_FRIEND, "dont_prompt_tell_a_friend"),
		INTRO_FIRST_RUN(CoziPreferenceFile.INTRO, "introFirstRun"),
		LAST_NAVIGATION_AREA(CoziPreferenceFile.LAST_NAVIGATION_AREA, "lastNavArea"),
		MONTH_VIEW_UPSELL_SHOWN(CoziPreferenceFile.MONTH_VIEW_UPSELL, "month_view_upsell_shown"),
		BIRTHDAYS_UPSELL_SHOWN(CoziPreferenceFile.BIRTHDAYS_UPSELL, "birthdays_upsell_shown"),
		SHOPPING_MODE_USE_COUNT(CoziPreferenceFile.SHOPPING_MODE_UPSELL, "shopping_mode_use_count"),
		RATINGS_REQUESTED(CoziPreferenceFile.APP_RATING_REQUESTED, "ratings_requested"),
		TELL_A_FRIEND_REQUESTED(CoziPreferenceFile.APP_TELL_A_FRIEND_REQUESTED, "tell_a_friend_requested"),

		/**
		 * holds the last delivery time of the notification service
		 */
		NOTIFICATION_SERVICE_LAST_DELIVERY_TIME(CoziPreferenceFile.NOTIFICATION_SERVICE, "lastDeliveryTime"),
		
		// boolean whether the last delivery time has been initialized
		NOTIFICATION_SERVICE_LAST_DELIVERY_TIME_INITIALIZED(CoziPreferenceFile.NOTIFICATION_SERVICE, "lastDeliveryTimeInitialized"),

		/**
		 * holds the last view that the user was browsing recipe box
		 */
		RECIPE_BOX_LAST_VIEW(CoziPreferenceFile.RECIPE_BOX_LIST, "lastView"),

		/**
		 * CLIENT_CONFIGURATION is cleared on sign out, so a requested theme does not carry over to
		 * the next user.
		 */
		REQUESTED_THEME(CoziPreferenceFile.CLIENT_CONFIGURATION, "requestedTheme"),

		/**
		 * REST_CALLER is cleared on sign out, so these overrides reset with each sign out.
		 */
		SERVICES_OVERRIDE(CoziPreferenceFile.REST_CALLER, "servicesOverride"),
		SECURE_SERVICES_OVERRIDE(CoziPreferenceFile.REST_CALLER, "secureServicesOverride"),
		SUBSCRIPTION_SERVICES_OVERRIDE(CoziPreferenceFile.REST_CALLER, "subscriptionServicesOverride"),
		MEALS_SERVICES_OVERRIDE(CoziPreferenceFile.REST_CALLER, "mealsServicesOverride"),

		/**
		 * holds user's cobranding during signup
		 */
		SIGNUP_COBRAND(CoziPreferenceFile.SIGNUP, "cobrand"),

		/**
		 * true if the user has launched Cozi in this installation.
		 */
		SIGNUP_FIRST_RUN(CoziPreferenceFile.SIGNUP, "firstRun"),

		/**
		 * TRANSACTION_CACHE is not cleared on sign out, so pending-purchase flags and this count
		 * survive it.
		 */
		TRANSACTION_CACHE_JOURNAL_COUNT(CoziPreferenceFile.TRANSACTION_CACHE, "journalPostCount"),

		TRANSACTION_CACHE_MOBILE_LIFE_PLUS_PURCHASE_PENDING(CoziPreferenceFile.TRANSACTION_CACHE,
				"mobileLifePlusPurchasePending"),

		TRANSACTION_CACHE_GOLD_PURCHASE_PENDING(CoziPreferenceFile.TRANSACTION_CACHE, "goldPurchasePending"),
		/**
		 * APP_RATINGS is cleared on sign out, but APP_TELL_A_FRIEND, which holds the launch count
		 * below, is not.
		 */
		NEW_USER_USAGE(CoziPreferenceFile.APP_RATINGS, "new_user_usage"),
		LAUNCH_COUNT_TELL_A_FRIEND(CoziPreferenceFile.APP_TELL_A_FRIEND, "launch_count_tell_a_friend");

		private CoziPreferenceFile mFileName;
		private String mKeyName;

		private CoziPreference(CoziPreferenceFile fileName, String keyName) {
			this.mFileName = fileName;
			this.mKeyName = keyName;
		}

		/**
		 * @return the preference file that this preference is stored in
		 */
		private CoziPreferenceFile getPreferenceFileName() {
			return mFileName;
		}

		/**
		 * @return the preference's key, used to alias preferences within their respective preference files
		 */
		public String getPreferenceKey() {
			return mKeyName;
		}
	}

	/**
	 * Preference files registered at runtime. They are not in {@link CoziPreferenceFile} and are not cleared on sign
	 * out, but for debugging purposes they are included in {@link #preferencesToString(Context)}.
	 */
	private static Set<String> sDynamicCoziPreferenceFiles = new HashSet<String>();

	/**
	 * Registers a preference file with {@link PreferencesUtils} so that it is included in the debugging dump.
	 * 
	 * @param preferenceFileName
	 *            the name of the preference file to be registered.
	 */
	public static void registerPreferenceFile(String preferenceFileName) {
		// Registering only adds the file to the debugging dump; it does not add it to
		// clearOnSignout.
		sDynamicCoziPreferenceFiles.add(preferenceFileName);
		LogUtils.d(LOG_TAG, "registerPreferenceFile: registering [" + preferenceFileName + "] for debugging");
	}

	/**
	 * Appended to a list's key to name its count entry, so no other preference in the same file
	 * may use the key + "_COUNT" or key + "_<n>" names.
	 */
	private static final String COUNT_SUFFIX = "_COUNT";

	/**
	 * Used as a regular expression by split, so any new value must contain no regex metacharacters
	 * or be quoted.
	 */
	public static final String DELIMITER = "%@";

	/**
	 * Clears the preference files specific to a user.
	 * 
	 * @param context
	 */
	public static void clearOnSignout(Context context) {

		// Only these files are cleared on sign out. Files such as DEVICE_NOTIFICATIONS, SIGNUP,
		// TRANSACTION_CACHE and the files added through registerPreferenceFile keep their values
		// across users.
		clearPreferenceFile(context, CoziPreferenceFile.IUE);
		clearPreferenceFile(context, CoziPreferenceFile.APP_RATINGS);
		clearPreferenceFile(context, CoziPreferenceFile.CLIENT_CONFIGURATION);
		clearPreferenceFile(context, CoziPreferenceFile.MONTH_VIEW_UPSELL);
		clearPreferenceFile(context, CoziPreferenceFile.BIRTHDAYS_UPSELL);
		clearPreferenceFile(context, CoziPreferenceFile.CONTACTS_INTRO);
		clearPreferenceFile(context, CoziPreferenceFile.COZI_GOLD);
		clearPreferenceFile(context, CoziPreferenceFile.COZI_TODAY);
		clearPreferenceFile(context, CoziPreferenceFile.COZI_TODAY_PERMANENT);
		clearPreferenceFile(context, CoziPreferenceFile.REST_CALLER);
		clearPreferenceFile(context, CoziPreferenceFile.RECIPE_BOX_LIST);
	}

	/**
	 * Clears all values for a given preference file.
	 */
	public static void clearPreferenceFile(Context context, CoziPreferenceFile coziPreferenceFile) {
		// commit() writes synchronously, and its success result is ignored here. clear() removes
		// every key in the file, including keys written through the String-keyed overloads.
		SharedPreferences.Editor editor = context.getSharedPreferences(coziPreferenceFile.getFileName(),
				Context.MODE_PRIVATE).edit();
		editor.clear();
		editor.commit();
	}

	/**
	 * Like the other typed getters, this throws ClassCastException if the stored value under the
	 * key has a different type. The default is returned only when the key is absent.
	 */
	public static String getString(Context context, CoziPreference preferenceKey, String defValue) {
		SharedPreferences prefs = context.getSharedPreferences(preferenceKey.getPreferenceFileName().getFileName(),
				Context.MODE_PRIVATE);
		return prefs.getString(preferenceKey.getPreferenceKey(), defValue);
	}

	public static int getInt(Context context, CoziPreference preferenceKey, int defValue) {
		SharedPreferences prefs = context.getSharedPreferences(preferenceKey.getPreferenceFileName().getFileName(),
				Context.MODE_PRIVATE);
		return prefs.getInt(preferenceKey.getPreferenceKey(), defValue);
	}

	public static boolean getBoolean(Context context, CoziPreference preferenceKey, boolean defValue) {
		SharedPreferences prefs = context.getSharedPreferences(preferenceKey.getPreferenceFileName().getFileName(),
				Context.MODE_PRIVATE);
		return prefs.getBoolean(preferenceKey.getPreferenceKey(), defValue);
	}

	public static long getLong(Context context, CoziPreference preferenceKey, long defValue) {
		SharedPreferences prefs = context.getSharedPreferences(preferenceKey.getPreferenceFileName().getFileName(),
				Context.MODE_PRIVATE);
		return prefs.getLong(preferenceKey.getPreferenceKey(), defValue);
	}

	public static void putBoolean(Context context, CoziPreference preferenceKey, boolean value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				preferenceKey.getPreferenceFileName().getFileName(), Context.MODE_PRIVATE).edit();
		editor.putBoolean(preferenceKey.getPreferenceKey(), value);
		editor.commit();
	}
	
	public static List<String> getStringList(Context context, CoziPreference preferenceKey) {

		// A list is stored as one int under key + "_COUNT" and one string per element under key +
		// "_0", key + "_1" and so on. For example, the key "dismissedCalendar" holding [a, b] is
		// stored as dismissedCalendar_COUNT=2, dismissedCalendar_0=a and dismissedCalendar_1=b.
		// Keep this layout in step with putBooleanWithStringList and removeStringList.
		String countKey = preferenceKey.getPreferenceKey().concat(COUNT_SUFFIX);
		String preferenceRoot = preferenceKey.getPreferenceKey().concat("_");

		SharedPreferences prefs = context.getSharedPreferences(preferenceKey.getPreferenceFileName().getFileName(),
				Context.MODE_PRIVATE);
		// With no count stored, size is 0 and an empty list is returned, never null.
		int size = prefs.getInt(countKey, 0);
		List<String> selectedMembers = new ArrayList<String>(size);
		for (int index = 0; index < size; ++index) {
			// If an element key is missing while the count says it exists, null is added at that
			// index, so the list always has exactly count entries.
			String member = prefs.getString(preferenceRoot + index, null);
			selectedMembers.add(member);
		}
		return selectedMembers;
	}
	
	/**
	 * For debugging. Dumps a string of all the preferences for this app.
	 * 
	 * @param context
	 * @return a string of all the preferences for this app that are managed by the PreferenceUtils class
	 */
	public static String preferencesToString(Context context) {
		StringBuilder sb = new StringBuilder(
				"********************** WARNING - this is not ALL preferences... it is only those preferences that "
						+ "have been converted to use PreferencesUtils.  ****************************\n");
		// Every enum file is opened and listed, including empty ones, which appear with a FILE
		// line and no KEY lines.
		for (CoziPreferenceFile preferenceFile : CoziPreferenceFile.values()) {
			SharedPreferences prefs = context.getSharedPreferences(preferenceFile.getFileName(), Context.MODE_PRIVATE);
			sb.append("FILE: " + preferenceFile.getFileName() + "\n");
			Map<String, ?> preferenceSet = prefs.getAll();
			for (Map.Entry<String, ?> preferenceValue : preferenceSet.entrySet()) {
				// The values come straight from getAll(). This dump includes identifiers such as
				// the device id and trace id.
				sb.append("  KEY: " + preferenceValue.getKey() + ", VALUE: " + preferenceValue.getValue().toString() + "\n");
			}
		}
		sb.append(" -- some more preference files --\n");
		for (String preferenceFile : sDynamicCoziPreferenceFiles) {
			SharedPreferences prefs = context.getSharedPreferences(preferenceFile, Context.MODE_PRIVATE);
			sb.append("FILE: " + preferenceFile + "\n");
			Map<String, ?> preferenceSet = prefs.getAll();
			for (Map.Entry<String, ?> preferenceValue : preferenceSet.entrySet()) {
				sb.append("  KEY: " + preferenceValue.getKey() + ", VALUE: " + preferenceValue.getValue().toString() + "\n");
			}
		}
		sb.append("**************************************************\n");
		return sb.toString();
	}

	/**
	 * Convenience method for when you have a boolean value associated to a list of strings. If you pass in false for
	 * the boolean value, the string list is cleared.
	 * 
	 * @param context
	 * @param booleanPreference
	 * @param booleanValue
	 *            value of the boolean preference
	 * @param stringListPreference
	 * @param stringListValue
	 *            value of associated preference
	 */
	public static void putBooleanWithStringList(Context context, CoziPreference booleanPreference,
			boolean booleanValue, CoziPreference stringListPreference, List<String> stringListValue) {

		// The boolean goes through an editor bound to the boolean preference's file. The count and
		// the list elements go through a second editor bound to stringListPreference's file.
		SharedPreferences.Editor editor = context.getSharedPreferences(
				booleanPreference.getPreferenceFileName().getFileName(), Context.MODE_PRIVATE).edit();
		SharedPreferences.Editor listEditor = context.getSharedPreferences(
				stringListPreference.getPreferenceFileName().getFileName(), Context.MODE_PRIVATE).edit();

		editor.putBoolean(booleanPreference.getPreferenceKey(), booleanValue);

		String countKey = stringListPreference.getPreferenceKey().concat(COUNT_SUFFIX);
		String preferenceRoot = stringListPreference.getPreferenceKey().concat("_");

		// clean up existing preferences - re-initilize count to 0 in case the current set is empty
		removeStringList(context, stringListPreference, listEditor, countKey, preferenceRoot);
		if (booleanValue) {
			listEditor.putInt(countKey, stringListValue.size());

			for (int i = 0; i < stringListValue.size(); i++) {
				listEditor.putString(preferenceRoot + i, stringListValue.get(i));
			}
		} else {
			// A false boolean leaves an explicit count of 0, so getStringList returns an empty
			// list.
			listEditor.putInt(countKey, 0);
		}

		editor.commit();
		listEditor.commit();
	}

	/**
	 * Convenience method for when you have a boolean value associated to a string. If you pass in false for the boolean
	 * value, the string is removed.
	 * 
	 * @param context
	 * @param booleanPreference
	 * @param booleanValue
	 *            value of the boolean preference
	 * @param stringPreference
	 * @param stringValue
	 *            value of associated preference
	 */
	public static void putBooleanWithString(Context context, CoziPreference booleanPreference, boolean booleanValue,
			CoziPreference stringPreference, String stringValue) {
		// The string is written into the boolean preference's file, under the string preference's
		// key.
		SharedPreferences.Editor editor = context.getSharedPreferences(
				booleanPreference.getPreferenceFileName().getFileName(), Context.MODE_PRIVATE).edit();
		editor.putBoolean(booleanPreference.getPreferenceKey(), booleanValue);

		// The removal and the optional put go through the same editor. A false value leaves the
		// key absent, so readers see their default, while a true value replaces the old string.
		editor.remove(stringPreference.getPreferenceKey());
		if (booleanValue) {
			editor.putString(stringPreference.getPreferenceKey(), stringValue);
		}

		editor.commit();
	}

	// removes the stored list entries and their count through the given editor
	private static void removeStringList(Context context, CoziPreference preferenceKey, SharedPreferences.Editor editor,
			String countKey, String preferenceRoot) {
		// The old count is read from stringListPreference's own file, and the removals are applied
		// through the caller's editor, which is bound to that same file.
		SharedPreferences prefs = context.getSharedPreferences(preferenceKey.getPreferenceFileName().getFileName(),
				Context.MODE_PRIVATE);
		int countValue = prefs.getInt(countKey, 0);
		// With no stored count nothing is removed, not even the count key. The caller writes a
		// fresh count afterwards in either case.
		if (countValue > 0) {
			for (int i = 0; i < countValue; i++) {
				editor.remove(preferenceRoot + i);
			}

			// now remove the count
			editor.remove(countKey);
		}
	}

	/**
	 * Removes a preference.
	 */
	public static void removePreference(Context context, CoziPreference preferenceKey) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				preferenceKey.getPreferenceFileName().getFileName(), Context.MODE_PRIVATE).edit();
		editor.remove(preferenceKey.getPreferenceKey());
		editor.commit();
	}

	/**
	 * Adds an int to the shared preferences.
	 * 
	 * @param context
	 * @param preferenceKey
	 * @param value
	 */
	public static void putInt(Context context, CoziPreference preferenceKey, int value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				preferenceKey.getPreferenceFileName().getFileName(), Context.MODE_PRIVATE).edit();
		editor.putInt(preferenceKey.getPreferenceKey(), value);
		editor.commit();
	}

	/**
	 * Adds an String to the shared preferences.
	 * 
	 * @param context
	 * @param preferenceFileName
	 * @param key
	 * @param value
	 */
	public static void putString(Context context, CoziPreferenceFile preferenceFileName, String key, String value) {
		// The String-keyed overloads write any key into an enum file. Such keys are cleared with
		// that file but are not described by CoziPreference.
		SharedPreferences.Editor editor = context.getSharedPreferences(preferenceFileName.getFileName(),
				Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * Adds a String to the shared preferences.
	 * 
	 * @param context
	 * @param preferenceKey
	 * @param value
	 */
	public static void putString(Context context, CoziPreference preferenceKey, String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				preferenceKey.getPreferenceFileName().getFileName(), Context.MODE_PRIVATE).edit();
		editor.putString(preferenceKey.getPreferenceKey(), value);
		editor.commit();
	}

	/**
	 * Adds a long to the shared preferences.
	 * 
	 * @param context
	 * @param preferenceFileName
	 * @param key
	 * @param value
	 */
	public static void putLong(Context context, CoziPreferenceFile preferenceFileName, String key, long value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(preferenceFileName.getFileName(),
				Context.MODE_PRIVATE).edit();
		editor.putLong(key, value);
		editor.commit();
	}

	/**
	 * Adds a long to the shared preferences.
	 * 
	 * @param context
	 * @param preferenceKey
	 * @param value
	 */
	public static void putLong(Context context, CoziPreference preferenceKey, long value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(
				preferenceKey.getPreferenceFileName().getFileName(), Context.MODE_PRIVATE).edit();
		editor.putLong(preferenceKey.getPreferenceKey(), value);
		editor.commit();
	}

	/**
	 * Returns a boolean from the shared preferences.
	 * 
	 * @param context
	 * @param preferenceFileName
	 * @param key
	 * @param defaultValue
	 */
	public static boolean getBoolean(Context context, CoziPreferenceFile preferenceFileName, String key,
			boolean defaultValue) {
		SharedPreferences prefs = context.getSharedPreferences(preferenceFileName.getFileName(), Context.MODE_PRIVATE);
		return prefs.getBoolean(key, defaultValue);
	}

	/**
	 * Returns a String from the shared preferences.
	 * 
	 * @param context
	 * @param preferenceFileName
	 * @param key
	 * @param defaultValue
	 */
	public static String getString(Context context, CoziPreferenceFile preferenceFileName, String key,
			String defaultValue) {
		SharedPreferences prefs = context.getSharedPreferences(preferenceFileName.getFileName(), Context.MODE_PRIVATE);
		return prefs.getString(key, defaultValue);
	}

	/**
	 * Adds a boolean to the shared preferences.
	 * 
	 * @param context
	 * @param preferenceFileName
	 * @param key
	 * @param value
	 */
	public static void putBoolean(Context context, CoziPreferenceFile preferenceFileName, String key, boolean value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(preferenceFileName.getFileName(),
				Context.MODE_PRIVATE).edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * Gets or creates and gets the device UUID.
	 */
	public static String getOrCreateAndGetDeviceId(Context context) {
		// The id is created only when no value is stored. Once saved it stays until that key is
		// removed; DEVICE_NOTIFICATIONS is not among the files cleared on sign out.
		String deviceUUID = getString(context, PreferencesUtils.CoziPreference.DEVICE_NOTIFICATIONS_DEVICE_ID, null);
		// The check and the save are not one atomic step, so two callers racing on an empty store
		// may each generate and save a different UUID, and the last commit is kept.
		if (deviceUUID == null) {
			deviceUUID = Model.UUID_GENERATOR.getUUID().toString();

			// save it
			putString(context, PreferencesUtils.CoziPreference.DEVICE_NOTIFICATIONS_DEVICE_ID, deviceUUID);
		}

		return deviceUUID;
	}

	/**
	 * Increments an integer value and puts it back into preferences. If no value is stored yet, defaultValue + 1 is
	 * stored.
	 * 
	 * @param context
	 * @param pref CoziPreference
	 * @param defaultValue if the integer value has not been previously stored, this will be the default value
	 */
	public static void incrementInt(Context context, CoziPreference pref, int defaultValue) {

		// If nothing is stored, defaultValue + 1 is written. With a default of 0, the first call
		// stores 1 and the second stores 2. The addition is plain int arithmetic, so
		// Integer.MAX_VALUE wraps to Integer.MIN_VALUE.
		int oldValue = getInt(context, pref, defaultValue);
		// The read and the write are two separate commits, so concurrent callers can both read the
		// same old value and store the same result.
		putInt(context, pref, oldValue + 1);
	}

	/**
	 * Converts a DELIMITER delimited string into a Set of Strings
	 * @param itemsToParse String with DELIMITER between items
	 * @return Set of parsed strings
	 */
	public static Set<String> delimitedStringtoSet(final String itemsToParse) {
		// String.split takes a regular expression; "%@" contains no regex metacharacters, so it
		// matches literally. Trailing empty items are dropped, so "a%@b%@" gives {a, b}. An empty
		// input yields a set containing the empty string. Duplicate items collapse into one.
		String[] itemized = itemsToParse.split(DELIMITER);
		Set<String> set = new HashSet<String>();
		for (int counter = 0; counter < itemized.length; counter++) {
			set.add(itemized[counter]);
		}
		return set;
	}

	/**
	 * Converts a DELIMITER delimited string into a Map of key/value Strings
	 * @param itemsToParse String with DELIMITER between items
	 * @return Map of parsed strings
	 */
	public static Map<String, String> delimitedStringToMap(final String itemsToParse) {
		// Items are paired in order as key, value, key, value. For example, "k1%@v1%@k2%@v2" gives
		// {k1=v1, k2=v2}. With an odd item count the last key has no value and is skipped. A
		// repeated key keeps the last value.
		String[] items = itemsToParse.split(DELIMITER);
		Map<String, String> map = new HashMap<String, String>();
		// break it into key,value sets
		for (int counter = 0; counter < items.length - 1; counter = counter + 2) {
			map.put(items[counter], items[counter + 1]);
		}
		return map;
	}

}
