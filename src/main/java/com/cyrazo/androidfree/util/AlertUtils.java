/*
 * Builds user-facing alert dialogs, status-bar notifications and startup prompts from data types,
 * status codes and stored preferences. Load and update error text is put together in two steps: a
 * switch turns the data type into a localized item noun, then a switch on the status code picks a
 * message template that embeds that noun. For a 409 conflict, updateUpdateErrorMessaging can first
 * store a custom title and message on the UpdateError, and the update dialog then shows that text
 * instead of the generic one. Subscription outcomes post a notification and clear the matching
 * pending-purchase flag in the TransactionCache. showStartupMessages reads and writes shared
 * preferences to decide which one-time or launch-count prompts the calendar list activity shows.
 */
package com.cyrazo.androidfree.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.activity.CoziBaseActivity;
import com.cyrazo.androidfree.activity.SettingsEditDeviceNotifications;
import com.cyrazo.androidfree.activity.ViewCalendarItemList;
import com.cyrazo.androidfree.cache.ResourceState;
import com.cyrazo.androidfree.cache.TransactionCache;
import com.cyrazo.androidfree.data.AccountFacade;
import com.cyrazo.androidfree.data.ClientConfigurationProvider;
import com.cyrazo.androidfree.data.ConfigProvider;
import com.cyrazo.androidfree.data.HouseholdProvider;
import com.cyrazo.androidfree.data.UpdateError;
import com.cyrazo.androidfree.model.Household;
import com.cyrazo.androidfree.model.HouseholdMember;
import com.cyrazo.androidfree.model.Subscription;
import com.cyrazo.androidfree.widget.CoziAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AlertUtils 
{
    /**
     * Tag for the debug log written when a conflict error message cannot be parsed as JSON.
     */
    private static final String LOG_TAG = "AlertUtils";
    /**
     * Prefix for keys in the takeover preferences file; the intro message id is appended, so id
     * "42" is remembered under "Takeover42" and each message id is tracked on its own.
     */
    private static final String TAKEOVER_PREF_BASE = "Takeover";

    /**
     * Only static helpers, so instances are not needed.
     */
    private AlertUtils()
    {
    }
    
    /**
     * Maps a data type to the noun used in load-error text, starting from the generic "data"
     * string so any type not listed, through the default branch, keeps that noun. Several related
     * types share one noun, e.g. both contact types and the local contact photo all read as
     * "contact".
     */
    private static String getLoadItemString(Context c, ResourceState.CoziDataType dataType)
    {
        String item = c.getString(R.string.data);
        
        switch (dataType)
        {
            case CALENDAR_ITEM:
            case BIRTHDAY_ITEM:
                item = c.getString(R.string.calendar);
                break;
                
            case TODO_LIST:
                item = c.getString(R.string.todo_list);
                break;
                
            case SHOPPING_LIST:
                item = c.getString(R.string.shopping_list);
                break;
                
            case JOURNAL_POST:
                item = c.getString(R.string.journal);
                break;
                
            case HOUSEHOLD:
                item = c.getString(R.string.household);
                break;
                
            case CONTACT:
            case CONTACT_CATEGORY:
            case CONTACT_LOCAL_PHOTO:
                item = c.getString(R.string.contact);
                break;
                
            case RECIPE:
            case CURATED_RECIPE:
                item = c.getString(R.string.recipe);
                break;

            case CALENDAR_DAY:
            case BIRTHDAYS_DAY:
            case SHOPPING_LIST_ITEM:
            case SHOPPING_LISTS_ORDER:
            case TODO_LIST_ITEM:
            case TODO_LISTS_ORDER:
            case JOURNAL_SETTINGS:
            case PHOTO:
            case PHONE_SETTINGS:
            case CARRIER_INFORMATION:
            case CLIENT_STATUS:
            case SUBSCRIPTION:
            case SUBSCRIPTION_OFFERING:
            case SIGN_UP:
            case FAMILY_MESSAGE:
            case DEVICE_NOTIFICATION_SETTINGS:
            case PENDING_REMINDERS:
            case SUBSCRIPTION_EVENT:
            case EXTERNAL_AUTH:
            case EXTERNAL_CALENDAR:
            case CLIENT_CONFIGURATION:
            case THEMES:
                item = c.getString(R.string.themes);
                break;

            default:
                break;
        }
        
        return item;
    }
    
    /**
     * The title depends only on the data type, so every status code gives the same load-error
     * title for a given type.
     */
    private static String getLoadErrorTitle(Context c, ResourceState.CoziDataType dataType, int statusCode)
    {
        String item = getLoadItemString(c, dataType);
        String message = c.getString(R.string.message_load_error, item);
        return message;
    }
    
    private static String getLoadErrorMessage(Context c, ResourceState.CoziDataType dataType, int statusCode)
    {
        String item = getLoadItemString(c, dataType);
        String message = c.getString(R.string.message_bug);
        
        switch (statusCode)
        {
            case 401:
                message = c.getString(R.string.message_error_401_load, item);
                break;
                
            case 599:
                message = c.getString(R.string.message_network_error);
                break;
                
            default:
                break;
        }
        
        return message;
    }
    
    /**
     * Creates a new dialog and fills it; updateLoadErrorDialog can be called again on an existing
     * dialog to refresh its title and message for another type or code.
     */
    public static CoziAlertDialog getLoadErrorDialog(Context c, ResourceState.CoziDataType dataType, int statusCode)
    {
        CoziAlertDialog dialog = new CoziAlertDialog(c);
        updateLoadErrorDialog(dialog, c, dataType, statusCode);
        return dialog;
    }
    
    public static void updateLoadErrorDialog(CoziAlertDialog dialog, Context c, ResourceState.CoziDataType dataType, int statusCode)
    {
        String title = getLoadErrorTitle(c, dataType, statusCode);
        String message = getLoadErrorMessage(c, dataType, statusCode);
        
        dialog.setTitle(title);
        dialog.setMessage(message);
    }
    
    /**
     * Noun used in save-error text, more specific than the load nouns: a calendar item reads as an
     * appointment and a journal post as a story; types not listed fall back to the generic
     * "change" string.
     */
    private static String getUpdateItemString(Context c, ResourceState.CoziDataType dataType)
    {
        String item = c.getString(R.string.change);
        
        switch (dataType)
        {
            case CALENDAR_ITEM:
                item = c.getString(R.string.appointment);
                break;
                
            case BIRTHDAY_ITEM:
                // Lowercased so the noun reads naturally mid-sentence; Locale.US keeps the result
                // the same whatever locale the device uses.
                item = c.getString(R.string.birthday).toLowerCase(Locale.US);
                break;
                
            case TODO_LIST:
                item = c.getString(R.string.todo_list);
                break;
                
            case SHOPPING_LIST:
                item = c.getString(R.string.shopping_list);
                break;
                
            case JOURNAL_POST:
                item = c.getString(R.string.story);
                break;
                
            case SHOPPING_LIST_ITEM:
                item = c.getString(R.string.shopping_list_item);
                break;
                
            case TODO_LIST_ITEM:
                item = c.getString(R.string.todo_list_item);
                break;
                
            default:
                break;
        }
        
        return item;
    }
    
    /**
     * Same pattern as the load message but with more codes: 409 and 598 both select the
     * version-error template, and 599 selects the connect-to-internet string rather than the load
     * path's network-error string; any other code keeps the generic bug text.
     */
    private static String getUpdateErrorMessage(Context c, ResourceState.CoziDataType dataType, int statusCode)
    {
        String item = getUpdateItemString(c, dataType);
        String message = c.getString(R.string.message_bug);
        
        switch (statusCode)
        {
            case 401:
                message = c.getString(R.string.message_error_401_load, item);
                break;
                
            case 409:
                message = c.getString(R.string.message_version_error, item);
                break;
                
            case 598:
                message = c.getString(R.string.message_version_error, item);
                break;
                
            case 599:
                message = c.getString(R.string.message_connect_internet);
                break;
                
            default:
                break;
        }
        
        return message;
    }
    
    /**
     * The title defaults to the update-error template filled with "changes", and only the first
     * error in the list drives the text. A non-null list must hold at least one element, because
     * get(0) is called without a size check; a null list leaves an empty message.
     */
    public static void updateUpdateErrorDialog(CoziAlertDialog dialog, Context c, List<UpdateError> updateErrors)
    {
        String changes = c.getString(R.string.changes);
        String title = c.getString(R.string.message_update_error, changes);
        String message = "";
        
        if (updateErrors != null)
        {
            UpdateError ue = updateErrors.get(0);
            // Custom text is used only when both title and message are set, which
            // updateUpdateErrorMessaging does together; otherwise the text is derived from the
            // error's type and code.
            if (ue.getDialogMessage() != null && ue.getDialogTitle() != null)
            {
                message = ue.getDialogMessage();
                title = ue.getDialogTitle();
            }
            else
            {
                message = getUpdateErrorMessage(c, ue.getDataType(), ue.getStatusCode());
                
                // For 599 the title also changes to the saved-message string, paired with the
                // connect-to-internet message chosen above.
                if (599 == ue.getStatusCode())
                {
                    title = c.getString(R.string.message_update_saved);
                }
            }
        }
        
        dialog.setTitle(title);
        dialog.setMessage(message);
    }
    
    /**
     * With a null list the dialog is returned without a title or message being set.
     */
    public static CoziAlertDialog getUpdateErrorDialog(Context c, List<UpdateError> updateErrors)
    {
        CoziAlertDialog dialog = new CoziAlertDialog(c);
        
        if (updateErrors != null)
        {
            updateUpdateErrorDialog(dialog, c, updateErrors);
        }
        
        return dialog;
    }
    
    /**
     * Only a 409 conflict is handled: the error message is parsed as a JSON object and, if it has
     * an "email" field, the household member with that email is looked up by name. The resulting
     * duplicate-email title and message are stored on the UpdateError, where
     * updateUpdateErrorDialog later picks them up.
     */
    public static void updateUpdateErrorMessaging(Context context, UpdateError ue, Household household)
    {
        if (409 == ue.getStatusCode())
        {
            try
            {
                JSONObject ob = new JSONObject(ue.getErrorMsg());
                
                if (ob.has("email"))
                {
                    String email = ob.getString("email");
                    String name = "";
                    
                    ArrayList<HouseholdMember> members = household.getMembers(true);
                    
                    // The loop does not stop at the first match, so the last matching member's
                    // name is used; with no match the name stays empty and the message is
                    // formatted with an empty string.
                    for (HouseholdMember mem : members)
                    {
                        if (email.equals(mem.getEmail()))
                        {
                            name = mem.getName();
                        }
                    }
                    
                    String message = context.getString(R.string.message_email_duplicate_msg, name);
                    String title = context.getString(R.string.message_email_duplicate_title);
                    ue.setDialogMessage(message);
                    ue.setDialogTitle(title);
                }
            }
            catch(JSONException e)
            {
                // A JSONException here, for example from an error message that is not a JSON
                // object, leaves the UpdateError unchanged, so the dialog falls back to the
                // generic version-error message.
                LogUtils.d(context, LOG_TAG, e.getMessage(), e);
            }
        }
    }

    /**
     * Records an analytics event, posts an auto-cancelling notification whose tap opens the
     * calendar item list, then clears the pending-purchase flag belonging to the provider.
     */
    public static void showSubscriptionSuccessNofication(Context context, TransactionCache cache, String productName, String providerName)
    {
        AnalyticsUtils.startTracker(context);

        String[] keys = { "Payment Provider", "Premium Product" };
        String[] values = { providerName, productName };
        AnalyticsUtils.trackEvent(context, "Premium Subscribe Success Notification", keys, values);

        ClientConfigurationProvider ccp = ClientConfigurationProvider.getInstance(context);

        // Get a reference to the NotificationManager:
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);

        // Instantiate the Notification:
        int icon = context.getApplicationInfo().icon;
        CharSequence tickerText = context.getString(R.string.notif_subscription_ticker);
        long when = System.currentTimeMillis();

        Notification notification = new Notification(icon, tickerText, when);
        // Auto-cancel removes the notification from the status bar once the user taps it.
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        // Define the Notification's expanded message and Intent:
        CharSequence contentTitle = ccp.getAppNameShort();
        CharSequence contentText = context.getString(R.string.notif_subscription_title);
        Intent notificationIntent = new Intent(context, ViewCalendarItemList.class);
        // Request code 0 and no flags; the intent carries no extras.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

        notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);

        // Success and failure notifications share id 1, so a later one replaces an earlier one
        // instead of stacking.
        int SUB_NOTIF_ID = 1;
        // Pass the Notification to the NotificationManager:
        mNotificationManager.notify(SUB_NOTIF_ID, notification);

        // mark that the purchase is no longer pending
        if ("tmobile".equals(providerName))
        {
            // Each recognized provider string clears only its own pending flag in the cache; an
            // unrecognized provider name changes no flag.
            cache.setIsMobileLifePlusPurchasePending(false);
        }
        else if ("amazon_iap".equals(providerName))
        {

        }
        else if ("google".equals(providerName))
        {
            cache.setIsGoldPurchasePending(false);
        }
    }

    /**
     * Mirrors the success path; only the analytics event name and the ticker and content text
     * differ, and the ticker uses getText so any styling in the resource is kept.
     */
    public static void showSubscriptionFailureNofication(Context context, TransactionCache cache, String productName, String providerName)
    {
        AnalyticsUtils.startTracker(context);

        String[] keys = { "Payment Provider", "Premium Product" };
        String[] values = { providerName, productName };
        AnalyticsUtils.trackEvent(context, "Premium Subscribe Failure Notification", keys, values);

        ClientConfigurationProvider ccp = ClientConfigurationProvider.getInstance(context);

        // Get a reference to the NotificationManager:
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);

        // Instantiate the Notification:
        int icon = context.getApplicationInfo().icon;
        CharSequence tickerText = context.getText(R.string.error_sub_purchase_msg_default);
        long when = System.currentTimeMillis();

        Notification notification = new Notification(icon, tickerText, when);
        notification.flags = Notification.FLAG_AUTO_CANCEL;

        // Define the Notification's expanded message and Intent:
        CharSequence contentTitle = ccp.getAppNameShort();
        CharSequence contentText = context.getString(R.string.error_sub_purchase_title);
        Intent notificationIntent = new Intent(context, ViewCalendarItemList.class);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

        notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);

        // Same id as the success notification, so the two replace each other.
        int SUB_NOTIF_ID = 1;
        // Pass the Notification to the NotificationManager:
        mNotificationManager.notify(SUB_NOTIF_ID, notification);

        // mark that the purchase is no longer pending
        if ("tmobile".equals(providerName))
        {
            cache.setIsMobileLifePlusPurchasePending(false);
        }
        else if ("amazon_iap".equals(providerName))
        {

        }
        else if ("google".equals(providerName))
        {
            cache.setIsGoldPurchasePending(false);
        }
    }

    /**
     * Returns a two-element array with the title at index 0 and the message at index 1. A null
     * subscription, or one from any provider other than the one checked here, gets the default
     * purchase-error text; only that provider's failure response code selects more specific text.
     */
    public static String[] getSubscriptionErrorMessaging(Context context, Subscription sub)
    {
        String[] vals = new String[2];
        if (sub == null || !"tmobile".equals(sub.getProductProvider()))
        {
            vals[0] = context.getString(R.string.error_sub_purchase_title);
            vals[1] = context.getString(R.string.error_sub_purchase_msg_default);
        }
        else
        {
            String code = sub.getSubscriptionFailureResponseCode();
            // Codes are compared as strings with the literal first, so a null code matches none
            // and falls through to the provider's default message.
            if ("40010".equals(code))
            {
                vals[0] = context.getString(R.string.error_sub_purchase_title_no_user);
                vals[1] = context.getString(R.string.error_sub_purchase_msg_tmo_no_user);
            }
            else if ("40020".equals(code) || "40030".equals(code) || "40040".equals(code) || "40045".equals(code)
                    || "40050".equals(code))
            {
                // credit issue
                vals[0] = context.getString(R.string.error_sub_purchase_title);
                vals[1] = context.getString(R.string.error_sub_purchase_msg_tmo_no_funds);
            }
            else
            {
                vals[0] = context.getString(R.string.error_sub_purchase_title);
                vals[1] = context.getString(R.string.error_sub_purchase_msg_tmo_default);
            }
        }
        return vals;
    }

    /**
     * The dialog is built with false as its second argument; the message template is filled with
     * the same product label for both its long and short name slots, and the OK button gets the
     * standard text.
     */
    public static CoziAlertDialog getSubscriptionPendingDialog(Context context, String productName)
    {
        CoziAlertDialog alert = new CoziAlertDialog(context, false);
        alert.setTitle(R.string.message_subscription_title);

        String prodNameShort = context.getString(R.string.label_cozi_gold);
        String prodNameLong = context.getString(R.string.label_cozi_gold);

        String message = context.getString(R.string.message_subscription_processing, prodNameLong, prodNameShort);
        alert.setMessage(message);
        alert.setOkButtonText(R.string.button_ok);

        return alert;
    }
    
    /**
     * Runs only when the activity is the calendar item list; any other activity does nothing.
     * Steps run in order: takeover intro message, one-time device notification settings save,
     * app-rating prompt, tell-a-friend prompt, and more than one dialog can be requested in a
     * single call.
     */
    public static void showStartupMessages(CoziBaseActivity activity)
    {
        if (activity instanceof ViewCalendarItemList)
        {
            // get the household
            Household household = HouseholdProvider.getInstance(activity).getHousehold();

            // Show the takeover info
            SharedPreferences takeoverPrefs = activity.getSharedPreferences(
                    PreferencesUtils.CoziPreferenceFile.TAKEOVER_PREFS.getFileName(), Context.MODE_PRIVATE);
            // One editor collects the takeover writes, which are committed together after the
            // intro message check.
            SharedPreferences.Editor edit = takeoverPrefs.edit();

            ClientConfigurationProvider configProvider = ClientConfigurationProvider.getInstance(activity);
            String introMessageId = configProvider.getIntroMessageId();
            if (!StringUtils.isNullOrEmpty(introMessageId))
            {
                String takeoverPreference = TAKEOVER_PREF_BASE + introMessageId;
                // Because the key includes the message id, a new intro message id is shown even if
                // an earlier one was already marked as shown.
                if (!takeoverPrefs.getBoolean(takeoverPreference, false)) // if we haven't shown this one yet
                {
                    if (!StringUtils.isNullOrEmpty(configProvider.getIntroMessageBody()) && !StringUtils.isNullOrEmpty(configProvider.getIntroMessageTitle())) // and it has both a body and a title
                    {
                        // The shown flag is written only when the dialog is actually requested, so
                        // a message missing its body or title stays unshown and can still appear
                        // on a later startup.
                        activity.doDialogShow(110);
                        edit.putBoolean(takeoverPreference, true); // and tell it not to show anymore
                    }
                }
            }
            else // go ahead and put a bogus pref in here so we know there was no takeover
            {
                // With no intro message id, a fixed marker key is written as false.
                edit.putBoolean(TAKEOVER_PREF_BASE + "InfinitiTakeover", false);
            }

            // Synchronous write, so the takeover flags are on disk before the rest of the startup
            // checks run.
            edit.commit();

            // record the initial device notification settings
            if (null != household
                    && !PreferencesUtils.getBoolean(activity,
                            PreferencesUtils.CoziPreference.DEVICE_NOTIFICATIONS_RECORDED_INITIAL_SETTINGS, false))
            {
                // find this user
                String email = AccountFacade.getStoredUsername(activity);
                // The stored username is used as the email; if no member matches, the recorded
                // flag stays false and the save is tried again on the next startup.
                HouseholdMember member = household.getMemberByEmail(email);
                if (null != member)
                {
                    SettingsEditDeviceNotifications.saveDeviceNotifications(activity, true, member);

                    // Make sure it only gets saved once.
                    PreferencesUtils.putBoolean(activity,
                            PreferencesUtils.CoziPreference.DEVICE_NOTIFICATIONS_RECORDED_INITIAL_SETTINGS, true);
                }
            }

            // show app ratings dialog
            boolean dontPromptRatingsAgain = PreferencesUtils.getBoolean(activity,
                    PreferencesUtils.CoziPreference.DONT_PROMPT_FOR_RATINGS, false);
            // Once the do-not-prompt flag is set the launch count is not checked at all.
            if (!dontPromptRatingsAgain)
            {
                int numRatingLaunches = PreferencesUtils.getInt(activity,
                        PreferencesUtils.CoziPreference.NEW_USER_USAGE, 0);
                boolean overridePromptTiming = PreferencesUtils.getBoolean(activity,
                        PreferencesUtils.CoziPreference.DEBUGGING_TOOLS_USE_APP_RATING_OVERRIDE, false);

                // The default threshold is 45 launches; a debugging preference can replace it with
                // its own stored value, which itself defaults to 45.
                long ratingRunsTillPrompt = 45L;
                String marketUrl = ConfigProvider.getMarketUrl(activity);
                if (overridePromptTiming)
                {
                    ratingRunsTillPrompt = PreferencesUtils.getLong(activity,
                            PreferencesUtils.CoziPreference.DEBUGGING_TOOLS_APP_RATING_OVERRIDE_RUNS_VALUE,
                            45L);
                }

                // The comparison is strict, so with the default threshold the prompt first appears
                // when the stored count reaches 46.
                if (numRatingLaunches > ratingRunsTillPrompt)
                {
                    // With no market URL configured the prompt is suppressed for good by setting
                    // both the do-not-prompt and ratings-requested flags.
                    if (!marketUrl.equals(""))
                    { // only prompt if we have a way to update

                        // Dialog id 115 is requested; no preference is changed on this path.
                        activity.showDialog(115);
                    }
                    else
                    {
                        PreferencesUtils.putBoolean(activity,
                                PreferencesUtils.CoziPreference.DONT_PROMPT_FOR_RATINGS, true);
                        PreferencesUtils.putBoolean(activity,
                                PreferencesUtils.CoziPreference.RATINGS_REQUESTED, true);
                    }
                }
            }

            // show tell a friend dialog
            boolean dontPromptTellAFriendAgain = PreferencesUtils.getBoolean(activity,
                    PreferencesUtils.CoziPreference.DONT_PROMPT_TELL_A_FRIEND, false);
            if (!dontPromptTellAFriendAgain)
            {
                int numTellAFriendLaunches = PreferencesUtils.getInt(
                        activity, PreferencesUtils.CoziPreference.LAUNCH_COUNT_TELL_A_FRIEND, 0);
                // The same debugging override flag as the rating prompt governs this threshold,
                // but with its own stored runs value.
                boolean overridePromptTiming = PreferencesUtils.getBoolean(activity,
                        PreferencesUtils.CoziPreference.DEBUGGING_TOOLS_USE_APP_RATING_OVERRIDE, false);

                // The default threshold is 30 launches, so the prompt first appears when the
                // stored count reaches 31.
                long tellAFriendRunsTillPrompt = 30L;
                if (overridePromptTiming)
                {
                    tellAFriendRunsTillPrompt = PreferencesUtils.getLong(activity,
                            PreferencesUtils.CoziPreference.DEBUGGING_TOOLS_APP_TELL_A_FRIEND_OVERRIDE_RUNS_VALUE,
                            30L);
                }

                // Each time the threshold is exceeded, the prompt event is tracked before dialog
                // id 117 is requested.
                if (numTellAFriendLaunches > tellAFriendRunsTillPrompt)
                {
                    // track the prompt event
                    AnalyticsUtils.trackEvent(activity, "Tell a Friend Prompt");

                    // Show Dialog
                    activity.showDialog(117);
                }
            }

        }
    }
}
