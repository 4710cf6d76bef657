/*
 * Names each preference file and marks which ones carry the clearOnSignOut flag; every
 * CoziPreferenceKey points at one of these entries. The fileName string, not the constant name,
 * identifies the file. Several entries reuse fully qualified class-name strings, so moving or
 * renaming those classes leaves these names unchanged. Editing a string, though, makes later
 * lookups use a different file.
 */
package com.cyrazo.data.util.sharedPreferences

/**
 * clearOnSignOut defaults to false, so only entries that pass true carry the flag, such as
 * APP_RATINGS or CHORES; ANALYTICS, DEBUGGING_PREFERENCES and TRANSACTION_CACHE keep false.
 */
enum class CoziPreferenceFile constructor(val fileName: String, val clearOnSignOut: Boolean = false) {
    ANALYTICS("Analytics"),
    APP_RATINGS("App_Ratings", true),
    APP_TELL_A_FRIEND("App_Tell_A_Friend"),
    APP_RATING_REQUESTED("App_Ratings_Requested"),
    APP_TELL_A_FRIEND_REQUESTED("App_Tell_A_Friend_Requested"),
    FRESH_LAUNCH_RECORDED("Fresh_Launch_Recorded"),
    CALENDAR_ETAGS("com.cyrazo.android.model.Calendar"),
    CALENDAR_PROVIDER("CalendarProvider", true),
    CLIENT_CONFIGURATION("ClientConfig", true),
    COZI_GOLD("CoziGold", true),
    COZI_TODAY("CoziToday", true),
    COZI_TODAY_PERMANENT("CoziTodayPermanent", true),
    DEBUG_UPDATE_MESSAGE("debugUpdateMsg"),
    DEBUGGING_PREFERENCES("DebuggingPreferences"),
    DEVICE_NOTIFICATIONS("DeviceNotifications"),
    DFP_ADAPTER("CoziDFPAdapter"),
    INTRO("com.cyrazo.android.activity.IntroActivity"),
    IUE("com.cyrazo.android.home.calendar.EditCalendarItemActivity", true),
    LAST_NAVIGATION_AREA("LastNavigationArea", true),
    MONTH_VIEW_UPSELL("month_view_upsell", true),
    BIRTHDAYS_UPSELL("birthdays_upsell", true),
    SHOPPING_MODE_UPSELL("shopping_mode_upsell"),
    NOTIFICATION_SERVICE("com.cyrazo.android.notificationservice.CoziNotificationService"),
    PENDING_REMINDERS_ETAGS("com.cyrazo.android.model.PendingReminders"),
    RECIPE_BOX_LIST("com.cyrazo.android.home.recipies.RecipeBoxList", true),
    SIGNUP("com.cyrazo.android.activity.SignUp"),
    TAKEOVER_PREFS("TakeoverPrefs"),
    TRANSACTION_CACHE("com.cyrazo.data.repository.cache.TransactionCache"),
    LAST_UPDATE("com.cyrazo.android.data.DataProvider", true),
    APP_RATING_LOVE_DIALOG("AppRating", true),
    ALARM_BANNER("AlarmBanner", true),
    MEAL_PLANNER("MealPlanner", true),
    INTERSTITIAL("Interstitial", true),
    CHORES("Chores", true),
    LISTS("Lists", true),
    BIRTHDAYS("Birthdays", true),
}
