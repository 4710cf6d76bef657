package com.cyrazo.android.util;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.core.app.NotificationCompat;

import com.cyrazo.android.R;
import com.cyrazo.android.activity.CoziBaseActivity;
import com.cyrazo.android.activity.SettingsEditDeviceNotifications;
import com.cyrazo.android.data.AccountPersonProvider;
import com.cyrazo.android.data.ClientConfigurationProvider;
import com.cyrazo.android.home.calendar.CalendarActivity;
import com.cyrazo.android.home.home.TodayActivity;
import com.cyrazo.android.notificationservice.CoziCalendarNotifier;
import com.cyrazo.android.widget.AlertDialogFragment;
import com.cyrazo.android.widget.CoziAlertDialog;
import com.cyrazo.data.model.AccountPerson;
import com.cyrazo.data.model.HouseholdMember;
import com.cyrazo.data.model.Subscription;
import com.cyrazo.data.model.UpdateError;
import com.cyrazo.data.repository.cache.ResourceState;
import com.cyrazo.data.repository.cache.TransactionCache;
import com.cyrazo.data.util.LogUtils;
import com.cyrazo.android.util.StringUtils;
import com.cyrazo.data.util.sharedPreferences.CoziPreferenceFile;
import com.cyrazo.data.util.sharedPreferences.CoziPreferenceKey;
import com.cyrazo.data.util.sharedPreferences.PreferencesUtils;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utilities to show messages to the user through various methods.
 * Covers messages through alert messages and notifications.
 */
public class AlertUtils
{
    /**
     * Tag used for log output from this class, including the JSON parse failure in
     * updateUpdateErrorMessaging.
     */
    private static final String LOG_TAG = AlertUtils.class.getSimpleName();

    /**
     * Success and failure notifications are posted on separate channels, so the user can mute one
     * without the other.
     */
    private static final String SUBSCRIPTION_FAILURE_CHANNEL = "SubscriptionFailureChannel";
    private static final String SUBSCRIPTION_SUCCESS_CHANNEL = "SubscriptionSuccessChannel";

    /**
     * Prefix for the takeover preference key; the intro message id is appended, so each message id
     * is remembered as dismissed on its own.
     */
    private static final String TAKEOVER_PREF_BASE = "Takeover";

    private AlertUtils() {}

    /**
     * Get Load Item String Prefix, used in error messages.  Uses various R strings
     *
     * @param dataType Data type indicated from activity
     * @param context current activity's context
     * @return item prefix string
     */
    private static String getLoadItemString(Context context, ResourceState.CoziDataType dataType)
    {
        // Default label for any data type not listed in the switch below, so the result is never
        // null.
        String loadItemString = context.getString(R.string.data);
        switch (dataType)
        {
            // Calendar and birthday items share the calendar label, since both come from calendar
            // data.
            case CALENDAR_ITEM:
            case BIRTHDAY_ITEM:
                loadItemString = context.getString(R.string.calendar);
                break;
            case TODO_LIST:
                loadItemString = context.getString(R.string.todo_list);
                break;
            case SHOPPING_LIST:
                loadItemString = context.getString(R.string.shopping_list);
                break;
            case ACCOUNT_INFO:
            case ACCOUNT_PERSON:
                loadItemString = context.getString(R.string.household);
                break;
            case RECIPE:
            case CURATED_RECIPE:
                loadItemString = context.getString(R.string.recipe);
                break;
            case THEMES:
                loadItemString = context.getString(R.string.themes);
                break;
        }
        return loadItemString;
    }

    /**
     * Get the load error title
     *
     * @param dataType  - the specific data type that failed
     * @param loadError - the http error code for the load operation
     * @param context   - the calling activity context
     * @return the the string value of the load error title
     */
    private static String getLoadErrorTitle(Context context, ResourceState.CoziDataType dataType, int loadError)
    {
        String loadItemString = getLoadItemString(context, dataType);
        String loadErrorTitle = context.getString(R.string.message_load_error, loadItemString);
        // Only 401 replaces the type-specific title; every other code keeps the "load error" title
        // built from the item label.
        switch (loadError)
        {
            case 401:
                loadErrorTitle = context.getString(R.string.message_error_401_title);
        }
        return loadErrorTitle;
    }

    /**
     * Get the load error message
     *
     * @param dataType  - the specific data type that failed
     * @param loadError - the http error code for the load operation
     * @param context   - the calling activity context
     * @return the the string value of the load error message
     */
    private static String getLoadErrorMessage(Context context, ResourceState.CoziDataType dataType, int loadError)
    {
        // The result of this call is not used; the message depends only on the status code.
        getLoadItemString(context, dataType);
        String message;
        switch (loadError)
        {
            case 401:
                message = context.getString(R.string.message_error_401_load);
                break;
            // 599 is the code these utilities use for a network failure, and it maps to the
            // network error message.
            case 599:
                message = context.getString(R.string.message_network_error);
                break;
            default:
                message = context.getString(R.string.message_bug);
                break;
        }
        return message;
    }

    /**
     * Gets a message dialog for the load error message
     *
     * @param dataType  - the specific data type that failed
     * @param loadError - the http error code for the load operation
     * @param context   - the calling activity context
     * @return the LoadErrorDialog
     */
    public static CoziAlertDialog getLoadErrorDialog(Context context, ResourceState.CoziDataType dataType, int loadError)
    {
        CoziAlertDialog loadDialog = new CoziAlertDialog(context);

        updateLoadErrorDialog(loadDialog, context, dataType, loadError);

        return loadDialog;
    }

    /**
     * Updates an Error Dialog
     * Having as a utility rather than in the dialog as the dialog should be
     * referencing the activity.
     *
     * @param loadDialog Dialog object to be updated.
     * @param dataType   data type to update for
     * @param loadError  HTTP error code
     * @param context    the context to get strings from (likely the activity)
     */
    public static void updateLoadErrorDialog(CoziAlertDialog loadDialog, Context context, ResourceState.CoziDataType dataType, int loadError)
    {
        loadDialog.setTitle(getLoadErrorTitle(context, dataType, loadError));
        loadDialog.setMessage(getLoadErrorMessage(context, dataType, loadError));
    }

    // Update Messaging
    /**
     * Get Update Item String Prefix, used in error messages.  Uses various R strings
     *
     * @param dataType Data type indicated from activity
     * @param context  current activity's context
     * @return item prefix string
     */
    private static String getUpdateItemString(Context context, ResourceState.CoziDataType dataType)
    {
        // Default label, used in the version-conflict message for any type without its own case.
        String updateItemString = context.getString(R.string.change);
        switch (dataType)
        {
            case CALENDAR_ITEM:
                updateItemString = context.getString(R.string.appointment);
                break;
            case BIRTHDAY_ITEM:
                // The birthday label is lower-cased with Locale.US so it reads as a word inside
                // the sentence; US casing keeps the result the same on every device locale.
                updateItemString = context.getString(R.string.birthday).toLowerCase(Locale.US);
                break;
            case TODO_LIST:
                updateItemString = context.getString(R.string.todo_list);
                break;
            case SHOPPING_LIST:
                updateItemString = context.getString(R.string.shopping_list);
                break;
            case SHOPPING_LIST_ITEM:
                updateItemString = context.getString(R.string.shopping_list_item);
                break;
            case TODO_LIST_ITEM:
                updateItemString = context.getString(R.string.todo_list_item);
                break;
        }
        return updateItemString;
    }

    /**
     * Get the Update error message
     *
     * @param dataType    - the specific data type that failed
     * @param updateError - the http error code for the update operation
     * @param context     - the calling activity context
     * @return the the string value of the update error message
     */
    private static String getUpdateErrorMessage(Context context, ResourceState.CoziDataType dataType, int updateError)
    {
        String changeItemString = getUpdateItemString(context, dataType);
        String message;
        switch (updateError)
        {
            case 401:
                message = context.getString(R.string.message_error_401_load);
                break;
            // 409 and 598 both show the version-conflict message, naming the kind of item that
            // changed.
            case 409:
                message = context.getString(R.string.message_version_error, changeItemString);
                break;
            case 598:
                message = context.getString(R.string.message_version_error, changeItemString);
                break;
            case 599:
                message = context.getString(R.string.message_connect_internet);
                break;
            default:
                message = context.getString(R.string.message_bug);
                break;
        }
        return message;
    }

    /**
     * Updates an Error Dialog
     * Having as a utility rather than in the dialog as the dialog should be
     * referencing the activity.
     *
     * @param updateDialog Dialog object to be updated.
     * @param updateErrors List of UpdateErrors created.  should only be one element as handled at a single update.
     * @param context      the calling activity
     */
    public static void updateUpdateErrorDialog(CoziAlertDialog updateDialog, Context context, List<UpdateError> updateErrors)
    {
        // When updateErrors is null, the dialog gets the generic title and an empty message.
        String message = "";
        String title = context.getString(R.string.message_update_error, context.getString(R.string.changes));

        if (updateErrors != null)
        {
            // Only the first error is shown. A non-null but empty list throws here, so callers
            // must pass at least one element.
            UpdateError updateError = updateErrors.get(0);

            // A title and message already set by updateUpdateErrorMessaging take priority, but
            // only when both are present.
            if ((null != updateError.getDialogMessage()) && (null != updateError.getDialogTitle()))
            {
                message = updateError.getDialogMessage();
                title = updateError.getDialogTitle();
            }
            else
            {
                message = getUpdateErrorMessage(context, updateError.getDataType(), updateError.getStatusCode());
                // On a network failure the change was kept locally, so the title reports it as
                // saved rather than failed.
                if (599 == updateError.getStatusCode())
                {
                    //If network error, use the saved title.
                    title = context.getString(R.string.message_update_saved);
                }
            }
        }
        updateDialog.setTitle(title);
        updateDialog.setMessage(message);
    }

    /**
     * Gets a message dialog for the error message.
     *
     * @param updateErrors - Update Error object
     * @param context      - the calling activity context
     * @return the UpdateErrorDialog
     */
    public static CoziAlertDialog getUpdateErrorDialog(Context context, List<UpdateError> updateErrors)
    {

        CoziAlertDialog updateDialog = new CoziAlertDialog(context);

        // With a null list the dialog comes back without a title or message.
        if (updateErrors != null)
        {
            updateUpdateErrorDialog(updateDialog, context, updateErrors);
        }

        return updateDialog;
    }

    /**
     * Determines what updateMessaging should be generated and set for the update error
     *
     * @param context - The activity context
     * @param error   - The update error.
     */
    public static void updateUpdateErrorMessaging(Context context, UpdateError error)
    {
        // Only 409 conflicts are inspected; for any other status the error is left unchanged.
        if (409 == error.getStatusCode())
        {
            try
            {
                // Special handling since server response may be a duplicate primary email address.
                JSONObject errorMsg = new JSONObject(error.getErrorMsg());
                if (errorMsg.has("email"))
                {
                    String emailAddress = errorMsg.getString("email");
                    String memberName = "";

                    // Something on another device or the web modified the member to have 
                    // the same primary email as this one. Consider as a duplicate. 
                    // But need the actual member name to inform the user. Iterate over all members
                    // find the one with the matching email address.
                    AccountPersonProvider accountPersonProvider = AccountPersonProvider.getInstance(context);
                    List<HouseholdMember> members = accountPersonProvider.getMembers(true);
                    // No break, so when several members share the email, the last match wins. With
                    // no match the name stays empty and the message is shown without a name.
                    for (HouseholdMember member : members)
                    {
                        if (emailAddress.equals(member.getEmail()))
                        {
                            memberName = member.getName();
                        }
                    }

                    String dialogMessage = context.getString(R.string.message_email_duplicate_msg, memberName);
                    String dialogTitle = context.getString(R.string.message_email_duplicate_title);

                    error.setDialogMessage(dialogMessage);
                    error.setDialogTitle(dialogTitle);
                    // Returning here skips the log path below; a 409 without an "email" field
                    // falls through and leaves the error unchanged.
                    return;
                }
            }
            catch (JSONException jsone)
            {
                com.cyrazo.data.util.LogUtils.d(context, LOG_TAG, jsone.getMessage(), jsone);
            }
        }
    }

    /**
     * Determines what updateMessaging should be generated and set for the update error
     *
     * @param context - The activity context
     * @param error   - The update error.
     */
    public static void updateUpdateErrorMessaging(Context context, UpdateError error, AccountPerson accountPerson)
    {
        // Unlike the overload above, this one does not parse JSON. Any 409 message containing the
        // text "email" counts as a duplicate, and the address comes from the given person rather
        // than from the server response.
        if (409 == error.getStatusCode())
        {
            String jsonErrMsg = error.getErrorMsg();
            if (jsonErrMsg != null && jsonErrMsg.contains("email"))
            {
                String dialogMessage = context.getString(R.string.message_email_duplicate_msg, accountPerson.mEmail);
                String dialogTitle = context.getString(R.string.message_email_duplicate_title);
                error.setDialogMessage(dialogMessage);
                error.setDialogTitle(dialogTitle);
            }
        }
    }

    /* ********************************
     * BEGIN BILLING MESSAGE UTILITIES
     * **********************************/

    /**
     * Unified notification handling for successful subscription purchase.
     *
     * @param context         - the caller's context; usually mCallerActivity
     * @param transactionCache - TransactionCache to update
     * @param productId      - id of product purchased
     * @param productProvider - source of the product purchased: google, amazon, tmobile
     */
    public static void showSubscriptionSuccessNofication(Context context,
                                                         TransactionCache transactionCache,
                                                         String productId,
                                                         String productProvider)
    {

        // productId is accepted but not used in this method.
        ClientConfigurationProvider clientConfigurationProvider = ClientConfigurationProvider.getInstance(context);
        // build the notification
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int notificationIcon = context.getApplicationInfo().icon;
        String notificationTickerMsg = context.getString(R.string.notif_subscription_ticker);
        String notificationTitle = clientConfigurationProvider.getAppNameShort();
        String notificationText = context.getString(R.string.notif_subscription_title);

        // zero out the notification counter
        int notificationCounter = 0;

        // create an intent to invoke the Calendar activity
        Intent notificationIntent = new Intent(context, CalendarActivity.class);
        PendingIntent contentIntent = PendingIntentUtil.getActivityImmutablePendingIntent(context, 0, notificationIntent);

        // The channel is created on the next line, before notify is called. On Android 8 and
        // later, a notification posted to a channel that does not exist is not shown.
        NotificationCompat.Builder notif = new NotificationCompat.Builder(context, SUBSCRIPTION_SUCCESS_CHANNEL);

        // init notification channel
        CoziCalendarNotifier.initChannel(context, SUBSCRIPTION_SUCCESS_CHANNEL, notificationTitle + " Notification");
        notif.setSmallIcon(notificationIcon);
        notif.setTicker(notificationTickerMsg);
        notif.setNumber(notificationCounter);
        notif.setAutoCancel(true);
        notif.setContentTitle(notificationTitle);
        notif.setContentText(notificationText);
        notif.setContentIntent(contentIntent);

        // Success and failure both use notification id 1, so each one replaces any earlier
        // purchase notification still showing.
        notificationManager.notify(1, notif.build());

        // Clears the pending-purchase flag that matches the provider. Amazon keeps no flag, and an
        // unknown provider changes nothing.
        if ("tmobile".equals(productProvider))
        {
            // reset the flag
            transactionCache.setIsMobileLifePlusPurchasePending(false);
        }
        else if ("amazon_iap".equals(productProvider))
        {
            //no specific cleanup required
        }
        else if ("google".equals(productProvider))
        {
            // reset the flag
            transactionCache.setIsGoldPurchasePending(false);
        }
    }

    /**
     * Unified notification handling for failed subscription purchase.
     * Main difference between here and the success message is success and failure messages
     * have separate notification channels.
     *
     * @param context         - the caller's context; usually mCallerActivity
     * @param transactionCache - TransactionCache to update
     * @param productId      - id of product purchased
     * @param productProvider - source of the product purchased: google, amazon, tmobile
     */
    public static void showSubscriptionFailureNofication(Context context,
                                                         TransactionCache transactionCache,
                                                         String productId,
                                                         String productProvider)
    {

        ClientConfigurationProvider clientConfigurationProvider = ClientConfigurationProvider.getInstance(context);
        // build the notification
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        int notificationIcon = context.getApplicationInfo().icon;
        // getText keeps any styling in the string resource for the ticker, where getString would
        // drop it.
        CharSequence notificationTickerMsg = context.getText(R.string.error_sub_purchase_msg_default);
        String notificationTitle = clientConfigurationProvider.getAppNameShort();
        String notificationText = context.getString(R.string.error_sub_purchase_title);

        // zero out the notification counter
        int notificationCounter = 0;

        // create an intent to invoke the Calendar activity
        Intent notificationIntent = new Intent(context, CalendarActivity.class);
        PendingIntent contentIntent = PendingIntentUtil.getActivityImmutablePendingIntent(context, 0, notificationIntent);

        NotificationCompat.Builder notif = new NotificationCompat.Builder(context, SUBSCRIPTION_FAILURE_CHANNEL);

        // init notification channel
        CoziCalendarNotifier.initChannel(context, SUBSCRIPTION_FAILURE_CHANNEL, notificationTitle + " Notification");
        notif.setSmallIcon(notificationIcon);
        notif.setTicker(notificationTickerMsg);
        notif.setNumber(notificationCounter);
        notif.setAutoCancel(true);
        notif.setContentTitle(notificationTitle);
        notif.setContentText(notificationText);
        notif.setContentIntent(contentIntent);

        // Shares id 1 with the success notification, so a later result replaces an earlier one.
        notificationManager.notify(1, notif.build());

        if ("tmobile".equals(productProvider))
        {
            // reset the flag
            transactionCache.setIsMobileLifePlusPurchasePending(false);
        }
        else if ("amazon_iap".equals(productProvider))
        {
            //no specific cleanup required
        }
        else if ("google".equals(productProvider))
        {
            // reset the flag
            transactionCache.setIsGoldPurchasePending(false);
        }
    }

    /**
     * Unified inspection and processing of subscription error message
     *
     * @param context      - the caller's context; usually mCallerActivity
     * @param subscription - the subscription whose failure is described
     * @return the dialog title and message, in that order
     */
    public static String[] getSubscriptionErrorMessaging(Context context,
                                                         Subscription subscription)
    {
        String dialogMessage;
        String dialogTitle;
        String[] dialog = new String[2];

        // A null subscription, or any provider other than "tmobile", gets the generic failure
        // text. Only that provider's response codes are interpreted.
        if (subscription == null || !"tmobile".equals(subscription.getProductProvider()))
        {
            dialogMessage = context.getString(R.string.error_sub_purchase_msg_default);
            dialogTitle = context.getString(R.string.error_sub_purchase_title);
        }
        else
        {

            String subscriptionFailureResponseCode = subscription.getSubscriptionFailureResponseCode();

            // Carrier-specific failure codes. Only 40010 gets its own title; the listed group all
            // show the no-funds message; any other code, including null, gets the provider's
            // default message.
            if ("40010".equals(subscriptionFailureResponseCode))
            {
                dialogMessage = context.getString(R.string.error_sub_purchase_msg_tmo_no_user);
                dialogTitle = context.getString(R.string.error_sub_purchase_title_no_user);
            }
            else if ("40020".equals(subscriptionFailureResponseCode) ||
                    "40030".equals(subscriptionFailureResponseCode) ||
                    "40040".equals(subscriptionFailureResponseCode) ||
                    "40045".equals(subscriptionFailureResponseCode) ||
                    "40050".equals(subscriptionFailureResponseCode))
            {
                dialogMessage = context.getString(R.string.error_sub_purchase_msg_tmo_no_funds);
                dialogTitle = context.getString(R.string.error_sub_purchase_title);
            }
            else
            {
                dialogMessage = context.getString(R.string.error_sub_purchase_msg_tmo_default);
                dialogTitle = context.getString(R.string.error_sub_purchase_title);
            }
        }

        // Index 0 is the title and index 1 is the message; callers depend on this order.
        dialog[0] = dialogTitle;
        dialog[1] = dialogMessage;
        return dialog;
    }

    /**
     * Display all logic about startup messages and user interaction before showing the screen
     *
     * @param activity
     */
    public static void showStartupMessages(CoziBaseActivity activity)
    {
        // All startup messaging runs only for the calendar and today screens; other activities
        // skip it.
        if (activity instanceof CalendarActivity || activity instanceof TodayActivity)
        {

            SharedPreferences takeoverPrefs = activity.getSharedPreferences(CoziPreferenceFile.TAKEOVER_PREFS.getFileName(), Context.MODE_PRIVATE);
            SharedPreferences.Editor takeoverPrefsEditor = takeoverPrefs.edit();

            ClientConfigurationProvider provider = ClientConfigurationProvider.getInstance(activity);
            String kid = provider.getIntroMessageId();
            // show the intro message if it has not been dismissed before and it not empty
            if (!StringUtils.isNullOrEmpty(kid))
            {
                // True once this intro id has been shown. A new id from the configuration produces
                // a new key, so the new message shows once.
                boolean iAmBack = takeoverPrefs.getBoolean(AlertUtils.TAKEOVER_PREF_BASE + kid, false);
                if (!iAmBack)
                {
                    // The message is marked as seen only when it is actually shown, that is, when
                    // both body and title are non-empty.
                    if (!StringUtils.isNullOrEmpty(provider.getIntroMessageBody()) &&
                            !StringUtils.isNullOrEmpty(provider.getIntroMessageTitle()))
                    {
                        activity.doDialogShow(CoziBaseActivity.DIALOG_TAKEOVER_INTRO);
                        takeoverPrefsEditor.putBoolean(AlertUtils.TAKEOVER_PREF_BASE + kid, true);
                    }
                }
            }
            // Applied even when nothing was written; in that case it does nothing.
            takeoverPrefsEditor.apply();

            // Check to see if device user notifications are set and we're running a higher version
            // of the app
            int curAppBuild = LogUtils.getAppVersion(activity);
            int recordedAppVersion = PreferencesUtils.getInt(activity, CoziPreferenceKey.DEVICE_NOTIFICATIONS_RECORDED_APP_VERSION, 0);
            boolean recordedUserNotifications = PreferencesUtils.getBoolean(activity, CoziPreferenceKey.DEVICE_NOTIFICATIONS_RECORDED_INITIAL_SETTINGS, false);
            // Device notification settings are saved again on first run and after every app
            // version increase. If there is no device user yet, nothing is recorded, so the check
            // repeats on the next launch.
            if (!recordedUserNotifications || curAppBuild > recordedAppVersion)
            {
                AccountPersonProvider accountPersonProvider = AccountPersonProvider.getInstance(activity);
                HouseholdMember deviceUser = accountPersonProvider.getDeviceUser();
                if (deviceUser != null)
                {
                    SettingsEditDeviceNotifications.saveDeviceNotifications(activity, true, deviceUser);
                    PreferencesUtils.putBoolean(activity, CoziPreferenceKey.DEVICE_NOTIFICATIONS_RECORDED_INITIAL_SETTINGS, true);

                    PreferencesUtils.putInt(activity, CoziPreferenceKey.DEVICE_NOTIFICATIONS_RECORDED_APP_VERSION, curAppBuild);
                }
            }

            // rating and tell-a-friend should only be showed on a fresh launch
            boolean freshAppLaunch = PreferencesUtils.getBoolean(activity, CoziPreferenceKey.FRESH_LAUNCH_RECORDED, false);
            // This flag is cleared right away below, so the counters increase only once per fresh
            // launch even if this method runs again.
            if (freshAppLaunch)
            {

                int newUserUsage = PreferencesUtils.getInt(activity, CoziPreferenceKey.NEW_USER_USAGE, 0);
                int launchCountForTellAFriend = PreferencesUtils.getInt(activity, CoziPreferenceKey.LAUNCH_COUNT_TELL_A_FRIEND, 0);

                // The counters are read before the increment, so the comparison below uses the
                // count as it was before this launch. Example: on the 17th fresh launch the stored
                // value was 16, and 16 >= 16 shows the prompt.
                PreferencesUtils.putBoolean(activity, CoziPreferenceKey.FRESH_LAUNCH_RECORDED, false);
                PreferencesUtils.putInt(activity, CoziPreferenceKey.NEW_USER_USAGE, ++newUserUsage);
                PreferencesUtils.putInt(activity, CoziPreferenceKey.LAUNCH_COUNT_TELL_A_FRIEND, ++launchCountForTellAFriend);

                // show this alert when the app has been launched at least 16 times
                boolean isDontPromptTellAFriendEnabled = PreferencesUtils.getBoolean(activity, CoziPreferenceKey.DONT_PROMPT_TELL_A_FRIEND,false);
                if (!isDontPromptTellAFriendEnabled)
                {

                    // default number of launches before the tell-a-friend prompt is shown
                    long totalRunsUntilTellAFriend = 16;

                    // load the overridden number of runs if the debugging flag is set
                    if (PreferencesUtils.getBoolean(activity, CoziPreferenceKey.DEBUGGING_TOOLS_USE_APP_RATING_OVERRIDE, false))
                    {
                        totalRunsUntilTellAFriend = PreferencesUtils.getLong(activity, CoziPreferenceKey.DEBUGGING_TOOLS_APP_TELL_A_FRIEND_OVERRIDE_RUNS_VALUE, totalRunsUntilTellAFriend);
                    }

                    // Shows on every fresh launch once the threshold is reached, until the
                    // don't-prompt preference is set.
                    if (launchCountForTellAFriend >= totalRunsUntilTellAFriend)
                    {
                        activity.showDialog(CoziBaseActivity.PROMPT_TELL_A_FRIEND);
                    }
                }
            }
        }
    }

    /**
     * Tells the user that editing needs a connection; the tag "Offline Edit" identifies the dialog
     * fragment.
     */
    public static void showNoOfflineEditDialog(Activity activity)
    {
        AlertDialogFragment.showAlertDialog(activity,
                AlertDialogFragment.DialogType.MESSAGE,
                R.string.label_offline_1,
                R.string.label_offline_2,
                "Offline Edit",
                null);
    }

    /**
     * Offline notice with no title, tagged "Offline".
     */
    public static void showNoOfflineDialog(Activity activity)
    {
        AlertDialogFragment.showAlertDialog(activity,
                AlertDialogFragment.DialogType.MESSAGE,
                AlertDialogFragment.NO_TITLE,
                R.string.label_offline_3,
                "Offline",
                null);
    }

}
