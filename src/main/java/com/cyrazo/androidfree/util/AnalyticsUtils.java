/*
 * Collects the app's analytics in one static hub that sends named events to Mixpanel and mirrors
 * each sampled event as a Google Analytics page view. startTracker must run first: it reads both
 * account keys from resources, starts the Google tracker, creates the shared Mixpanel instance and
 * registers super properties describing the household, subscription and device. Later calls go
 * through the trackEvent overloads, which log every call, send only when a 1-in-N draw hits, pair
 * property names with values by index, and can also update per-household people properties. The
 * Mixpanel instance, its people accessor, the identified name and the build number sit in static
 * fields shared by all callers, and clearAccountInformation drops the first three so the next use
 * rebuilds them from the current household.
 */
package com.cyrazo.androidfree.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.Surface;
import android.view.WindowManager;

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.activity.CoziBaseActivity;
import com.cyrazo.androidfree.data.ConfigProvider;
import com.cyrazo.androidfree.data.HouseholdProvider;
import com.cyrazo.androidfree.data.SubscriptionProvider;
import com.cyrazo.androidfree.model.Household;
import com.cyrazo.androidfree.model.HouseholdMember;
import com.cyrazo.androidfree.model.Subscription;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Central class for handling analytics functions.
 */
public class AnalyticsUtils {

    /**
     * Area names; when passed as areaForPeople they become the stem of per-area people properties,
     * so "Calendar" yields "Calendar Last Activity" and "Calendar Views".
     */
    public static final String CALENDAR_ANALYTICS_BASE = "Calendar";
    public static final String CONTACTS_ANALYTICS_BASE = "Contacts";
    public static final String JOURNAL_ANALYTICS_BASE = "Journal";
    public static final String THEMES_ANALYTICS_BASE = "Themes";
    public static final String MEALS_ANALYTICS_BASE = "Meals";
    public static final String TODAY_ANALYTICS_BASE = "Cozi Today";

    /**
     * List area names for the format helpers below, so "To Do" becomes the view token "To Do
     * Main".
     */
    public static final String LIST_TODO_ANALYTICS_BASE = "To Do";
    public static final String LIST_SHOPPING_ANALYTICS_BASE = "Shopping";
    /**
     * Each pattern has one positional slot filled with a list area name; they are private and only
     * reached through getListViewToken, getListNew and getListOrganizeLists.
     */
    private static final String LIST_VIEW = "%1$s Main";
    private static final String LIST_ORGANIZE_LISTS_VIEW = "%1$s Organize Lists";
    private static final String LIST_EVENT_NEW_LIST = "%1$s New List";
    
    /**
     * Event names are sent as-is to Mixpanel and, with spaces turned into underscores, as Google
     * page paths, so changing one changes the reported name in both places.
     */
    public static final String CONTACTS_VIEW = "Contacts List View";
    public static final String CONTACTS_VIEW_CONTACT_CARD = "Contacts View Card";
    public static final String CONTACTS_EDIT_CONTACT_CARD = "Contacts Edit Card";
    public static final String CONTACTS_DELETE_CONTACT = "Contacts Delete Contact";
    public static final String CONTACTS_EVENT_CHANGE_CATEGORY = "Contacts Change Category";
    public static final String CONTACTS_EVENT_IMPORT = "Contacts Import";
    public static final String CONTACTS_EVENT_MORE_FROM_CONTACTS = "Contacts More from Contacts";
    public static final String LIST_EVENT_ENTER_SHOPPING_MODE = "Enter Shopping Mode";
    public static final String LIST_EVENT_SAVE_EDIT_LIST = "Save Edit List";
    public static final String LIST_EVENT_HEADER = "Change Header";
    public static final String LIST_EVENT_CHECK_ALL = "Check All";
    public static final String LIST_EVENT_UNCHECK_ALL = "Uncheck All";
    public static final String LIST_EVENT_EMAIL = "Email";
    
    public static final String SIGN_OUT_VIEW = "Sign Out";
    
    public static final String SIGN_IN_FORGOT_PASSWORD = "Sign In Forgot Password";
    public static final String SIGN_IN_VIEW = "Sign In View";

    public static final String INTRO_SHOWN = "Intro Shown";
    public static final String INSTALL_REFERRER = "Install Referrer";
    public static final String SIGN_UP_SHOWN = "Sign Up Shown";
    public static final String SIGN_UP_EMAIL_IN_USE = "Sign Up Email In Use";
    public static final String SIGN_UP_USED_CREDENTIALS = "Sign Up Used Credentials";
    public static final String SIGN_UP_HOUSEHOLD_INFO = "Sign Up Household Info";
    public static final String SIGN_UP_COMPLETED = "Sign Up Completed";
    public static final String SIGN_UP_FAILURE = "Sign Up Failure";
    public static final String SIGN_UP_DONE = "Sign Up Done";
    public static final String SETTINGS_VIEW = "Settings View";
    public static final String SETTINGS_SAVED = "Settings Saved";
    
    /**
     * The two PROPERTY keys here are property names attached to the ODN events, while the other
     * two constants are event names.
     */
    public static final String DEVICE_NOTIFICATIONS_VIEW = "ODN View";
    public static final String DEVICE_NOTIFICATIONS_SAVED = "ODN Saved";
    public static final String DEVICE_NOTIFICATIONS_PROPERTY_ENABLED = "ODN Enabled";
    public static final String DEVICE_NOTIFICATIONS_PROPERTY_CHANGE_MEMBER = "ODN Change Member";

    public static final String TELL_A_FRIEND_PROMPT = "Tell a Friend Prompt";
    public static final String TELL_A_FRIEND_LATER = "Tell a Friend Later";
    public static final String TELL_A_FRIEND_DECLINE = "Tell a Friend Decline";
    public static final String TELL_A_FRIEND_OK = "Tell a Friend OK";
    
    public static final String GOOGLE_IMPORT_EVENT_START = "Google Import Start";
    public static final String GOOGLE_IMPORT_EVENT_FINISH = "Google Import Finish";
    public static final String GOOGLE_IMPORT_EVENT_NOT_NOW = "Google Import Not Now";
    /**
     * Key for the number of calendars on the Google import events.
     */
    public static final String GOOGLE_IMPORT_PROPERTY_COUNT = "Calendar Count";

    public static final String LIVE_SIMPLY_CLICK = "Live Simply Click";
    public static final String EVENT_HERO_WIDGET_CLICK = "Hero Widget Click";

    // widget events
    public static final String WIDGET_DELETE_EVENT = "Widget Delete";
    /**
     * Property keys and the allowed size values sent with the widget delete event.
     */
    public static final String WIDGET_PROPERTY_TYPE = "Type";
    public static final String WIDGET_PROPERTY_SIZE = "Size";
    public static final String WIDGET_PROPERTY_SIZE_VALUE_2X3 = "2x3";
    public static final String WIDGET_PROPERTY_SIZE_VALUE_3X3 = "3x3";
    public static final String WIDGET_PROPERTY_SIZE_VALUE_4X2 = "4x2";
    public static final String WIDGET_PROPERTY_SIZE_VALUE_4X4 = "4x4";

    // acquisition events and properties
    public static final String APSALAR_INSTALL_EVENT = "[ACQ]Install";
    /**
     * Acquisition event names and the property keys they carry.
     */
    public static final String APSALAR_SIGNUP_EVENT = "[ACQ]Account Created";
    public static final String APSALAR_PURCHASE_EVENT = "[ACQ]Purchase";
    public static final String APSALAR_UNIQUE_ID_PROPERTY = "uniqueID";
    public static final String APSALAR_UNIQUE_ID_2_PROPERTY = "uniqueID2";
    public static final String ACCOUNT_ID = "accountId";
    
    /**
     * Keys for the people properties set inside this class; each full key is PEOPLE_PREFIX
     * followed by its label.
     */
    private static final String PEOPLE_PREFIX = "";
    private static final String PEOPLE_PROPERTY_HOUSEHOLD_SIZE = PEOPLE_PREFIX + "Household Size";
    private static final String PEOPLE_PROPERTY_COBRAND = PEOPLE_PREFIX + "Cobrand";
    private static final String PEOPLE_PROPERTY_LAST_ACTIVITY_DATE = PEOPLE_PREFIX + "Last Activity";
    /**
     * Suffixes joined onto an area name: for area "Meals", trackPeoplePropertyActivity writes
     * "Meals Last Activity" and increments "Meals Views", and
     * makeSubscribeButtonDateProperty("Meals") gives "Meals Subscribe Button".
     */
    private static final String PEOPLE_PROPERTY_LAST_ACTIVITY_DATE_SUFFIX = " Last Activity";
    private static final String PEOPLE_PROPERTY_VIEWS_SUFFIX = " Views";
    private static final String PEOPLE_PROPERTY_BUTTON_DATE_SUFFIX = " Subscribe Button";
    /**
     * Second-adult keys; getMixpanelPeople fills them only when the household has at least two
     * adults.
     */
    private static final String PEOPLE_PROPERTY_ADULT_2_NAME =  PEOPLE_PREFIX + "Adult 2 Name";
    private static final String PEOPLE_PROPERTY_ADULT_2_EMAIL =  PEOPLE_PREFIX + "Adult 2 Email";
    
    // People properties per area
    public static final String PEOPLE_PROPERTY_CALENDAR_APPOINTMENTS = "Calendar Appointments";
    /**
     * Public people property names that callers hand to trackPeopleProperty,
     * trackPeoplePropertyViewer or incrementPeopleProperty as the property argument.
     */
    public static final String PEOPLE_PROPERTY_CALENDAR_REMINDERS = "Calendar Reminders";
    public static final String PEOPLE_PROPERTY_MEALS_CONTEXT = "Meals";
    public static final String PEOPLE_PROPERTY_CONTACTS_UPSELL_VIEW_DATE = "Contacts Upsell View";
    public static final String PEOPLE_PROPERTY_CONTACTS_UPSELL_VIEWER = "Contacts Upsell Viewer";
    public static final String PEOPLE_PROPERTY_SHOPPING_MODE_UPSELL_VIEWER = "Shopping Mode Upsell Viewer";    
    public static final String PEOPLE_PROPERTY_SHOPPING_MODE_UPSELL_VIEW_DATE = "Shopping Mode Upsell View";
    public static final String PEOPLE_PROPERTY_REMINDERS_UPSELL_VIEWER = "Reminders Premium Viewer";
    public static final String PEOPLE_PROPERTY_REMINDERS_UPSELL_VIEW_DATE = "Reminders Upsell View";
    public static final String PEOPLE_PROPERTY_THEMES_UPSELL_VIEWER = "Themes Upsell Viewer";
    public static final String PEOPLE_PROPERTY_THEMES_UPSELL_VIEW_DATE = "Themes Upsell View";
    public static final String PEOPLE_PROPERTY_MONTH_VIEW_UPSELL_VIEWER = "Month View Upsell Viewer";
    public static final String PEOPLE_PROPERTY_MONTH_VIEW_UPSELL_VIEW_DATE = "Month View Upsell View";
    public static final String PEOPLE_PROPERTY_BIRTHDAY_UPSELL_VIEWER = "Birthdays Upsell viewer";
    public static final String PEOPLE_PROPERTY_BIRTHDAY_UPSELL_VIEW_DATE = "Birthdays Upsell View";
    public static final String PEOPLE_PROPERTY_CALENDAR_CHANGE_UPSELL_VIEWER = "Calendar Change Upsell Viewer";
    public static final String PEOPLE_PROPERTY_CALENDAR_CHANGE_UPSELL_VIEW_DATE = "Calendar Change Upsell View";
    public static final String PEOPLE_PROPERTY_MEALS_UPSELL_VIEWER = "Meals Upsell Viewer";
    public static final String PEOPLE_PROPERTY_MEALS_UPSELL_VIEW_DATE = "Meals Upsell View";
    public static final String PEOPLE_PROPERTY_AD_FREE_UPSELL_VIEWER = "Ad-free upsell Viewer";
    public static final String PEOPLE_PROPERTY_AD_FREE_UPSELL_VIEW_DATE = "Ad-free Upsell View";
    public static final String PEOPLE_PROPERTY_AD_FREE_SUBSCRIBE_BUTTON_DATE = "Ad-free Subscribe Button";
    
    
    /**
     * List property keys and the two values of the Action property for header changes.
     */
    public static final String LIST_PROPERTY_CHANGE_LIST_NAME = "Change List Name";
    public static final String LIST_PROPERTY_CHANGE_LIST_OWNER = "Change List Owner";
    public static final String LIST_PROPERTY_ACTION = "Action";
    public static final String LIST_PROPERTY_ACTION_VALUE_MAKE_HEADER = "Make Header";
    public static final String LIST_PROPERTY_ACTION_VALUE_REMOVE_HEADER = "Remove Header";
    
    public static final String JOURNAL_VIEW = "Journal View";
    public static final String JOURNAL_EVENT_NEW_STORY = "Journal New Story";
    public static final String JOURNAL_EVENT_EDIT_STORY = "Journal Edit Story";

    // view events
    public static final String TODAY_VIEW_SAMPLED = "Today View - 2% Sample";
    /**
     * A "2% Sample" label does not sample by itself; only the sampleRate argument passed to
     * trackEvent does, so these names should be sent with SAMPLE_RATE_LOW for the label to hold.
     */
    public static final String CALENDAR_2X2_VIEW = "Cal 2X2 View";
    public static final String CALENDAR_MONTH_VIEW = "Cal Month View";
    public static final String NAV_VIEW_2_PERCENT = "Nav View - 2% Sample";
    public static final String CALENDAR_WEEK_VIEW_SAMPLED = "Cal Week View - 2% Sample";
    public static final String CALENDAR_EVENT_DAY_POPUP_VIEW = "Cal Month Popup Day";
    public static final String CALENDAR_EVENT_POPUP_VIEW_APPT = "Cal Month Select Appt From Popup";
    
    public static final String CALENDAR_BDAY_VIEW = "Cal Birthdays View";
    
    // click events
    public static final String TODAY_EVENT_CARD_CLICK = "Today Card Click";
    public static final String TODAY_EVENT_CARD_CTA_CLICK = "Today Card CTA Click";
    public static final String TODAY_EVENT_CARD_SHOWN = "Today Card Shown";
    public static final String TODAY_EVENT_CARD_SHOWN_SAMPLED = "Today Card Shown - 2% Sample";
    public static final String TODAY_EVENT_CARD_DISMISS = "Today Card Swipe To Dismiss";
    
    public static final String NAV_EVENT_COBRAND = "Nav Cobrand Click";
    
    public static final String MEALS_EVENT_COZI_PICKS = "Meals Cozi Picks";
    public static final String MEALS_EVENT_RECIPE_BOX = "Meals Recipe Box";
    public static final String MEALS_EVENT_KEEP_SCREEN_ON = "Meals Keep Screen On";
    public static final String MEALS_EVENT_ADD_TO_SHOPPING = "Meals Add To Shopping";
    public static final String MEALS_RECIPE_DETAILS = "Meals Recipe Details";
    
    public static final String NAV_EVENT_MARKETING = "Nav Marketing Click";
    public static final String NAV_EVENT_MARKETING_URL = "URL";
    public static final String NAV_EVENT_MARKETING_NAME = "Name";
    public static final String NAV_EVENT_MARKETING_IN_APP = "In App";
    public static final String NAV_EVENT_SHARE = "Nav Share Click";
    public static final String NAV_EVENT_PREMIUM = "Nav Premium Click";
    public static final String NAV_EVENT_HELP = "Nav Help Click";
    
    public static final String SETTINGS_EVENT_TIME_ZONE_LEARN_MORE = "Time Zone Learn More Click";

    public static final String CALENDAR_EVENT_NATLANG = "Cal Natural Lang Entry";
    public static final String CALENDAR_EVENT_NATLANG_TIPS = "Cal Natural Lang Tips";
    public static final String CALENDAR_EVENT_MINICAL = "Cal Minical";
    public static final String CALENDAR_EVENT_MINICAL_NAV = "Cal Minical Nav";
    public static final String CALENDAR_EVENT_SPEECH = "Cal Speech";
    public static final String CALENDAR_EVENT_CHANGE_NOTIFICATIONS_SEND = "Cal Change Notify Send";
    public static final String CALENDAR_EVENT_SAVE_BIRTHDAY = "Cal Save Birthday";
    
    /**
     * Save and delete carry the 2% label, so they follow the same sampleRate rule as the view
     * events above.
     */
    public static final String CALENDAR_EVENT_SAVE = "Cal Save Appt - 2% Sample";
    public static final String CALENDAR_EVENT_DELETE = "Cal Delete Appt - 2% Sample";
    
    public static final String CALENDAR_EVENT_MONTH_MAIN_WEEKENDS = "Cal Side By Side Weekend";
    public static final String CALENDAR_EVENT_FILTER_ATTENDEE = "Cal Filter Attendee";
    
    public static final String URL_EVENT_OPENAPP = "URL OpenApp";
    public static final String URL_EVENT_OPENAPP_PROPERTY_AREA = "Area";
    
    /**
     * Values of the Area property on URL_EVENT_OPENAPP; the calendar ones further down refine the
     * area by view mode.
     */
    public static final String URL_EVENT_OPENAPP_PROPERTY_AREA_VALUE_CALENDAR = "Calendar";
    public static final String URL_EVENT_OPENAPP_PROPERTY_AREA_VALUE_CONTACTS = "Contacts";
    public static final String URL_EVENT_OPENAPP_PROPERTY_AREA_VALUE_SHOPPING = "Shopping";
    public static final String URL_EVENT_OPENAPP_PROPERTY_AREA_VALUE_TODO = "Todo";
    public static final String URL_EVENT_OPENAPP_PROPERTY_AREA_VALUE_TODAY = "Today";
    public static final String URL_EVENT_OPENAPP_PROPERTY_AREA_VALUE_THEMES = "Themes";
    public static final String URL_EVENT_OPENAPP_PROPERTY_AREA_VALUE_JOURNAL = "Journal";
    public static final String URL_EVENT_OPENAPP_PROPERTY_AREA_VALUE_HOME = "Home";
    public static final String URL_EVENT_OPENAPP_PROPERTY_AREA_VALUE_NONE = "None";
    public static final String URL_EVENT_OPENAPP_PROPERTY_AREA_VALUE_RECIPE_BOX = "Recipe Box";
    public static final String URL_EVENT_OPENAPP_PROPERTY_AREA_VALUE_GOLD = "Gold";
    
    // some calendar areas are based on view mode
    public static final String URL_EVENT_OPENAPP_PROPERTY_AREA_VALUE_CALENDAR_MONTH = "Month";
    public static final String URL_EVENT_OPENAPP_PROPERTY_AREA_VALUE_CALENDAR_WEEK = "Week";
    public static final String URL_EVENT_OPENAPP_PROPERTY_AREA_VALUE_CALENDAR_BIRTHDAYS = "Birthdays";
    
    public static final String LIST_EVENT_DELETE_CHECKED = "Deleted Checked Items - 2% Sample";
    public static final String LIST_SHOPPING_MODE_LATER = "Shopping Mode Later";
    
    // Calendar properties
    public static final String CALENDAR_PROPERTY_NEW_APPT = "New Appointment";
    /**
     * Calendar property keys describing a saved appointment or birthday.
     */
    public static final String CALENDAR_PROPERTY_NEW_BDAY = "New Birthday";

    public static final String CALENDAR_PROPERTY_RECURRING = "Has Recurring";
    public static final String CALENDAR_PROPERTY_REMINDERS = "Reminders";
    public static final String CALENDAR_PROPERTY_LOCATION = "Has Location";
    public static final String CALENDAR_PROPERTY_NOTES = "Has Notes";
    public static final String CALENDAR_PROPERTY_REMINDERS_CHANGED = "Reminders Changed";
    public static final String CALENDAR_PROPERTY_HAS_YEAR = "Has Year";
    
    /**
     * Property keys for the change-notification send event.
     */
    public static final String CALENDAR_EVENT_CHANGE_NOTIFICATIONS_SEND_PROPERTY_NEW_APPOINTMENT = "New appointment";
    public static final String CALENDAR_EVENT_CHANGE_NOTIFICATIONS_SEND_PROPERTY_DELETE_APPOINTMENT = "Delete appointment";
    public static final String CALENDAR_EVENT_CHANGE_NOTIFICATIONS_SEND_PROPERTY_SENT_TO = "Sent To";
    
    // cal views
    public static final String CALENDAR_CONTEXT_WEEK_VIEW = "Week View";
    /**
     * Calendar context labels that callers pass as creationContext, which sends them with the
     * "from " prefix.
     */
    public static final String CALENDAR_CONTEXT_MONTH_VIEW = "Month View";
    public static final String CALENDAR_CONTEXT_NOTIFICATION = "Notification";
    public static final String CALENDAR_CONTEXT_NATURAL_LANGUAGE = "Natural Language";
    public static final String CALENDAR_CONTEXT_EDIT_APPOINTMENT = "Edit Appointment";
    public static final String CALENDAR_CONTEXT_VIEW_APPOINTMENT = "View Appointment";
    public static final String CALENDAR_CONTEXT_QUICK_ACTION = "Quick Action";
    public static final String CALENDAR_CONTEXT_2X2_VIEW = "2x2 View";
    public static final String CALENDAR_CONTEXT_DAY_HEADER = "Day Header";
    public static final String CALENDAR_CONTEXT_BIRTHDAYS_VIEW = "Birthdays";
    public static final String CALENDAR_CONTEXT_MENU = "Menu";
    
    // list events
    public static final String LIST_CONTEXT_LIST_VIEW = "List View";
    /**
     * List context labels; LIST_CONTEXT_LIST_VIEW and CONTACTS_CONTEXT_LIST_VIEW hold the same
     * text, so the two areas report the same value.
     */
    public static final String LIST_CONTEXT_NO_LIST_EXPERIENCE = "No List Experience";
    public static final String LIST_CONTEXT_SUB_NAV = "Sub Nav";
    public static final String LIST_CONTEXT_ORGANIZE_MENU = "Organize Menu";
    public static final String LIST_CONTEXT_CLEAN_UP_VIEW = "Clean Up View";
    
    // contacts events
    public static final String CONTACTS_CONTEXT_CONTACT_CARD = "Contact Card";
    public static final String CONTACTS_CONTEXT_LINKED_CONTACT = "Linked Contact";
    public static final String CONTACTS_CONTEXT_LIST_VIEW = "List View";
    public static final String CONTACTS_CONTEXT_QUICK_ACTION = "Quick Action";
    
    // Meals events
    public static final String MEALS_CONTEXT_PLANNED_MEAL = "Planned Meal";
    public static final String MEALS_CONTEXT_COZI_PICKS = "Cozi Picks";
    public static final String MEALS_CONTEXT_RECIPE_BOX = "Recipe Box";
    public static final String MEALS_PROPERTY_UPSELL_IMAGE = "Upsell Image";
    
    /**
     * TODAY_PROPERTY_ACTION has the same text as LIST_PROPERTY_ACTION, so both areas send their
     * action under one key.
     */
    public static final String TODAY_PROPERTY_ACTION = "Action";
    public static final String TODAY_PROPERTY_ACTION_TO_JOURNAL = "to Journal";
    public static final String TODAY_PROPERTY_ACTION_BROWSER = "to Browser";
    public static final String TODAY_PROPERTY_ACTION_TO_CALENDAR = "to Calendar";
    public static final String TODAY_PROPERTY_ACTION_ADD_APPT = "Add Appt";
    public static final String TODAY_PROPERTY_ACTION_ADD_SHOPPING_ITEM = "Add Shopping Item";
    public static final String TODAY_PROPERTY_ACTION_ADD_TODO_ITEM = "Add To Do Item";
    public static final String TODAY_PROPERTY_ACTION_TO_BIRTHDAYS = "to Birthdays";
    public static final String TODAY_PROPERTY_ACTION_TO_TODO = "to To Do";
    public static final String TODAY_PROPERTY_ACTION_TO_SHOPPING = "to Shopping";
    public static final String TODAY_PROPERTY_ACTION_TO_MONTH_VIEW_UPSELL = "to Month View Upsell";
    public static final String TODAY_PROPERTY_ACTION_TO_GOLD_UPSELL = "to Gold Upsell";
    public static final String TODAY_PROPERTY_ACTION_TO_SETTINGS = "to Settings";
    public static final String TODAY_PROPERTY_ACTION_TO_THEMES = "to Themes";
    
    public static final String TODAY_PROPERTY_ACTION_EXPAND_JOURNAL_STORY = "Expand Journal Story";
    
    /**
     * Today card property keys; the card slot values follow below.
     */
    public static final String TODAY_PROPERTY_CARD_TITLE = "Card Title";
    public static final String TODAY_PROPERTY_CARD_LOCATION = "Card Location";
    public static final String TODAY_PROPERTY_TOTAL_CARDS = "Total Num Cards";
    public static final String TODAY_PROPERTY_NUM_ITEMS = "Num Items";
    
    /**
     * Values of the Card Slot property, one per kind of Today card.
     */
    public static final String TODAY_PROPERTY_CARD_SLOT = "Card Slot";
    public static final String TODAY_PROPERTY_CARD_SLOT_CALENDAR_IUE = "Cal IUE";
    public static final String TODAY_PROPERTY_CARD_SLOT_SHOPPING_IUE = "Shopping IUE";
    public static final String TODAY_PROPERTY_CARD_SLOT_TODO_IUE = "To Do IUE";
    public static final String TODAY_PROPERTY_CARD_SLOT_GET_STARTED_IUE = "Get Started IUE";
    public static final String TODAY_PROPERTY_CARD_SLOT_WELCOME_IUE = "Welcome IUE";
    public static final String TODAY_PROPERTY_CARD_SLOT_HAPPY_BDAY = "Happy Bday";
    public static final String TODAY_PROPERTY_CARD_SLOT_BDAYS_THIS_WEEK = "Bdays This Week";
    public static final String TODAY_PROPERTY_CARD_SLOT_JOURNAL = "Journal";
    public static final String TODAY_PROPERTY_CARD_SLOT_BDAYS_MONTH = "Bdays Month";
    public static final String TODAY_PROPERTY_CARD_SLOT_CALENDAR = "Calendar";
    public static final String TODAY_PROPERTY_CARD_SLOT_SHOPPING = "Shopping";
    public static final String TODAY_PROPERTY_CARD_SLOT_TODO = "To Do";
    public static final String TODAY_PROPERTY_CARD_SLOT_GOLD_UPSELL = "Gold Upsell";
    public static final String TODAY_PROPERTY_CARD_SLOT_SPONSORED_CONTENT = "Sponsored Content";
    public static final String TODAY_PROPERTY_CARD_SLOT_UNSPONSORED_CONTENT = "Unsponsored Content";
    public static final String TODAY_PROPERTY_CARD_SLOT_SWIPE_TO_DISMISS = "Swipe To Dismiss";
    
    /**
     * Both first-run keys hold the same text, so sign-up and intro events report it under one
     * property name.
     */
    public static final String SIGN_UP_SHOWN_PROPERTY_FIRST_RUN = "First Run";
    public static final String INTRO_SHOWN_PROPERTY_FIRST_RUN = "First Run";

    /**
     * Key that trackEventWithCreationContext and trackEventWithOrientationAndContext fill with a
     * "from ..." value.
     */
    public static final String PROPERTY_CREATION_CONTEXT = "Context";
    public static final String PROPERTY_PAYMENT_PROVIDER = "Payment Provider";
    
    /**
     * Campaign and referrer property keys, plus general keys such as Error, Orientation and Trial
     * Days.
     */
    public static final String PROPERTY_SOURCE = "Source";
    public static final String PROPERTY_CAMPAIGN = "Campaign";
    public static final String PROPERTY_MEDIUM = "Medium";
    public static final String PROPERTY_TERM = "Term";
    public static final String PROPERTY_CONTENT = "Content";
    public static final String PROPERTY_REFERRER = "Referrer";
    public static final String PROPERTY_ERROR = "Error";
    public static final String PROPERTY_ORIENTATION = "Orientation";
    public static final String PROPERTY_ALIAS = "alias";
    public static final String PROPERTY_TRIAL_DAYS = "Trial Days";
    public static final String PROPERTY_PREMIUM_PRODUCT = "Premium Product";
    
    /**
     * Property keys on the settings saved event.
     */
    public static final String SETTINGS_SAVED_PROPERTY_MEMBERS_ADDED = "Members Added";
    public static final String SETTINGS_SAVED_PROPERTY_POSTAL_CODE = "Change Postal Code";
    public static final String SETTINGS_SAVED_PROPERTY_TIME_ZONE = "Change Time Zone";
    
    /**
     * Values picked by trackEventWithOrientationAndContext from the display rotation.
     */
    public static final String ORIENTATION_VALUE_PORTRAIT = "Portrait";
    public static final String ORIENTATION_VALUE_LANDSCAPE = "Landscape";
    
    /**
     * Values for the ODN enabled property when settings are saved.
     */
    public static final String DEVICE_NOTIFICATIONS_VALUE_NO_CHANGE = "No Change";
    public static final String DEVICE_NOTIFICATIONS_VALUE_ON = "On";
    public static final String DEVICE_NOTIFICATIONS_VALUE_OFF = "Off";
    
    public static final String PREMIUM_PROPERTY_TIP_NUMBER = "Tip Number";
    
    // list of creation contexts
    public static final String CREATION_CONTEXT_COZI_TODAY = "Cozi Today";
    /**
     * Creation contexts are sent with the prefix from makeCreationContext, so
     * CREATION_CONTEXT_AREA_NAV arrives as "from Nav".
     */
    public static final String CREATION_CONTEXT_AREA_NAV = "Nav";
    public static final String CREATION_CONTEXT_STRIP_AD = "Strip Ad";
    public static final String CREATION_CONTEXT_DEFAULT_AD = "Default Ad";
    public static final String CREATION_CONTEXT_BANNER_AD = "Banner Ad";
    public static final String CREATION_CONTEXT_APPLICATION_START = "App Start";
    public static final String CREATION_CONTEXT_ADD_TO_COZI = "Add to Cozi";
    public static final String CREATION_CONTEXT_WIDGET = "Widget";
    public static final String CREATION_CONTEXT_ADD_BUTTON = "Add Button";
    public static final String CREATION_CONTEXT_FAMILY_PHOTO = "Family Photo";
    public static final String CREATION_CONTEXT_DISPATCHER = "Dispatcher";
    public static final String CREATION_CONTEXT_SIGN_UP = "Sign Up";
    public static final String CREATION_CONTEXT_SETTINGS = "Settings";
    public static final String CREATION_CONTEXT_OPENAPP_URL = "OpenApp URL";
    
    // theme events
    public static final String THEMES_PROPERTY_THEME = "Theme";
    /**
     * Theme event names and the key carrying the chosen theme.
     */
    public static final String THEMES_EVENT_VIEW = "Themes View";
    public static final String THEMES_EVENT_SELECT_CLICK = "Theme Select Click";
    
    /**
     * Premium contexts naming where an upsell or subscribe button was reached.
     */
    public static final String PREMIUM_CONTEXT_CONTACTS = "Contacts";
    public static final String PREMIUM_CONTEXT_CONTACTS_IMPORT = "Import";
    public static final String PREMIUM_CONTEXT_SHOPPING_MODE_BUTTON = "Shopping Mode Button";
    public static final String PREMIUM_CONTEXT_SHOPPING_MODE_DIALOG_2 = "Shopping Mode Trial Dialog 2";
    public static final String PREMIUM_CONTEXT_SHOPPING_MODE_DIALOG_3 = "Shopping Mode Trial Dialog 3";
    public static final String PREMIUM_CONTEXT_MULTIPLE_REMINDERS = "Multiple Reminders";
    public static final String PREMIUM_CONTEXT_MONTH_VIEW = "Month View";
    public static final String PREMIUM_CONTEXT_RECIPE_BOX = "Recipe Box";
    public static final String PREMIUM_CONTEXT_THEMES = "Themes";
    public static final String PREMIUM_CONTEXT_CLOSE_AD = "Close Ad";
    public static final String PREMIUM_CONTEXT_CALENDAR_NOTIFY = "Cal Change Notification";
    
    /**
     * Premium subscribe flow and upsell event names.
     */
    public static final String PREMIUM_EVENT_SUBSCRIBE_BUTTON = "Premium Subscribe Button";
    public static final String PREMIUM_EVENT_NOT_NOW_BUTTON = "Premium Subscribe Not Now Button";
    public static final String PREMIUM_EVENT_FAILURE_NOTIF = "Premium Subscribe Failure Notification";
    public static final String PREMIUM_EVENT_SUCCESS_NOTIF = "Premium Subscribe Success Notification";
    public static final String PREMIUM_EVENT_TOS_ACCEPT = "Premium Subscribe TOS Accept Button";
    public static final String PREMIUM_EVENT_TOS_DECLINE = "Premium Subscribe TOS Decline Button";
    public static final String PREMIUM_EVENT_MULTIPLE_REMINDERS_UPSELL_VIEW = "Premium Reminders Upsell view";
    public static final String PREMIUM_EVENT_SHOPPING_MODE_UPSELL = "Premium Shopping Mode Upsell View";
    public static final String PREMIUM_EVENT_RECIPE_BOX_UPSELL = "Premium Recipe Box Upsell View";
    public static final String PREMIUM_EVENT_RECIPE_BOX_UPSELL_CLOSE = "Premium Recipe Box Upsell Close";
    public static final String PREMIUM_EVENT_RECIPE_BOX_WEB_UPSELL = "Premium Recipe Box Web Upsell";
    public static final String PREMIUM_EVENT_MONTH_VIEW_UPSELL_CLOSE = "Premium Monthview Upsell Close";
    public static final String PREMIUM_EVENT_MONTH_VIEW_WEB_UPSELL = "Premium Monthview Web Upsell";
    public static final String PREMIUM_EVENT_CONTACTS_UPSELL = "Premium Contacts Upsell View";
    public static final String PREMIUM_EVENT_CONTACTS_INTERSTITIAL_UPSELL = "Premium Contacts Upsell Interstitial";
    public static final String PREMIUM_EVENT_THEMES_WEB_UPSELL = "Themes Web Upsell";
    public static final String PREMIUM_EVENT_MONTH_VIEW_TIP = "Premium Month View Tip";
    public static final String PREMIUM_EVENT_MONTH_VIEW_TIP_UPSELL = "Premium Monthview Upsell View";
    public static final String PREMIUM_EVENT_FREE_MONTH_VIEW_TIP = "Free Month View Tip";
    public static final String PREMIUM_EVENT_BIRTHDAYS_TIP = "Premium Birthdays Tip";
    public static final String PREMIUM_EVENT_BIRTHDAYS_TIP_UPSELL = "Premium Birthdays Upsell View";
    public static final String PREMIUM_EVENT_FREE_BIRTHDAYS_TIP = "Free Birthdays Tip";
    public static final String PREMIUM_EVENT_CALENDAR_NOTIFY_UPSELL = "Premium Cal Change Notify Upsell";
    public static final String PREMIUM_EVENT_AD_FREE_UPSELL = "Premium Ad-Free Upsell View";    

    /**
     * Shared Mixpanel instance, created lazily by getMixpanelApi and dropped by
     * clearAccountInformation; the methods that test it for null skip their Mixpanel work rather
     * than create it.
     */
    private static MixpanelAPI sMPMetrics;
    /**
     * Token read once from a string resource and then reused for every later getInstance call.
     */
    private static String MP_METRICS_API_TOKEN = null;
    private static final String LOG_TAG = "AnalyticsUtils";
    
    // sample rates (randomly choose yes or no for each instance when sampling)
    public static int SAMPLE_RATE_LOW = 50; // 2 percent
    /**
     * trackEvent draws Random.nextInt(sampleRate) and sends only on 0, so 50 lets about one call
     * in 50 through (2%) and 1 lets every call through; a rate below 1 makes nextInt throw
     * IllegalArgumentException. Both fields are public and not final, so reassigning one changes
     * sampling for every caller.
     */
    public static int SAMPLE_RATE_ALL = 1;  // 100 percent
    
    /**
     * Prefix put in front of every creation context, so the stored value reads "from Widget" and
     * so on.
     */
    private static final String CREATION_CONTEXT_PREFIX = "from ";
    
    public static final String CREATE_ALIAS = "$create_alias";
    
    /**
     * Last ID given to setUniqueId, lowercased; setAnalyticsProperties sends it as mp_name_tag and
     * clearAccountInformation resets it.
     */
    private static String sMPName = null;

    /**
     * Mixpanel API Accessor; property can be named using this interface
     */
    private static MixpanelAPI.People sMPPeople = null;
    
    /** 
     * Google Analytics API Accessor; property dimension via tracker.setCustomVar
     */
    private static String GOOGLE_ANALYTICS_UA_ACCOUNT = null;
    /**
     * Google Analytics custom variables written before each page view, each in its own slot with
     * index 1 to 4; SKU uses scope 2 and the other three scope 1, and two variables given one
     * index would overwrite each other.
     */
    private static final String CUSTOM_VAR_NAME_SKU = "SKU";
    private static final int CUSTOM_VAR_SCOPE_SKU = 2;
    private static final int CUSTOM_VAR_INDEX_SKU = 1;
    private static final String CUSTOM_VAR_NAME_MAN = "MAN";
    private static final int CUSTOM_VAR_SCOPE_MAN = 1;
    private static final int CUSTOM_VAR_INDEX_MAN = 2;
    private static final String CUSTOM_VAR_NAME_BUILD = "BLD";
    private static final int CUSTOM_VAR_SCOPE_BUILD = 1;
    private static final int CUSTOM_VAR_INDEX_BUILD = 3;
    private static final String CUSTOM_VAR_NAME_DEVICE = "DEV";
    private static final int CUSTOM_VAR_SCOPE_DEVICE = 1;
    private static final int CUSTOM_VAR_INDEX_DEVICE = 4;
    
    /**
     * Example: getListViewToken("Shopping") returns "Shopping Main"; a null name prints as the
     * text "null" through String.format.
     */
    public static String getListViewToken(String listAreaName) {
        return String.format(LIST_VIEW, listAreaName);
    }
    
    /**
     * Example: getListNew("To Do") returns "To Do New List".
     */
    public static String getListNew(String listAreaName) {
        return String.format(LIST_EVENT_NEW_LIST, listAreaName);
    }
    
    /**
     * Example: getListOrganizeLists("Shopping") returns "Shopping Organize Lists".
     */
    public static String getListOrganizeLists(String listAreaName) {
        return String.format(LIST_ORGANIZE_LISTS_VIEW, listAreaName);
    }
    
    /**
     * Sets up both analytics backends and returns the started Google tracker; this has to run
     * before events are tracked, because trackEvent only sends to Mixpanel once sMPMetrics exists.
     */
    public static GoogleAnalyticsTracker startTracker(Context context) {
        // google analytics
        if (GOOGLE_ANALYTICS_UA_ACCOUNT == null) {
            // The account code is cached on the first call, so later calls reuse it whatever
            // context they pass.
            GOOGLE_ANALYTICS_UA_ACCOUNT = context.getString(R.string.analytics_ua_code);
        }
        // mixpanel analytics
        if (MP_METRICS_API_TOKEN == null) {
            MP_METRICS_API_TOKEN = context.getString(R.string.mixpanel_api_token);
        }
        
        // The tracker is a library singleton; trackPage fetches the same instance through
        // getInstance rather than taking this return value.
        GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
        tracker.start(GOOGLE_ANALYTICS_UA_ACCOUNT, context);
        
        // get Mixpanel API and set analytics properties
        getMixpanelApi(context);
        // Must come after getMixpanelApi: setAnalyticsProperties and the setUniqueId it calls do
        // nothing while sMPMetrics is null, so reversing them would leave Mixpanel without super
        // properties or an identity.
        AnalyticsUtils.setAnalyticsProperties(context);

        return tracker;
    }
    
    /**
     * Returns the shared Mixpanel instance, loading the token and creating the instance on first
     * use; later calls return the cached instance even with another context.
     */
    private static MixpanelAPI getMixpanelApi(Context context) {
        if (MP_METRICS_API_TOKEN == null) {
            MP_METRICS_API_TOKEN = context.getString(R.string.mixpanel_api_token);            
        }
        
        if (sMPMetrics == null) {
            sMPMetrics = MixpanelAPI.getInstance(context, MP_METRICS_API_TOKEN);
        }
        return sMPMetrics;
    }
    
    /**
     * Builds and caches the people accessor, identified by the lowercased household ID and seeded
     * with the household's profile fields. With no household it returns null and caches nothing,
     * so each later call tries again; callers skip the update on null.
     */
    private static MixpanelAPI.People getMixpanelPeople(Context context) {
        if (sMPPeople == null) {
            Household hh = HouseholdProvider.getInstance(context).getHousehold();
            
            if (hh != null) {
                // Obtaining the people accessor also creates the Mixpanel instance if startTracker
                // has not run yet.
                sMPPeople = getMixpanelApi(context).getPeople();
                // distinct ID is the household ID
                sMPPeople.identify(hh.getId() == null ? null : hh.getId().toLowerCase(Locale.US));
    
                // set email, first name and house hold member count                
                List<HouseholdMember> adults = hh.getAdults();
                // The first adult supplies the profile's email and first name; with no adults,
                // neither these nor the household size are set.
                if (adults != null && adults.size() > 0) {
                    HouseholdMember adult1 = adults.get(0);
                    sMPPeople.set("$email",adult1.getEmail());
                    sMPPeople.set("$first_name",adult1.getName());
                    sMPPeople.set(PEOPLE_PROPERTY_HOUSEHOLD_SIZE, hh.getHouseholdMemberCount());
                    
                    // A second adult is stored under its own keys; adults after the second are not
                    // recorded.
                    if (adults.size() > 1) {
                        HouseholdMember adult2 = adults.get(1);
                        sMPPeople.set(PEOPLE_PROPERTY_ADULT_2_EMAIL, adult2.getEmail());
                        sMPPeople.set(PEOPLE_PROPERTY_ADULT_2_NAME, adult2.getName());
                    } 
                }
                
                // Name, cobrand and creation date are set whether or not the household has adults.
                sMPPeople.set("$name", hh.getHouseholdName());  
                sMPPeople.set(PEOPLE_PROPERTY_COBRAND, hh.getAccountCobrand(context));
                Date creationDate = hh.getCreationDate();
                if (creationDate != null) {
                    // Dates go through DateFormats.yearMonthTimeWithTUTCToString, the same
                    // formatting trackPeopleProperty uses for Date values.
                    sMPPeople.set("$created", DateFormats.yearMonthTimeWithTUTCToString(creationDate));
                }
            }
        }
        
        // Once built, this accessor keeps the first household's identity until
        // clearAccountInformation nulls it, even if the household changes.
        return sMPPeople;
    }
    
    /**
     * Records which adult is viewing by matching the device-notification member ID against the
     * household's adults in list order; the value is "adult1", "adult2" and so on, or "unknown"
     * when no ID is stored or none matches.
     */
    public static void trackPeoplePropertyViewer(Context context, String property) {
        // check hh member ID, if matching hh member, set property
        String viewer = "unknown";
        String hhMemberTag = PreferencesUtils.getString(context, PreferencesUtils.CoziPreference.DEVICE_NOTIFICATIONS_MEMBER_ID, null);
        if (hhMemberTag != null) {
            // Only reached when a member ID is stored; the household and its adult list are used
            // here without a null check.
            Household hh = HouseholdProvider.getInstance(context).getHousehold();
            List<HouseholdMember> adults = hh.getAdults();
            for (int ii = 0; ii < adults.size(); ii++) {
                // Positions are reported from 1, so index 0 gives "adult1" and index 2 gives
                // "adult3".
                int ii1 = ii + 1;
                if (hhMemberTag.equals(adults.get(ii).getId())) {
                    viewer = "adult" + ii1;
                    break;
                }
            }
        }
        
        trackPeopleProperty(context, property, viewer);
    }

    /**
     * Formats the date as a string and stores it; a null date sets nothing at all.
     */
    public static void trackPeopleProperty(Context context, String property, Date date) {
        if (date != null) {
            AnalyticsUtils.trackPeopleProperty(context, property, DateFormats.yearMonthTimeWithTUTCToString(date));
        }
    }
    
    /**
     * Sets one people property, or does nothing when getMixpanelPeople returns null because no
     * household is loaded.
     */
    public static void trackPeopleProperty(Context context, String property, String value) {
        MixpanelAPI.People people = getMixpanelPeople(context);
        if (people != null) {
            people.set(property, value);
        }
    }
    
    /**
     * Adds 1 to a numeric people property; like the setters it is skipped when no household is
     * loaded.
     */
    public static void incrementPeopleProperty(Context context, String property) {
        MixpanelAPI.People people = getMixpanelPeople(context);
        if (people != null) {
            people.increment(property, 1.0);
        }
    }
    
    /**
     * Stamps activity for an area: for "Meals" it sets "Last Activity" and "Meals Last Activity"
     * to now and adds one to "Meals Views".
     */
    public static void trackPeoplePropertyActivity(Context context, String eventArea) {
        Date today = new Date();
        trackPeopleProperty(context, PEOPLE_PROPERTY_LAST_ACTIVITY_DATE, today);
        trackPeopleProperty(context, eventArea + PEOPLE_PROPERTY_LAST_ACTIVITY_DATE_SUFFIX, today);
        incrementPeopleProperty(context, eventArea + PEOPLE_PROPERTY_VIEWS_SUFFIX);
    }
    
    /**
     * Returns Mixpanel's current distinct ID, creating the instance first if no other call has
     * done so.
     */
    public static String getUniqueID(Context context) {
        MixpanelAPI mp = getMixpanelApi(context);
        return mp.getDistinctId();
    }

    /**
     * Identifies the Mixpanel instance, lowercasing with Locale.US to match the lowercased ID used
     * for people; while sMPMetrics is null the call does nothing and sMPName keeps its old value.
     */
    public static void setUniqueId(String id) {
        if (sMPMetrics != null) {
            if (id != null) {
                id = id.toLowerCase(Locale.US);
            }
            sMPName = id;
            sMPMetrics.identify(id);
        }
    }
    
    /**
     * Device label from the is_tablet string resource; trackPage instead derives its label from
     * the activity, so the two can disagree.
     */
    private static String getDeviceType(Context context) {
        boolean isTablet = Boolean.parseBoolean(context.getString(R.string.is_tablet));
        return isTablet ? "Android Tablet" : "Android Phone";
    }
    
    /**
     * Network operator name from the TelephonyManager, or "None" when that name is null or empty.
     */
    public static String getCarrierName(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String opName = tm.getNetworkOperatorName(); 
        if (StringUtils.isNullOrEmpty(opName)) {
            opName = "None";
        }
        
        return opName;
        
    }
    /**
     * Order matters: flush queued events first, then clear super properties and identify with a
     * random UUID while the instance is still held, and only then drop the static references. It
     * expects sMPMetrics to be set, since it calls clearSuperProperties on it directly.
     */
    public static void clearAccountInformation() {
        AnalyticsUtils.stopTracker();
        sMPMetrics.clearSuperProperties();
        // setUniqueId also sets sMPName to the random ID, which is why sMPName is nulled again
        // after it.
        AnalyticsUtils.setUniqueId(UUID.randomUUID().toString());
        sMPMetrics = null;
        sMPName = null;
        // With sMPPeople null, the next people call rebuilds it from whatever household is then
        // loaded.
        sMPPeople = null;
    }

    /**
     * Rebuilds the Mixpanel super properties from the household, gold subscription and device, and
     * identifies by household ID. With no household, only the product and device keys are sent.
     */
    public static void setAnalyticsProperties(Context context) { 
        JSONObject properties = new JSONObject();
        Household hh = HouseholdProvider.getInstance(context).getHousehold();
        // setUniqueId runs before the properties are built so that sMPName is already the new
        // household ID when mp_name_tag is read below.
        if (hh != null) {
            // distinct ID is the household ID
            AnalyticsUtils.setUniqueId(hh.getId());
            try {
                properties.put("Account ID", hh.getId());
                properties.put("Family Size", hh.getMembers(false).size());
                // True when either premium flag is set on the household.
                properties.put("Premium", hh.isCoziGold() || hh.isMlfoPlus());
                properties.put("Account Cobrand", hh.getCobrand(context));
            } catch (JSONException e) {
                // shouldn't happen
            }
        }

        // Add premium product
        String product = "not loaded";
        // Product resolution: the gold subscription's product if one is loaded; otherwise "none"
        // when a household is known and neither premium flag is set; otherwise "not loaded", which
        // covers both no household and a premium household whose subscription is not yet loaded.
        Subscription goldSub = SubscriptionProvider.getInstance(context).getGoldSubscription();
        if (goldSub != null) {
            product = goldSub.getProduct();
        } else if (hh != null && !hh.isCoziGold() && !hh.isMlfoPlus()) {
            product = "none";
        }
        
        try {
            properties.put("Premium Product", product);
            properties.put("SKU", ConfigProvider.getAnalyticsSku(context));
            // Sent as text; it reads "-1" when the package lookup in getBuildNumber failed.
            properties.put("Build", String.valueOf(getBuildNumber(context)));
            properties.put("Device", getDeviceType(context));
            properties.put("carrier", getCarrierName(context));
            properties.put("model", Build.MODEL);
            properties.put("version", Build.VERSION.RELEASE);
            properties.put("Platform", "Android");
            // mp_name_tag is only added once setUniqueId has stored an ID on a live instance.
            if (sMPName != null) {
                properties.put("mp_name_tag", sMPName);
            }
        } catch (JSONException e) {
            // shouldn't happen
        }
        
        // Clearing before registering removes keys from an earlier household, such as Account ID,
        // that this call might not set again.
        if (sMPMetrics != null) {
            sMPMetrics.clearSuperProperties();
            sMPMetrics.registerSuperProperties(properties);
        }
    }
    
    /**
     * Pushes queued Mixpanel events; Google page views are dispatched as they are tracked, so
     * there is nothing to flush for them here.
     */
    public static void stopTracker() {
        if (sMPMetrics != null) {
            sMPMetrics.flush();
        }
    }
    
    /**
     * Manufacturer lowercased with Locale.US, or null when Build.MANUFACTURER is null.
     */
    private static String getManufacturerLowerCase() {
        String man = Build.MANUFACTURER;
        if (man != null) {
            man = man.toLowerCase(Locale.US);
        }
        
        return man;
    }
    
    /**
     * Writes the four custom variables and records one Google page view, dispatching at once; a
     * null tracker sends nothing.
     */
    private static void trackPage( Context context, GoogleAnalyticsTracker tracker, String pageUri) {
        String deviceType = "Android Phone or Tablet";
        // Only a CoziBaseActivity can report its screen size; any other context, such as a
        // service, is reported as "Android Phone or Tablet".
        if (context instanceof CoziBaseActivity) {
            deviceType = "Android Phone";
            if (((CoziBaseActivity)context).isLargeScreenDevice()) {
                deviceType = "Android Tablet";
            }
        }
        
        if (tracker != null) {
            // SKU and build number are looked up on every page view; getBuildNumber caches after
            // its first success.
            tracker.setCustomVar(CUSTOM_VAR_INDEX_SKU, CUSTOM_VAR_NAME_SKU, ConfigProvider.getAnalyticsSku(context), CUSTOM_VAR_SCOPE_SKU);
            tracker.setCustomVar(CUSTOM_VAR_INDEX_MAN, CUSTOM_VAR_NAME_MAN, getManufacturerLowerCase(), CUSTOM_VAR_SCOPE_MAN);
            tracker.setCustomVar(CUSTOM_VAR_INDEX_BUILD, CUSTOM_VAR_NAME_BUILD, String.valueOf(getBuildNumber(context)), CUSTOM_VAR_SCOPE_BUILD);
            tracker.setCustomVar(CUSTOM_VAR_INDEX_DEVICE, CUSTOM_VAR_NAME_DEVICE, deviceType, CUSTOM_VAR_SCOPE_DEVICE);
            tracker.trackPageView(pageUri);
            // Dispatching after each view sends it immediately instead of waiting for a batch.
            tracker.dispatch();
        }
    }
    
    /**
     * Sends every time, with no people activity update.
     */
    public static void trackEvent(Context context, String eventName, String[] propertyNames, String[] propertyValues) {
        trackEvent(context, eventName, propertyNames, propertyValues, SAMPLE_RATE_ALL, null);
    }

    /**
     * Central tracking path: logs, then on a sampling hit sends the Mixpanel event and the
     * matching Google page view; the people activity update for areaForPeople runs after the draw
     * whatever its result.
     */
    public static void trackEvent(Context context, String eventName, String[] propertyNames, String[] propertyValues, int sampleRate, String areaForPeople) {
        
        // Logging happens before the draw, so every call is logged, including those the sample
        // drops.
        LogUtils.logActivity(context, LOG_TAG, eventName + " (props: " + Arrays.toString(propertyNames) + " values: " + Arrays.toString(propertyValues) + ")");
        
        // A new Random is made on each call; every draw is independent of earlier calls.
        Random generator = new Random();
        
        // track this instance with a probability of 1 / sampleRate
        int randomNum = generator.nextInt(sampleRate);
        // nextInt returns 0 to sampleRate - 1, so a hit has chance 1/sampleRate; with rate 1 it is
        // always 0.
        if (randomNum == 0) {
            // mixpanel track events
            JSONObject properties = new JSONObject();
            // If either array is null the event is sent with no properties.
            if (propertyNames != null && propertyValues != null) {
                try {
                    // Names and values pair by index up to the shorter array: names {Context,
                    // Orientation} with values {"from Nav"} send only Context. A repeated name
                    // keeps its last value, since put replaces the earlier one.
                    int count = Math.min(propertyNames.length, propertyValues.length); 
                    for (int ii = 0; ii < count; ii++) {
                        properties.put(propertyNames[ii], propertyValues[ii]);
                    }
                } catch (JSONException e) {
                    // shouldn't happen
                }
            }
    
            // Without startTracker or after clearAccountInformation the Mixpanel send is skipped,
            // but the Google page view below is still tracked.
            if (sMPMetrics != null) {
                sMPMetrics.track(eventName, properties);
            }
            
            // google analytics page view
            String pageUri = "/" + eventName.replaceAll(" ", "_");
            GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
            trackPage(context, tracker, pageUri);
        }
        
        // Runs outside the sampling check, so the per-area people counters see every call, not
        // only sampled ones.
        if (areaForPeople != null) {
            trackPeoplePropertyActivity(context, areaForPeople);
        }
    }
    
    /**
     * Unsampled event with no properties.
     */
    public static void trackEvent(Context context, String eventName) {
        trackEvent(context, eventName, SAMPLE_RATE_ALL);
    }
    
    /**
     * Event with no properties at the given rate and no people update.
     */
    public static void trackEvent(Context context, String eventName, int sampleRate) {
        trackEvent(context, eventName, null, null, sampleRate, null);
    }

    /**
     * Convenience method for making a creation context
     * @param context one of the CREATION_CONTEXT_* strings in AnalyticsUtils
     * @return the constructed creation context string
     */
    public static String makeCreationContext(String context) {
        // Example: "Widget" becomes "from Widget"; a null context gives "from null" through string
        // concatenation.
        return CREATION_CONTEXT_PREFIX + context;
    }

    /**
     * Convenience method for making a premium subscribe button date person property
     * @param context the context the subscribe button was pressed in
     * @return the constructed property name
     */
    public static String makeSubscribeButtonDateProperty(String context) {
        // Example: "Themes" becomes "Themes Subscribe Button".
        return context + AnalyticsUtils.PEOPLE_PROPERTY_BUTTON_DATE_SUFFIX;
    }
    
    /**
     * Adds the Context property only when a creation context is given; null or empty sends the
     * event without it instead of a bare "from ".
     */
    public static void trackEventWithCreationContext(Context context, String eventName, String creationContext, int sampleRate, String areaForPeople) {
        if (StringUtils.isNullOrEmpty(creationContext)) {
            trackEvent(context, eventName, null, null, sampleRate, areaForPeople);
        } else {
            trackEvent(context, eventName, new String[]{AnalyticsUtils.PROPERTY_CREATION_CONTEXT}, 
                       new String[]{makeCreationContext(creationContext)}, sampleRate, areaForPeople);
        }
    }
    
    /**
     * Same as the overload above, sending every call.
     */
    public static void trackEventWithCreationContext(Context context, String eventName, String creationContext, String areaForPeople) {
        trackEventWithCreationContext(context, eventName, creationContext, AnalyticsUtils.SAMPLE_RATE_ALL, areaForPeople);
    }
    
    /**
     * Sends the creation context and the display orientation as the two properties; there is no
     * empty check here, so a null creationContext is sent as "from null".
     */
    public static void trackEventWithOrientationAndContext(Context context, String eventName, String creationContext, int sampleRate, String areaForPeople) {
        // add press context and orientation
        int orientation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getOrientation();
        
        // The orientation value is the default display's rotation read just above, not the
        // configuration orientation.
        String[] propertyNames = new String[] {AnalyticsUtils.PROPERTY_CREATION_CONTEXT, AnalyticsUtils.PROPERTY_ORIENTATION};
        // Only ROTATION_0 counts as portrait; 90, 180 and 270 are all reported as landscape, so a
        // device turned upside down reads as Landscape.
        String[] propertyValues = new String[] {makeCreationContext(creationContext), 
                (orientation == Surface.ROTATION_0) ? AnalyticsUtils.ORIENTATION_VALUE_PORTRAIT : AnalyticsUtils.ORIENTATION_VALUE_LANDSCAPE};
        trackEvent(context, eventName, propertyNames, propertyValues, sampleRate, areaForPeople);
    }

    /** the value of the build, like 99 */
    private static int BUILD_NUMBER = -1;
    
    /**
     * Returns the package's version code, cached in BUILD_NUMBER; -1 means not loaded, so a failed
     * lookup is logged and retried on the next call, and -1 is returned meanwhile.
     */
    private static int getBuildNumber(Context context) {
        if (BUILD_NUMBER < 0) {
            try {
                // The package name is fixed here, so it must match the application's real package
                // name or every lookup fails.
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.cyrazo.androidfree", 0);
                BUILD_NUMBER = packageInfo.versionCode;
            } catch (Exception ex) {
                LogUtils.e(context, LOG_TAG, "problem retrieving package info", ex);
            }
        }
        return BUILD_NUMBER;
    }

}
