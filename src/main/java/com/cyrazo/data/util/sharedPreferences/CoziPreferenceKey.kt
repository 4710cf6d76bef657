/*
 * Catalogues each stored preference value as a pair: a CoziPreferenceFile and a key string inside
 * that file. Callers can then name a value with one constant instead of passing the file and the
 * key separately. Any flag a key is subject to comes from its file: a key's clearOnSignOut value
 * is read from its CoziPreferenceFile entry, not from the key itself. Entries are grouped loosely
 * by feature, and the later groups are marked by short comments. Nothing here reads or writes
 * storage; the enum only carries names.
 */
package com.cyrazo.data.util.sharedPreferences

/**
 * preferenceFileName holds the CoziPreferenceFile entry itself rather than a name string, and that
 * entry's fileName gives the actual name. It is the file and key together that name a value. For
 * example, APP_RATING_DIALOG uses the key "AppRating", which is also the fileName of its own file
 * APP_RATING_LOVE_DIALOG, and the two are separate names.
 */
enum class CoziPreferenceKey constructor(
    val preferenceFileName: CoziPreferenceFile,
    val preferenceKey: String
) {
    /**
     * Constant names and key strings follow no single pattern, so the string is what ties a
     * constant to stored data. Renaming a constant keeps the same string, while editing a string
     * points at a different entry.
     */
    ANALYTICS_INSTALL_REFERRER(CoziPreferenceFile.ANALYTICS, "installReferrer"),
    ANALYTICS_UPGRADE_REFERRER_SENT(CoziPreferenceFile.ANALYTICS, "upgradeReferrerSent"),
    COZI_GOLD_SHOWN_GOLD_WELCOME(CoziPreferenceFile.COZI_GOLD, "shownGoldWelcome"),
    COZI_GOLD_SHOWN_MONTH_VIEW_TIPS(CoziPreferenceFile.COZI_GOLD, "shownMonthViewTips"),
    COZI_GOLD_SHOWN_BIRTHDAYS_TIPS(CoziPreferenceFile.COZI_GOLD, "shownBirthdaysTips"),
    /**
     * The name prefix does not pick the file. This key, and COZI_TODAY_LAUNCHES further down, sit
     * in COZI_GOLD rather than in a COZI_TODAY file.
     */
    COZI_FREE_AD_X_CLICKS_PER_UPSELL(CoziPreferenceFile.COZI_GOLD, "adXClicksPerUpSELL"),
    /**
     * The keys from here down to the today-views counter live in COZI_TODAY, whose clearOnSignOut
     * is true.
     */
    COZI_TODAY_DISMISSED_DINNER_TONIGHT(CoziPreferenceFile.COZI_TODAY, "dismissedDinnerTonight"),
    COZI_TODAY_SAVED_DINNER_TONIGHT_RECIPE(
        CoziPreferenceFile.COZI_TODAY,
        "savedDinnerTonightRecipe"
    ),
    COZI_TODAY_DISMISSED_BIRTHDAYS_TODAY(CoziPreferenceFile.COZI_TODAY, "dismissedBirthdaysToday"),
    COZI_TODAY_DISMISSED_BIRTHDAYS_UPCOMING(
        CoziPreferenceFile.COZI_TODAY,
        "dismissedBirthdaysUpcoming"
    ),
    COZI_TODAY_DISMISSED_BIRTHDAYS_THIS_WEEK(
        CoziPreferenceFile.COZI_TODAY,
        "dismissedBirthdaysThisWeek"
    ),
    COZI_TODAY_DISMISSED_BTS(CoziPreferenceFile.COZI_TODAY, "dismissedBts"),
    COZI_TODAY_DISMISSED_CALENDAR(CoziPreferenceFile.COZI_TODAY, "dismissedCalendar"),
    COZI_TODAY_DISMISSED_CALENDAR_CARD(CoziPreferenceFile.COZI_TODAY, "dismissedCalendarCard"),
    COZI_TODAY_DISMISSED_CONTENT_CARD(CoziPreferenceFile.COZI_TODAY, "dismissedContentCard"),
    COZI_TODAY_DISMISSED_FACEBOOK_CARD(CoziPreferenceFile.COZI_TODAY, "dismissedFacebookCard"),
    COZI_TODAY_DISMISSED_SHOPPING_LIST(CoziPreferenceFile.COZI_TODAY, "dismissedShopping"),
    COZI_TODAY_DISMISSED_SHOPPING_CARD(CoziPreferenceFile.COZI_TODAY, "dismissedShoppingCard"),
    COZI_TODAY_DISMISSED_TODO_LIST(CoziPreferenceFile.COZI_TODAY, "dismissedToDo"),
    COZI_TODAY_DISMISSED_TODO_CARD(CoziPreferenceFile.COZI_TODAY, "dismissedToDoCard"),
    COZI_TODAY_DISMISSED_TIMELY_MARKETING_CARDS(
        CoziPreferenceFile.COZI_TODAY,
        "dismissedTimelyEditorials"
    ),
    COZI_TODAY_NUMBER_OF_TODAY_VIEWS_SINCE_LARGE_AD_CARD(
        CoziPreferenceFile.COZI_TODAY,
        "todayViewsSinceLargeAdCard"
    ),
    /**
     * From here through COZI_TODAY_DISMISSED_TODO_IUE the file is COZI_TODAY_PERMANENT, which is a
     * separate file from COZI_TODAY. It also carries clearOnSignOut true.
     */
    LAST_LAUNCH_TIME(CoziPreferenceFile.COZI_TODAY_PERMANENT, "lastLaunchTime"),

    COZI_TODAY_DISMISSED_ALL_IUE_CARD(
        CoziPreferenceFile.COZI_TODAY_PERMANENT,
        "dismissedAllIuesDismissed"
    ),
    COZI_TODAY_DISMISSED_GET_STARTED_IUE(
        CoziPreferenceFile.COZI_TODAY_PERMANENT,
        "dismissedGetStartedIue"
    ),
    COZI_TODAY_DISMISSED_CALENDAR_IUE(
        CoziPreferenceFile.COZI_TODAY_PERMANENT,
        "dismissedCalendarIue"
    ),
    COZI_TODAY_DISMISSED_SHOPPING_IUE(
        CoziPreferenceFile.COZI_TODAY_PERMANENT,
        "dismissedShoppingIue"
    ),
    COZI_TODAY_DISMISSED_SWIPE_TO_DISMISS_INTRO(
        CoziPreferenceFile.COZI_TODAY_PERMANENT,
        "dismissedSwipeToDismiss"
    ),
    COZI_TODAY_DISMISSED_TODO_IUE(CoziPreferenceFile.COZI_TODAY_PERMANENT, "dismissedToDoIue"),
    COZI_TODAY_LAUNCHES(CoziPreferenceFile.COZI_GOLD, "coziTodayLaunches"),
    /**
     * DEBUG_UPDATE_MESSAGE and DEBUGGING_PREFERENCES both keep the default clearOnSignOut of
     * false, so the files behind these debugging keys carry no clearing flag.
     */
    DEBUG_UPDATE_MESSAGE_DEVICE_KEY(CoziPreferenceFile.DEBUG_UPDATE_MESSAGE, "deviceKey"),
    DEBUGGING_TOOLS_APP_TELL_A_FRIEND_OVERRIDE_RUNS_VALUE(
        CoziPreferenceFile.DEBUGGING_PREFERENCES,
        "AppTellAFriendOverrideRunsValue"
    ),
    DEBUGGING_TOOLS_USE_APP_RATING_OVERRIDE(
        CoziPreferenceFile.DEBUGGING_PREFERENCES,
        "UseAppRatingOverride"
    ),
    DEBUGGING_TOOLS_COBRAND_OVERRIDE_VALUE(
        CoziPreferenceFile.DEBUGGING_PREFERENCES,
        "CobrandOverrideValue"
    ),
    DEBUGGING_TOOLS_USE_COBRAND_OVERRIDE(
        CoziPreferenceFile.DEBUGGING_PREFERENCES,
        "UseCobrandOverride"
    ),
    DEBUGGING_TOOLS_NOTIFICATION_SERVICE_VALUE(
        CoziPreferenceFile.DEBUGGING_PREFERENCES,
        "NotificationServiceValue"
    ),
    DEBUGGING_TOOLS_USE_NOTIFICATION_SERVICE_VALUE(
        CoziPreferenceFile.DEBUGGING_PREFERENCES,
        "UseNotificationServiceValue"
    ),
    DEBUGGING_TOOLS_USE_TEST_AD_TAG(CoziPreferenceFile.DEBUGGING_PREFERENCES, "UseTestAdTag"),
    DEBUGGING_TOOLS_SHOW_ADS(CoziPreferenceFile.DEBUGGING_PREFERENCES, "ShowAds"),
    DEBUGGING_TOOLS_ENABLE_LIVE_LOGS(CoziPreferenceFile.DEBUGGING_PREFERENCES, "EnableLiveLogs"),
    DEBUGGING_TOOLS_TRACE_ID(CoziPreferenceFile.DEBUGGING_PREFERENCES, "TraceId"),
    /**
     * The DEVICE_NOTIFICATIONS keys use their own upper-case constant names as key strings. The
     * one exception is DEVICE_NOTIFICATIONS_MEMBER_ID, whose string drops the _ID suffix.
     */
    DEVICE_NOTIFICATIONS_DEVICE_ID(
        CoziPreferenceFile.DEVICE_NOTIFICATIONS,
        "DEVICE_NOTIFICATIONS_DEVICE_ID"
    ),
    DEVICE_NOTIFICATIONS_MEMBER_ID(
        CoziPreferenceFile.DEVICE_NOTIFICATIONS,
        "DEVICE_NOTIFICATIONS_MEMBER"
    ),
    DEVICE_NOTIFICATIONS_ON(CoziPreferenceFile.DEVICE_NOTIFICATIONS, "DEVICE_NOTIFICATIONS_ON"),
    DEVICE_NOTIFICATIONS_PENDING_REMINDERS_ETAG(
        CoziPreferenceFile.DEVICE_NOTIFICATIONS,
        "DEVICE_NOTIFICATIONS_PENDING_REMINDERS_ETAG"
    ),
    DEVICE_NOTIFICATIONS_PUSH_ID_REGISTERED(
        CoziPreferenceFile.DEVICE_NOTIFICATIONS,
        "DEVICE_NOTIFICATIONS_PUSH_ID_REGISTERED"
    ),
    DEVICE_NOTIFICATIONS_RECORDED_INITIAL_SETTINGS(
        CoziPreferenceFile.DEVICE_NOTIFICATIONS,
        "DEVICE_NOTIFICATIONS_RECORDED_INITIAL_SETTINGS"
    ),
    DEVICE_NOTIFICATIONS_RECORDED_APP_VERSION(
        CoziPreferenceFile.DEVICE_NOTIFICATIONS,
        "DEVICE_NOTIFICATIONS_RECORDED_APP_VERSION"
    ),
    DONT_PROMPT_TELL_A_FRIEND(CoziPreferenceFile.APP_TELL_A_FRIEND, "dont_prompt_tell_a_friend"),
    INTRO_FIRST_RUN(CoziPreferenceFile.INTRO, "introFirstRun"),
    LAST_NAVIGATION_AREA(CoziPreferenceFile.LAST_NAVIGATION_AREA, "lastNavArea"),
    MONTH_VIEW_UPSELL_SHOWN(CoziPreferenceFile.MONTH_VIEW_UPSELL, "month_view_upsell_shown"),
    BIRTHDAYS_UPSELL_SHOWN(CoziPreferenceFile.BIRTHDAYS_UPSELL, "birthdays_upsell_shown"),
    SHOPPING_MODE_USE_COUNT(CoziPreferenceFile.SHOPPING_MODE_UPSELL, "shopping_mode_use_count"),
    RATINGS_REQUESTED(CoziPreferenceFile.APP_RATING_REQUESTED, "ratings_requested"),
    TELL_A_FRIEND_REQUESTED(CoziPreferenceFile.APP_TELL_A_FRIEND_REQUESTED, "tell_a_friend_requested"),
    NOTIFICATION_SERVICE_LAST_DELIVERY_TIME(
        CoziPreferenceFile.NOTIFICATION_SERVICE,
        "lastDeliveryTime"
    ),
    NOTIFICATION_SERVICE_LAST_DELIVERY_TIME_INITIALIZED(
        CoziPreferenceFile.NOTIFICATION_SERVICE,
        "lastDeliveryTimeInitialized"
    ),
    RECIPE_BOX_LAST_VIEW(CoziPreferenceFile.RECIPE_BOX_LIST, "lastCategoryView"),
    REQUESTED_THEME(CoziPreferenceFile.CLIENT_CONFIGURATION, "requestedTheme"),
    SIGNUP_COBRAND(CoziPreferenceFile.SIGNUP, "cobrand"),
    SIGNUP_FIRST_RUN(CoziPreferenceFile.SIGNUP, "firstRun"),
    /**
     * Both pending-purchase flags share TRANSACTION_CACHE. That file's fileName is a fully
     * qualified class-name string, and its clearOnSignOut stays false.
     */
    TRANSACTION_CACHE_MOBILE_LIFE_PLUS_PURCHASE_PENDING(
        CoziPreferenceFile.TRANSACTION_CACHE,
        "mobileLifePlusPurchasePending"
    ),
    TRANSACTION_CACHE_GOLD_PURCHASE_PENDING(
        CoziPreferenceFile.TRANSACTION_CACHE,
        "goldPurchasePending"
    ),
    /**
     * NEW_USER_USAGE sits in APP_RATINGS, which carries the clearOnSignOut flag.
     * LAUNCH_COUNT_TELL_A_FRIEND sits in APP_TELL_A_FRIEND, which does not. The two counters
     * therefore differ under that flag.
     */
    NEW_USER_USAGE(CoziPreferenceFile.APP_RATINGS, "new_user_usage"),
    LAUNCH_COUNT_TELL_A_FRIEND(
        preferenceFileName = CoziPreferenceFile.APP_TELL_A_FRIEND,
        preferenceKey = "launch_count_tell_a_friend"
    ),
    FRESH_LAUNCH_RECORDED(
        preferenceFileName = CoziPreferenceFile.FRESH_LAUNCH_RECORDED,
        preferenceKey = "fresh_launch_recorded"
    ),

    // Data Storage for the love in-app dialog.
    APP_RATING_DIALOG(CoziPreferenceFile.APP_RATING_LOVE_DIALOG, "AppRating"),

    // Alarm Banner
    TOUCHED_ALARM_BANNER(CoziPreferenceFile.ALARM_BANNER, "TouchedAlarmBanner"),

    // Meal Planning
    MEAL_PLANNING_INVITE_COUNTER(CoziPreferenceFile.MEAL_PLANNER, "MealPlanningInvite"),
    MEAL_PLANNER_INTRO_SEEN(CoziPreferenceFile.MEAL_PLANNER, "MealPlannerIntroSeen"),

    // Interstitial
    INTERSTITIAL_SHOWN_TIME(CoziPreferenceFile.INTERSTITIAL, "InterstitialShownTime"),

    // Chores
    CHORES_INTRO_SEEN(CoziPreferenceFile.CHORES, "ChoresIntroSeen"),
    /**
     * These key strings, "ChoresPins" and "ChoresInviteAlert", differ from their constant names,
     * so match on the strings when looking for existing data.
     */
    CHORES_PINNED_FAMILY_MEMBER(CoziPreferenceFile.CHORES, "ChoresPins"),
    CHORES_INVITE_ALTER_COUNTER(CoziPreferenceFile.CHORES, "ChoresInviteAlert"),

    // Lists
    LISTS_LAST_VIEWED_TAB(CoziPreferenceFile.LISTS, "ListsLastViewedTab"),

    // Birthdays
    SHOW_BIRTHDAY(CoziPreferenceFile.BIRTHDAYS, "ShowBirthday"),
}
