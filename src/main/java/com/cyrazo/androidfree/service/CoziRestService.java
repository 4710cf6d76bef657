/*
 * Runs as an IntentService, so each intent is handled one at a time on a worker thread, bracketed
 * by ACTION_STARTED and ACTION_STOPPED broadcasts. Apart from sign-up, an intent is acted on only
 * when account credentials exist. In that case pending local changes held in TransactionCache are
 * pushed to the server first: household changes go ahead of the rest, and calendar, contact and
 * external-calendar changes are sent as batches. The requested data type is then fetched through
 * RestCaller.REST_CALLER, sending a stored ETag so the request is conditional, and written into
 * TransactionCache as ResourceState rows. Results and failures reach the rest of the app as
 * broadcasts.
 */
package com.cyrazo.androidfree.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.SparseArray;

import com.cyrazo.androidfree.cache.ResourceState;
import com.cyrazo.androidfree.cache.ResourceState.ChangeType;
import com.cyrazo.androidfree.cache.ResourceState.CoziDataType;
import com.cyrazo.androidfree.cache.ResourceState.ErrorStatus;
import com.cyrazo.androidfree.cache.TransactionCache;
import com.cyrazo.androidfree.data.CalendarProvider;
import com.cyrazo.androidfree.data.ContactsProvider;
import com.cyrazo.androidfree.data.rest.ResponseStatus;
import com.cyrazo.androidfree.data.rest.RestCaller;
import com.cyrazo.androidfree.data.rest.RestResponse;
import com.cyrazo.androidfree.data.rest.RestUtils;
import com.cyrazo.androidfree.model.CarrierInformation;
import com.cyrazo.androidfree.model.ClientStatus;
import com.cyrazo.androidfree.model.DeviceNotificationSettings;
import com.cyrazo.androidfree.model.Household;
import com.cyrazo.androidfree.model.HouseholdSignup;
import com.cyrazo.androidfree.model.Journal;
import com.cyrazo.androidfree.model.JournalPost;
import com.cyrazo.androidfree.model.JournalSettings;
import com.cyrazo.androidfree.model.JsonUtils;
import com.cyrazo.androidfree.model.ListInfo;
import com.cyrazo.androidfree.model.ListModel;
import com.cyrazo.androidfree.model.Model;
import com.cyrazo.androidfree.model.PendingReminders;
import com.cyrazo.androidfree.model.PhoneSettings;
import com.cyrazo.androidfree.model.ShoppingList;
import com.cyrazo.androidfree.model.Subscription;
import com.cyrazo.androidfree.model.SubscriptionEvent;
import com.cyrazo.androidfree.model.SubscriptionOffering;
import com.cyrazo.androidfree.model.ToDoList;
import com.cyrazo.androidfree.newmodel.CalendarBatchUpdateDetails;
import com.cyrazo.androidfree.newmodel.CalendarDay;
import com.cyrazo.androidfree.newmodel.CalendarDay.CalendarDayItem;
import com.cyrazo.androidfree.newmodel.CalendarItem;
import com.cyrazo.androidfree.newmodel.CalendarResponse;
import com.cyrazo.androidfree.newmodel.CalendarResponse.RejectedItem;
import com.cyrazo.androidfree.newmodel.ClientConfiguration;
import com.cyrazo.androidfree.newmodel.Contact;
import com.cyrazo.androidfree.newmodel.ContactCategory;
import com.cyrazo.androidfree.newmodel.ContactLocalPhoto;
import com.cyrazo.androidfree.newmodel.ContactsBatchUpdate;
import com.cyrazo.androidfree.newmodel.ContactsBatchUpdate.ContactsBatchContactUpdate;
import com.cyrazo.androidfree.newmodel.ContactsGetResponse;
import com.cyrazo.androidfree.newmodel.ContactsPostResponse;
import com.cyrazo.androidfree.newmodel.ContactsPostResponse.ContactsPostResponseContact;
import com.cyrazo.androidfree.newmodel.ExternalCalendar;
import com.cyrazo.androidfree.newmodel.Recipe;
import com.cyrazo.androidfree.newmodel.Recipe.Note;
import com.cyrazo.androidfree.newmodel.RecipeBoxCuratedGetResponse;
import com.cyrazo.androidfree.newmodel.RecipeBoxGetResponse;
import com.cyrazo.androidfree.newmodel.Themes;
import com.cyrazo.androidfree.util.ActivityUtils;
import com.cyrazo.androidfree.util.AlertUtils;
import com.cyrazo.androidfree.util.DateFormats;
import com.cyrazo.androidfree.util.DateUtils;
import com.cyrazo.androidfree.util.LogUtils;
import com.cyrazo.androidfree.util.PreferencesUtils;
import com.cyrazo.androidfree.util.StatusCodes;
import com.cyrazo.androidfree.util.StringUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGetHC4;
import org.apache.http.impl.client.CloseableHttpClient;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Rest service, this is an intent service, meaning that calls will be queued up
 * in the order they are received.
 */
public class CoziRestService extends IntentService
{
    private static final String LOG_TAG = "CoziRestService";

    /**
     * Sent by sendIntent as the first step of every onHandleIntent call. ACTION_STOPPED is sent
     * from that method's finally block, so listeners see one start and one stop for each handled
     * intent, even when handling throws.
     */
    public static final String ACTION_STARTED = "com.cyrazo.androidfree.actions.SERVICE_STARTED";
    public static final String ACTION_STOPPED = "com.cyrazo.androidfree.actions.SERVICE_STOPPED";
    /**
     * Request action for doSignUp. It is the only action onHandleIntent serves without first
     * checking for stored credentials, and it does not trigger the push of local changes.
     */
    public static final String ACTION_DO_SIGNUP = "com.cyrazo.androidfree.actions.DO_SIGNUP";
    public static final String ACTION_SIGNUP_COMPLETED = "com.cyrazo.androidfree.actions.SIGNUP_COMPLETED";
    /**
     * The ACTION_UPDATE_* strings are request actions matched in onHandleIntent. The paired
     * *_UPDATED strings are the broadcasts the loaders send after a successful, non-304 response.
     */
    public static final String ACTION_UPDATE_TODO_LISTS = "com.cyrazo.androidfree.actions.UPDATE_TODO_LISTS";
    public static final String ACTION_TODO_LISTS_UPDATED = "com.cyrazo.androidfree.actions.TODO_LISTS_UPDATED";
    public static final String ACTION_TODO_LIST_ITEM_UPDATED = "com.cyrazo.androidfree.actions.TODO_LIST_ITEM_UPDATED";
    public static final String ACTION_COBRAND_UPDATED = "com.cyrazo.androidfree.actions.COBRAND_UPDATED";
    public static final String ACTION_UPDATE_SHOPPING_LISTS = "com.cyrazo.androidfree.actions.UPDATE_SHOPPING_LISTS";
    public static final String ACTION_SHOPPING_LISTS_UPDATED = "com.cyrazo.androidfree.actions.SHOPPING_LISTS_UPDATED";
    public static final String ACTION_SHOPPING_LIST_ITEM_UPDATED = "com.cyrazo.androidfree.actions.SHOPPING_LIST_ITEM_UPDATED";
    public static final String ACTION_UPDATE_JOURNAL = "com.cyrazo.androidfree.actions.UPDATE_JOURNAL";
    public static final String ACTION_JOURNAL_UPDATED = "com.cyrazo.androidfree.actions.JOURNAL_UPDATED";
    public static final String ACTION_UPDATE_JOURNAL_SETTINGS = "com.cyrazo.androidfree.actions.UPDATE_JOURNAL_SETTINGS";
    public static final String ACTION_JOURNAL_SETTINGS_UPDATED = "com.cyrazo.androidfree.actions.JOURNAL_SETTINGS_UPDATED";
    /**
     * Broadcast by loadCalendarData after a successful calendar load, for both the month API and
     * the birthdays API. A 304 response sends nothing, and a failure sends ACTION_LOAD_ERROR
     * instead.
     */
    public static final String ACTION_APPOINTMENTS_UPDATED = "com.cyrazo.androidfree.actions.APPOINTMENT_UPDATED";
    public static final String ACTION_UPDATE_PENDING_REMINDERS = "com.cyrazo.androidfree.actions.UPDATE_PENDING_REMINDERS";
    public static final String ACTION_PENDING_REMINDERS_UPDATED = "com.cyrazo.androidfree.actions.PENDING_REMINDERS_UPDATED";
    /**
     * Broadcast once by processLocalUpdates when any push of local changes (individual or batch)
     * ended without SUCCESS. It is sent before the per-data-type broadcasts collected during the
     * same push.
     */
    public static final String ACTION_UPDATE_ERROR = "com.cyrazo.androidfree.actions.UPDATE_ERROR";
    public static final String ACTION_UPDATE_CLIENT_STATUS = "com.cyrazo.androidfree.actions.UPDATE_CLIENT_STATUS";
    public static final String ACTION_CLIENT_STATUS_UPDATED = "com.cyrazo.androidfree.actions.CLIENT_STATUS_UPDATED";
    public static final String ACTION_UPDATE_SUBSCRIPTION = "com.cyrazo.androidfree.actions.UPDATE_SUBSCRIPTION";
    public static final String ACTION_SUBSCRIPTION_UPDATED = "com.cyrazo.androidfree.actions.SUBSCRIPTION_UPDATED";
    public static final String ACTION_UPDATE_SUBSCRIPTION_OFFERING = "com.cyrazo.androidfree.actions.UPDATE_SUBSCRIPTION_OFFERING";
    public static final String ACTION_SUBSCRIPTION_OFFERING_UPDATED = "com.cyrazo.androidfree.actions.SUBSCRIPTION_OFFERING_UPDATED";
    public static final String ACTION_UPDATE_CARRIER_INFORMATION = "com.cyrazo.androidfree.actions.UPDATE_CARRIER_INFORMATION";
    public static final String ACTION_CARRIER_INFORMATION_UPDATED = "com.cyrazo.androidfree.actions.CARRIER_INFORMATION_UPDATED";
    public static final String ACTION_UPDATE_PHONE_SETTINGS = "com.cyrazo.androidfree.actions.UPDATE_PHONE_SETTINGS";
    public static final String ACTION_PHONE_SETTINGS_UPDATED = "com.cyrazo.androidfree.actions.PHONE_SETTINGS_UPDATED";
    public static final String ACTION_DEVICE_NOTIFICATION_SETTINGS_UPDATED = "com.cyrazo.androidfree.actions.DEVICE_NOTIFICATION_SETTINGS_UPDATED";
    /**
     * Broadcast by uploadPhoto on success, carrying KEY_PHOTO_JSON (the server's response body),
     * KEY_PHOTO_FILE_PATH and KEY_STATUS_CODE. ACTION_PHOTO_UPLOAD_ERROR carries only
     * KEY_STATUS_CODE.
     */
    public static final String ACTION_PHOTO_UPLOADED = "com.cyrazo.androidfree.actions.PHOTO_UPLOADED";
    public static final String ACTION_PHOTO_UPLOAD_ERROR = "com.cyrazo.androidfree.actions.PHOTO_UPLOAD_ERROR";

    /**
     * Expects KEY_PHONE_NUMBER_KEY in the extras. The result of the resend is not broadcast.
     */
    public static final String ACTION_RESEND_PHONE_ACTIVATION = "com.cyrazo.androidfree.actions.RESEND_PHONE_ACTIVATION";
    /**
     * Both calendar request actions need KEY_CALENDAR_DATE as epoch milliseconds. Without it the
     * default -1 makes onHandleIntent skip the load, although local changes have already been
     * pushed by then.
     */
    public static final String ACTION_UPDATE_CALENDAR = "com.cyrazo.androidfree.actions.UPDATE_CALENDAR";
    /**
     * Besides loading birthdays, this action makes the earlier push of local calendar changes use
     * the birthdays batch API instead of the all-items API.
     */
    public static final String ACTION_UPDATE_CALENDAR_BIRTHDAYS = "com.cyrazo.androidfree.actions.UPDATE_CALENDAR_BIRTHDAYS";
    public static final String ACTION_UPDATE_HOUSEHOLD = "com.cyrazo.androidfree.actions.UPDATE_HOUSEHOLD";
    public static final String ACTION_HOUSEHOLD_UPDATED = "com.cyrazo.androidfree.actions.HOUSEHOLD_UPDATED";
    public static final String ACTION_UPDATE_DEVICE_NOTIFICATION_SETTINGS = "com.cyrazo.androidfree.actions.UPDATE_DEVICE_NOTIFICATION_SETTINGS";
    /**
     * Expects KEY_PHOTO_FILE_PATH in the extras. That path is also the id of the PHOTO row
     * uploadPhoto writes to the cache.
     */
    public static final String ACTION_UPLOAD_PHOTO = "com.cyrazo.androidfree.actions.UPLOAD_PHOTO";
    public static final String ACTION_UPDATE_CONTACTS = "com.cyrazo.androidfree.actions.UPDATE_CONTACTS";
    public static final String ACTION_CONTACTS_UPDATED = "com.cyrazo.androidfree.actions.CONTACTS_UPDATED";
    public static final String ACTION_UPDATE_COBRAND = "com.cyrazo.androidfree.actions.UPDATE_COBRAND_STATUS";
    /**
     * Request action for loadExternalCalendars. On success it is answered with
     * ACTION_EXTERNAL_CALENDARS_UPDATED.
     */
    public static final String ACTION_UPDATE_EXTERNAL_CALENDARS = "com.cyrazo.androidfree.actions.ACTION_UPDATE_EXTERNAL_CALENDARS";
    public static final String ACTION_EXTERNAL_CALENDARS_UPDATED = "com.cyrazo.androidfree.actions.EXTERNAL_CALENDARS_UPDATED";

    //don't forget to add to onHandleIntent method when creating new action
    public static final String ACTION_PROCESS_LOCAL_CHANGES = "com.cyrazo.androidfree.actions.PROCESS_LOCAL_CHANGES";
    /**
     * Like ACTION_PROCESS_LOCAL_CHANGES, this only pushes pending local changes. The difference is
     * that it selects the birthdays calendar API for the appointment batch.
     */
    public static final String ACTION_PROCESS_LOCAL_BIRTHDAYS_CHANGES = "com.cyrazo.androidfree.actions.PROCESS_LOCAL_BIRTHDAYS_CHANGES";
    /**
     * Expects KEY_COBRAND_KEY, used as the local file name prefix, and KEY_IMAGE_URLS as a String
     * array. Each URL is downloaded in turn, and then the client-configuration broadcast is sent
     * even when nothing was downloaded.
     */
    public static final String ACTION_UPDATE_COBRAND_IMAGES = "com.cyrazo.androidfree.actions.UPDATE_COBRAND_IMAGES";

    public static final String ACTION_UPDATE_MESSAGES = "com.cyrazo.androidfree.actions.ACTION_UPDATE_MESSAGES";
    public static final String ACTION_MESSAGES_UPDATED = "com.cyrazo.androidfree.actions.MESSAGES_UPDATED";
    public static final String ACTION_UPDATE_SUBSCRIPTION_EVENT = "com.cyrazo.androidfree.actions.UPDATE_SUBSCRIPTION_EVENT";

    public static final String ACTION_UPDATE_CLIENT_CONFIGURATION = "com.cyrazo.androidfree.actions.ACTION_UPDATE_CLIENT_CONFIGURATION";
    public static final String ACTION_CLIENT_CONFIGURATION_UPDATED = "com.cyrazo.androidfree.actions.CLIENT_CONFIGURATION_UPDATED";

    public static final String ACTION_UPDATE_EXTERNAL_AUTHS = "com.cyrazo.androidfree.actions.ACTION_UPDATE_EXTERNAL_AUTHS";
    public static final String ACTION_EXTERNAL_AUTHS_UPDATED = "com.cyrazo.androidfree.actions.EXTERNAL_AUTHS_UPDATED";

    /**
     * Loads both the household's recipes and the curated recipes. ACTION_RECIPES_UPDATED is
     * broadcast once, and only when both loads report an update.
     */
    public static final String ACTION_UPDATE_RECIPES = "com.cyrazo.androidfree.actions.ACTION_UPDATE_RECIPES";
    public static final String ACTION_RECIPES_UPDATED = "com.cyrazo.androidfree.actions.RECIPES_UPDATED";

    public static final String ACTION_UPDATE_THEMES = "com.cyrazo.androidfree.actions.ACTION_UPDATE_THEMES";
    public static final String ACTION_THEMES_UPDATED = "com.cyrazo.androidfree.actions.THEMES_UPDATED";

    /**
     * Broadcast by broadcastLoadError with KEY_DATA_TYPE (the data type enum's toString) and
     * KEY_STATUS_CODE. That status code is 599 when the request threw an IOException.
     */
    public static final String ACTION_LOAD_ERROR = "com.cyrazo.androidfree.actions.LOAD_ERROR";



    public static final String KEY_DATA_TYPE = "dataType";

    public static final String KEY_COBRAND_KEY = "cobrandKey";
    public static final String KEY_IMAGE_URLS = "imageUrls";
    public static final String KEY_STATUS_CODE = "statusCode";
    /**
     * Extra on the list-updated broadcasts: a String array of list ids whose cached row was
     * replaced by cacheLists. It is present only when at least one list row changed.
     */
    public static final String KEY_UPDATED_IDS = "updatedIds";
    public static final String KEY_CALENDAR_DATE = "calDate";
    /**
     * Journal paging extras. loadJournal runs only when the offset is at least 0 and the count is
     * above 0. The -1 defaults therefore skip the load, and a missing trim flag reads as false.
     */
    public static final String KEY_JOURNAL_OFFSET = "journalOffset";
    public static final String KEY_JOURNAL_COUNT = "journalCount";
    public static final String KEY_TRIM_CACHE = "trimCache";

    public static final String KEY_SIGNUP_DATA = "signUpKey";
    public static final String KEY_PHONE_NUMBER_KEY = "phoneNumberKey";
    public static final String KEY_PHOTO_JSON = "photoJson";
    public static final String KEY_PHOTO_FILE_PATH = "photoFilePath";

    /**
     * Key under which an ETag is stored in a SharedPreferences file named after the model class.
     * The journal appends the offset and the adjusted count to it, so each page keeps its own
     * ETag.
     */
    public static final String FIELD_ETAG = "etag";
    /**
     * Integer stored in the Journal preferences file (the last journal version seen) and in the
     * Contact preferences file (the version from the contacts response).
     */
    public static final String FIELD_VERSION = "version";

    /**
     * Every retry loop runs while retries <= RETRY_TIMES, so with 1 it makes at most two attempts.
     * The second attempt happens only when the first got a 401, which checkForAuth answers by
     * re-authenticating.
     */
    private static final int RETRY_TIMES = 1;



    /**
     * Appended by getRejectedIdsFromRejectedUpdates to rejected ids that lack it, so they match
     * the ids of cached appointments. For example, "abc" becomes "abc-a", while "abc-a" is kept as
     * is.
     */
    private static final String APPOINTMENT_GUID_SUFFIX = "-a";

    /**
     * Constructor
     */
    public CoziRestService()
    {
        // IntentService uses this name for its worker thread.
        super(CoziRestService.class.getName());

    }

    /**
     * Send an intent for service start and service stop
     *
     * @param actionString action string
     */
    protected void sendIntent(final String actionString)
    {
        // The broadcast carries only the action and no extras.
        final Intent intent = new Intent();
        intent.setAction(actionString);
        sendBroadcast(intent);
    }

    /**
     * Push local changes, then handle the requested action
     */
    @Override
    protected void onHandleIntent(final Intent intent)
    {

        try
        {
            sendIntent(ACTION_STARTED);

            final String action = intent.getAction();

            // Sign-up is handled without a credential check, since it is what creates the account.
            if (ACTION_DO_SIGNUP.equals(action))
            {
                doSignUp();
            }
            else if ((ActivityUtils.ACCOUNT_FACADE.getCredentials(this) != null))
            {
                // Only reached when credentials are stored. Otherwise the intent does nothing
                // beyond the start and stop broadcasts. Birthday-related actions choose the
                // birthdays API for the appointment batch; every other action uses the all-items
                // API.
                CalendarProvider.SelectedCalendarAPI selectedCalendarAPI = CalendarProvider.SelectedCalendarAPI.ALL_ITEMS_API;
                if (ACTION_PROCESS_LOCAL_BIRTHDAYS_CHANGES.equals(action) || ACTION_UPDATE_CALENDAR_BIRTHDAYS.equals(action)){
                    selectedCalendarAPI = CalendarProvider.SelectedCalendarAPI.BIRTHDAYS_API; 
                }
                // Pending local edits are pushed before any load. The calendar loaders require
                // this, and the loaders generally write server data with updateIfNoLocalChanges or
                // keep rows that have local changes, so unpushed edits would otherwise block or
                // shadow fresh server data.
                processLocalUpdates(selectedCalendarAPI);

                if (ACTION_PROCESS_LOCAL_CHANGES.equals(action) || ACTION_PROCESS_LOCAL_BIRTHDAYS_CHANGES.equals(action))
                {
                    // do nothing already processed local updates
                }
                else if (ACTION_UPDATE_TODO_LISTS.equals(action))
                {
                    loadLists(CoziDataType.TODO_LIST);
                }
                else if (ACTION_UPDATE_SHOPPING_LISTS.equals(action))
                {
                    loadLists(CoziDataType.SHOPPING_LIST);
                }
                else if (ACTION_UPDATE_CALENDAR.equals(action))
                {
                    // The calendar date comes as epoch milliseconds. -1 marks it as absent.
                    long calDate = intent.getExtras().getLong(KEY_CALENDAR_DATE, -1);
                    if (calDate != -1)
                    {
                        Date day = new Date(calDate);
                        loadCalendarMonth(day);
                    }
                }
                else if (ACTION_UPDATE_CALENDAR_BIRTHDAYS.equals(action))
                {
                    long calDate = intent.getExtras().getLong(KEY_CALENDAR_DATE, -1);
                    if (calDate != -1)
                    {
                        Date day = new Date(calDate);
                        loadCalendarBirthdays(day);
                    }
                }
                else if (ACTION_UPDATE_EXTERNAL_CALENDARS.equals(action))
                {
                    loadExternalCalendars();
                }
                else if (ACTION_UPDATE_PENDING_REMINDERS.equals(action))
                {
                    loadPendingReminders();
                }
                else if (ACTION_UPDATE_CONTACTS.equals(action))
                {
                    loadContacts();
                }
                else if (ACTION_UPDATE_CLIENT_CONFIGURATION.equals(action))
                {
                    loadClientConfiguration();
                }
                else if (ACTION_UPDATE_THEMES.equals(action))
                {
                    loadThemes();
                }
                else if (ACTION_UPDATE_RECIPES.equals(action))
                {
                    // loadRecipes(true) is evaluated on the left of the && below, so the curated
                    // load runs even when the first load returned false. Both pass suppressUpdate
                    // true, so neither sends its own broadcast. For example, true then false
                    // leaves sendIntent false, and no broadcast is sent.
                    boolean sendIntent = loadRecipes(false);
                    if (loadRecipes(true) && sendIntent)
                    {
                        // only broadcast once, when both loads succeeded
                        sendIntent = true;
                    }
                    else
                    {
                        sendIntent = false;
                    }
                    // The single recipes broadcast, sent only when both loads returned true.
                    if (sendIntent){
                            Intent iRecipe = new Intent();
                            iRecipe.setAction(ACTION_RECIPES_UPDATED);
                            sendBroadcast(iRecipe);
                           }
                }
                else if (ACTION_UPDATE_JOURNAL.equals(action))
                {
                    // getInt returns -1 when a key is missing, which fails the guard below and
                    // skips the load. getBoolean returns false when its key is missing.
                    int journalOffset = intent.getExtras().getInt(KEY_JOURNAL_OFFSET, -1);
                    int journalCount = intent.getExtras().getInt(KEY_JOURNAL_COUNT, -1);
                    boolean trimCache = intent.getExtras().getBoolean(KEY_TRIM_CACHE);

                    if (journalOffset >= 0 && journalCount > 0)
                    {
                        loadJournal(journalOffset, journalCount, trimCache);
                    }
                }

                else if (ACTION_UPDATE_JOURNAL_SETTINGS.equals(action))
                {
                    loadJournalSettings();
                }

                else if (ACTION_UPDATE_HOUSEHOLD.equals(action))
                {
                    loadHousehold();
                }
                else if (ACTION_UPDATE_CLIENT_STATUS.equals(action))
                {
                    loadClientStatus();
                }
                else if (ACTION_UPDATE_SUBSCRIPTION.equals(action))
                {
                    loadSubscription();
                }
                else if (ACTION_UPDATE_SUBSCRIPTION_OFFERING.equals(action))
                {
                    loadSubscriptionOffering();
                }
                else if (ACTION_UPDATE_CARRIER_INFORMATION.equals(action))
                {
                    loadCarrierInformation();
                }
                else if (ACTION_UPDATE_PHONE_SETTINGS.equals(action))
                {
                    loadPhoneSettings();
                }
                else if (ACTION_UPDATE_DEVICE_NOTIFICATION_SETTINGS.equals(action))
                {
                    loadDeviceNotificationSettings();
                }
                else if (ACTION_RESEND_PHONE_ACTIVATION.equals(action))
                {
                    // The phone number key is passed through unchecked. It may be null when the
                    // extra is missing.
                    final String phoneNumberKey = intent.getExtras().getString(KEY_PHONE_NUMBER_KEY);
                    resendPhoneActivation(phoneNumberKey);
                }
                else if (ACTION_UPLOAD_PHOTO.equals(action))
                {
                    String filePath = intent.getExtras().getString(KEY_PHOTO_FILE_PATH);
                    uploadPhoto(filePath);
                }
                else if (ACTION_UPDATE_COBRAND_IMAGES.equals(action))
                {
                    // The cobrand key becomes the prefix of each downloaded image's file name in
                    // downloadImage.
                    String cobrandKey = intent.getStringExtra(CoziRestService.KEY_COBRAND_KEY);
                    String[] imageUrls = intent.getStringArrayExtra(CoziRestService.KEY_IMAGE_URLS);

                    // Downloads run one after another on this worker thread. A null or empty URL
                    // array skips them, but the broadcast below is still sent.
                    if (imageUrls != null && imageUrls.length > 0)
                    {
                        for (int i = 0; i < imageUrls.length; i++)
                        {
                            downloadImage(imageUrls[i], cobrandKey);
                        }
                    }
                    //Send broadcast that we've loaded
                    Intent msgIntent = new Intent();
                    // Uses the CLIENT_CONFIGURATION data type's broadcast action, not
                    // ACTION_COBRAND_UPDATED, so listeners for client configuration are told the
                    // images are on disk.
                    msgIntent.setAction(CoziDataType.CLIENT_CONFIGURATION.getBroadcastAction());
                    sendBroadcast(msgIntent);
                }
            }
        }
        finally
        {
            // Sent from finally, so the stop broadcast also goes out when handling throws.
            sendIntent(ACTION_STOPPED);
        }
    }

    /**
     * Reads the cached "householdSignup" row, sends it to the account facade's createAccount, and
     * records the returned status on that row. It then deletes the row unless it has newer local
     * changes, and broadcasts the SIGN_UP action. When no such row exists, nothing is sent or
     * broadcast.
     */
    private void doSignUp(){
        TransactionCache cache = TransactionCache.getInstance(getApplicationContext());
        ResourceState resource = cache.getResource("householdSignup");
        if (null != resource){
            HouseholdSignup hs = new HouseholdSignup(resource.getJson());
            ResponseStatus rs = ActivityUtils.ACCOUNT_FACADE.createAccount(this, RestCaller.REST_CALLER, hs);
            // The outcome is recorded before the delete, so deleteIfNoLocalChanges sees the row's
            // state after the server response.
            cache.serverUpdateComplete(resource, rs.getStatusCode(), rs.getErrorStatus(), rs.getErrorMessage());
            cache.deleteIfNoLocalChanges(resource.getId(), false);
            sendIntent(CoziDataType.SIGN_UP.getBroadcastAction());

        }
    }
    /**
     * Callback that loadData invokes with the body of a successful response other than 204. Each
     * implementation parses the body into its own response type and writes ResourceState rows into
     * the given cache.
     */
    private interface HandleServerResponse
    {
        void handleServerResponse(TransactionCache cache, String responseJson);
    }

    /**
     * Upload a photo
     */
    private void uploadPhoto(String filePath)
    {
        // Uploads the file at filePath, then records the outcome in the cache under a PHOTO row
        // keyed by that same path. It broadcasts either ACTION_PHOTO_UPLOADED or
        // ACTION_PHOTO_UPLOAD_ERROR.
        ResponseStatus rs = new ResponseStatus();

        boolean tryAgain = true;

        // Retry pattern shared by the loaders: tryAgain is cleared at the top of each pass and set
        // again only by checkForAuth after a 401. With RETRY_TIMES at 1, this gives at most two
        // attempts.
        for (int retries = 0; tryAgain && (retries <= RETRY_TIMES); retries++)
        {
            tryAgain = false;

            try
            {
                RestResponse rr = RestCaller.REST_CALLER.uploadPhoto(this, filePath);
                rs = RestUtils.processResponseStatus(rr);

                tryAgain = checkForAuth(rs, this);
            }
            catch (IOException e)
            {
                // An IOException ends the loop at once: the status is marked RETRY with code 599
                // and there is no second attempt.
                LogUtils.d(this, LOG_TAG, "Photo upload failed, status: " + rs.getStatusCode(), e);
                rs.setErrorStatus(ErrorStatus.RETRY);
                rs.setErrorMessage(e.getMessage());
                rs.setStatusCode(599);

                break;
            }
        }

        TransactionCache cache = TransactionCache.getInstance(this);

        // A new row keyed by the file path. Change type NONE means it is not queued as a local
        // change.
        ResourceState r = new ResourceState(filePath);
        r.setDataType(CoziDataType.PHOTO);
        r.setChangeType(ChangeType.NONE);

        if (ErrorStatus.SUCCESS.equals(rs.getErrorStatus()))
        {
            // On success the server's response body is both stored as the row's JSON and sent as
            // KEY_PHOTO_JSON.
            String json = rs.getRestResponse().getOutput();

            r.setJson(json);
            cache.updateResource(r);

            // send the intent
            Intent intent = new Intent();
            intent.setAction(CoziRestService.ACTION_PHOTO_UPLOADED);
            intent.putExtra(KEY_PHOTO_JSON, json);
            intent.putExtra(KEY_PHOTO_FILE_PATH, filePath);
            intent.putExtra(KEY_STATUS_CODE, rs.getStatusCode());
            sendBroadcast(intent);
        }
        else
        {
            // something went wrong
            r.setTimeLastLocalChange(System.currentTimeMillis());
            // The failure is stamped with the current time as the last local change and recorded
            // against the path-keyed row through serverUpdateComplete.
            cache.serverUpdateComplete(r, rs.getStatusCode(), rs.getErrorStatus(), rs.getErrorMessage());

            Intent intent = new Intent();
            intent.setAction(CoziRestService.ACTION_PHOTO_UPLOAD_ERROR);
            intent.putExtra(KEY_STATUS_CODE, rs.getStatusCode());
            sendBroadcast(intent);
        }
    }

    /**
     * Resend an activation code
     *
     * @param phoneNumberKey
     */
    private void resendPhoneActivation(final String phoneNumberKey)
    {
        // The response status only drives the 401 retry. Nothing is cached or broadcast from it.
        ResponseStatus rs = new ResponseStatus();

        boolean tryAgain = true;

        for (int retries = 0; tryAgain && (retries <= RETRY_TIMES); retries++)
        {
            tryAgain = false;

            try
            {
                RestResponse rr = RestCaller.REST_CALLER.resendActivation(this, phoneNumberKey);
                rs = RestUtils.processResponseStatus(rr);

                tryAgain = checkForAuth(rs, this);
            }
            catch (IOException e)
            {
                rs.setErrorStatus(ErrorStatus.RETRY);
                rs.setErrorMessage(e.getMessage());
                rs.setStatusCode(599);

                break;
            }
        }
    }

    /**
     * Shared failure report for the loaders. The data type travels as a string because the enum
     * itself is not put in the intent.
     */
    private void broadcastLoadError(CoziDataType dataType, ResponseStatus rs){
        Intent intent = new Intent();
        intent.setAction(ACTION_LOAD_ERROR);
        intent.putExtra(KEY_DATA_TYPE, dataType.toString());
        intent.putExtra(KEY_STATUS_CODE, rs.getStatusCode());
        sendBroadcast(intent);        

    }

    /**
     * Load subscription information
     */
    private void loadSubscription()
    {
        // Each of these legacy loaders passes a model class from the older model package to
        // loadOldData. That class also names the SharedPreferences file holding its ETag. The id
        // argument is null in every call.
        loadOldData(CoziDataType.SUBSCRIPTION, ACTION_SUBSCRIPTION_UPDATED, Subscription.class, null);
    }
    /**
     * Load subscription offering information
     */
    private void loadSubscriptionOffering()
    {
        loadOldData(CoziDataType.SUBSCRIPTION_OFFERING, ACTION_SUBSCRIPTION_OFFERING_UPDATED, SubscriptionOffering.class, null);
    }


    /**
     * Load client status
     */
    private void loadClientStatus()
    {
        // CLIENT_STATUS is the one type that loadOldData fetches with getClientStatus instead of
        // the ETag-aware getData.
        loadOldData(CoziDataType.CLIENT_STATUS, ACTION_CLIENT_STATUS_UPDATED, ClientStatus.class, null);
    }

    /**
     * Load carrier information
     */
    private void loadCarrierInformation()
    {
        loadOldData(CoziDataType.CARRIER_INFORMATION, ACTION_CARRIER_INFORMATION_UPDATED, CarrierInformation.class, null);
    }

    /**
     * Load phone settings
     */
    private void loadPhoneSettings()
    {
        loadOldData(CoziDataType.PHONE_SETTINGS, ACTION_PHONE_SETTINGS_UPDATED, PhoneSettings.class, null);
    }

    /**
     * Load household information
     */
    private void loadHousehold()
    {
        loadOldData(CoziDataType.HOUSEHOLD, ACTION_HOUSEHOLD_UPDATED, Household.class, null);
    }

	/**
	 * Load journal settings
	 */
	private void loadJournalSettings()
	{
		loadOldData(CoziDataType.JOURNAL_SETTINGS, ACTION_JOURNAL_SETTINGS_UPDATED, JournalSettings.class, null);
	}

    /**
     * Load device notification settings
     */
    private void loadDeviceNotificationSettings()
    {
        loadOldData(CoziDataType.DEVICE_NOTIFICATION_SETTINGS, ACTION_DEVICE_NOTIFICATION_SETTINGS_UPDATED, DeviceNotificationSettings.class,
                    null);
    }

    /**
     * Loads contacts and contact categories in one response. The response version is stored under
     * FIELD_VERSION in the Contact preferences file. Cached rows without local changes are then
     * replaced by the server's set. suppressUpdate is false, so loadData broadcasts
     * ACTION_CONTACTS_UPDATED.
     */
    private void loadContacts(){
        loadData(CoziDataType.CONTACT, ACTION_CONTACTS_UPDATED, Contact.class, null, new HandleServerResponse()
        {
            
            @Override
            public void handleServerResponse(TransactionCache cache, String responseJson)
            {
                // A body that does not parse yields null. Nothing is stored then, but loadData
                // still marks the data as loaded and broadcasts.
                ContactsGetResponse response =  com.cyrazo.androidfree.newmodel.Model.parseObject(responseJson, ContactsGetResponse.class);
                if (null != response){
                    int eTagVersion = response.version;
                    String preferenceFileName = Contact.class.getName();
                    SharedPreferences sp = getSharedPreferences(preferenceFileName, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    PreferencesUtils.registerPreferenceFile(preferenceFileName);
                    editor.putInt(FIELD_VERSION, eTagVersion);
                    LogUtils.d(LOG_TAG, "loadData: eTag version is: " + eTagVersion);
                    editor.commit();

                    if (response.contacts != null){
                        // Rows with pending local edits survive this clear. All others are rebuilt
                        // from the response, so contacts deleted on the server disappear from the
                        // cache. A null contacts list skips the clear and leaves the cached
                        // contacts as they were.
                        cache.deleteAllWithNoLocalChanges(CoziDataType.CONTACT);

                        for (Contact contact : response.contacts)
                        {
                            ResourceState r = new ResourceState(contact.getId());
                            r.setDataType(CoziDataType.CONTACT);
                            r.setJson(contact.getJSONString());
                            r.setChangeType(ChangeType.NONE);
                            // The contact's local id is kept as the row's secondary id, beside the
                            // server id used as the primary id.
                            r.setSecondaryId(contact.getLocalId());

                            cache.updateResource(r);
                            
                        }


                    }
                    if (response.categories != null){
                        // Categories follow the same pattern as contacts: clear the rows without
                        // local changes, then insert each category from the response.
                        cache.deleteAllWithNoLocalChanges(CoziDataType.CONTACT_CATEGORY);

                        for (ContactCategory category : response.categories)
                        {
                            ResourceState r = new ResourceState(category.getId());
                            r.setDataType(CoziDataType.CONTACT_CATEGORY);
                            r.setJson(category.getJSONString());
                            r.setChangeType(ChangeType.NONE);
                            cache.updateResource(r);
                            
                        }

                    }


                }
            }
        }, false);
    }

    /**
     * Loads either the household's recipes or the curated picks into separate data types. It
     * returns loadData's result: true only for a successful, non-304 response. suppressUpdate is
     * true, so the caller sends the one recipes broadcast.
     */
    private boolean loadRecipes(final boolean curated){
        CoziDataType type = CoziDataType.RECIPE;
        if (curated){
            type = CoziDataType.CURATED_RECIPE;
        }
        // An effectively final copy, so the anonymous handler can use the chosen data type.
        final CoziDataType dataType = type;
        return loadData(type, CoziRestService.ACTION_RECIPES_UPDATED, Recipe.class, null, new HandleServerResponse()
        {
            
            @Override
            public void handleServerResponse(TransactionCache cache, String responseJson)
            {
                List<Recipe> recipes = new LinkedList<Recipe>();
                List<Note> notes = new LinkedList<Note>();
                // The curated response supplies only picks. The notes list stays empty, so each
                // curated recipe gets a null note.
                if (curated){
                    RecipeBoxCuratedGetResponse response =  com.cyrazo.androidfree.newmodel.Model.parseObject(responseJson, RecipeBoxCuratedGetResponse.class);
                    if (null != response && response.cozi_picks != null){
                        recipes = response.cozi_picks;
                    }
                }
                else{
                    RecipeBoxGetResponse response =  com.cyrazo.androidfree.newmodel.Model.parseObject(responseJson, RecipeBoxGetResponse.class);
                    if (null != response){
                        if (response.recipes != null){
                            recipes = response.recipes;
                        }
                        if (response.notes != null){
                            notes = response.notes;
                        }
                    }
                }
            
                // Clearing before inserting removes recipes that vanished on the server, while
                // rows with local changes are kept.
                cache.deleteAllWithNoLocalChanges(dataType);
        
                SparseArray<Note> notesMap = new SparseArray<Note>();
                for (Note note : notes)
                {
                    // Notes are indexed by their integer recipe id. A later note with the same
                    // recipe id replaces the earlier one, and a recipe with no note gets null from
                    // get.
                    notesMap.put(note.getRecipeId(), note);
                }
        
                for (Recipe recipe : recipes)
                {
                    recipe.mNote = notesMap.get(recipe.getRecipeId());
                    // The curated flag is written into the stored JSON, so readers can tell the
                    // two recipe sets apart.
                    recipe.setIsCurated(curated);
                    ResourceState r = new ResourceState(recipe.getId());
                    r.setDataType(dataType);
                    r.setJson(recipe.getJSONString());
                    r.setChangeType(ChangeType.NONE);
                    cache.updateResource(r);
                    
                }
            }
        }, true);
    }

    private void loadClientConfiguration(){
        // The client configuration is a single object, stored as one row under its own id. Any
        // existing row with that id is overwritten.
        loadData(CoziDataType.CLIENT_CONFIGURATION, ACTION_CLIENT_CONFIGURATION_UPDATED, ClientConfiguration.class, null, new HandleServerResponse()
        {
            
            @Override
            public void handleServerResponse(TransactionCache cache, String responseJson)
            {
                ClientConfiguration clientConfiguration =  com.cyrazo.androidfree.newmodel.Model.parseObject(responseJson, ClientConfiguration.class);
                ResourceState r = new ResourceState(clientConfiguration.getId());
                r.setDataType(CoziDataType.CLIENT_CONFIGURATION);
                r.setJson(clientConfiguration.getJSONString());
                r.setChangeType(ChangeType.NONE);
                cache.updateResource(r);
                    
                
            }
        }, false);
    }

    private void loadThemes(){
        // Themes are a single object, stored as one row under the id the parsed Themes object
        // reports.
        loadData(CoziDataType.THEMES, ACTION_THEMES_UPDATED, Themes.class, null, new HandleServerResponse()
        {
            
            @Override
            public void handleServerResponse(TransactionCache cache, String responseJson)
            {
                Themes themes =  com.cyrazo.androidfree.newmodel.Model.parseObject(responseJson, Themes.class);
                ResourceState r = new ResourceState(themes.getId());
                r.setDataType(CoziDataType.THEMES);
                r.setJson(themes.getJSONString());
                r.setChangeType(ChangeType.NONE);
                cache.updateResource(r);
                
            }
        }, false);
    }

    private void loadExternalCalendars(){
        // Replaces all cached external calendars without local changes with the list in the
        // response.
        loadData(CoziDataType.EXTERNAL_CALENDAR, ACTION_EXTERNAL_CALENDARS_UPDATED, ExternalCalendar.class, null, new HandleServerResponse()
        {
            
            @Override
            public void handleServerResponse(TransactionCache cache, String responseJson)
            {
                // The clear runs before parsing, so a body that parses to null leaves no
                // external-calendar rows except those with local changes.
                cache.deleteAllWithNoLocalChanges(CoziDataType.EXTERNAL_CALENDAR);

                List<ExternalCalendar> externalCals =  com.cyrazo.androidfree.newmodel.Model.parseObjectsList(responseJson, ExternalCalendar.class);
        
                if (null != externalCals){
                    for (ExternalCalendar cal : externalCals)
                    {
                        ResourceState r = new ResourceState(cal.getId());
                        r.setDataType(CoziDataType.EXTERNAL_CALENDAR);
                        r.setJson(cal.getJSONString());
                        r.setChangeType(ChangeType.NONE);
                        cache.updateResource(r);
                        
                    }
                }
            }
        }, false);
    }


    /**
     * If there's a 401, re-authenticate and reset the rest call
     * 
     * @param rs
     * @param context
     * @return true if the call should be tried again
     */
    private boolean checkForAuth(ResponseStatus rs, Context context)
    {
        // Only status 401 triggers a re-authentication of this service with
        // RestCaller.REST_CALLER. The caller's loop then makes its one remaining attempt. The
        // context argument is not used; the service itself is passed.
        boolean tryAgain = false;
        if (rs.getStatusCode() == 401)
        {
            ActivityUtils.ACCOUNT_FACADE.reAuthenticate(CoziRestService.this, RestCaller.REST_CALLER);
            tryAgain = true;
        }
        return tryAgain;
    }

    /**
     * Generic loader for the newer model classes. The flow is: conditional GET with the stored
     * ETag, then on 304 return false; on 204 delete every cached row of the type; otherwise hand
     * the body to the handler. After success it saves the new ETag, marks the type as loaded, and
     * broadcasts unless suppressUpdate is set. It returns true only on that success path. Failures
     * broadcast ACTION_LOAD_ERROR and return false.
     */
    private boolean loadData(CoziDataType dataType, String actionString, Class<? extends com.cyrazo.androidfree.newmodel.Model> modelClass, String id, HandleServerResponse handler, boolean suppressUpdate)
    {
        boolean updated = false;
        // The preference file is named after the model class, so each data type keeps its ETag
        // separately under FIELD_ETAG.
        SharedPreferences sp = getSharedPreferences(modelClass.getName(), Context.MODE_PRIVATE);
        String eTag = sp.getString(FIELD_ETAG, null);

        TransactionCache cache = TransactionCache.getInstance(this);
        List<String> listIds = cache.getAllResourceIds(dataType);
        // When nothing of this type is cached, the stored ETag is dropped so the server sends a
        // full body rather than a 304 that would leave the cache empty.
        if (listIds == null || listIds.size() == 0)
        {
            eTag = null;
        }

        ResponseStatus rs = new ResponseStatus();

        boolean tryAgain = true;

        for (int retries = 0; tryAgain && (retries <= RETRY_TIMES); retries++)
        {
            tryAgain = false;

            try
            {
                RestResponse rr;
                if (CoziDataType.CLIENT_STATUS.equals(dataType))
                {
                    // Client status is fetched without the ETag.
                    rr = RestCaller.REST_CALLER.getClientStatus(CoziRestService.this);
                }
                else
                {
                    rr = RestCaller.REST_CALLER.getData(CoziRestService.this, dataType, eTag);
                }
                rs = RestUtils.processResponseStatus(rr);

                // A 401 leaves tryAgain true for one more pass. Any other status ends the loop.
                tryAgain = checkForAuth(rs, this);
            }
            catch (IOException e)
            {
                LogUtils.d(this, LOG_TAG, "Problem retrieving " + dataType.toString(), e);
                // Network failure: marked RETRY with 599. There is no second attempt even if a 401
                // retry was still possible.
                rs.setErrorStatus(ErrorStatus.RETRY);
                rs.setErrorMessage(e.getMessage());
                rs.setStatusCode(599);

                break;
            }
            catch (JSONException e)
            {
                LogUtils.d(this, LOG_TAG, "Problem retrieving " + dataType.toString(), e);
                // A JSONException from the call is marked FAILED. The status code is left as it
                // was, so it is 0 or whatever the default ResponseStatus holds unless a previous
                // pass set one.
                rs.setErrorStatus(ErrorStatus.FAILED);
                rs.setErrorMessage(e.getMessage());
                break;

            }
        }

        // 304 is checked before the error status, so a not-modified response neither writes to the
        // cache nor broadcasts, and the method returns false.
        if (rs.getStatusCode() == 304)
        {
            // no change, do nothing
            updated = false;
        }
        else
        {
            if (ErrorStatus.SUCCESS.equals(rs.getErrorStatus()))
            {
                if (rs.getStatusCode() == HttpStatus.SC_NO_CONTENT)
                {
                    //If the payload is blank then the client should remove its data store for that data type.
                    cache.deleteAll(dataType);
                }
                else
                {
                    // The raw body goes to the type-specific handler, which owns parsing and any
                    // clearing of old rows.
                    handler.handleServerResponse(cache, rs.getRestResponse().getOutput());
                }

                // The ETag is replaced only when the response carries one. Otherwise the
                // previously stored value stays and is sent next time.
                eTag = rs.getRestResponse().getETag();
                if (eTag != null)
                {
                    String preferenceFileName = modelClass.getName();
                    SharedPreferences.Editor editor = getSharedPreferences(preferenceFileName, Context.MODE_PRIVATE).edit();
                    PreferencesUtils.registerPreferenceFile(preferenceFileName);
                    editor.putString(FIELD_ETAG, eTag);
                    editor.commit();
                    LogUtils.d(LOG_TAG, "loadData: etag [" + preferenceFileName+"] is: " + eTag);
                }

                // Recorded for every successful load, including 204. The cache can then tell
                // "loaded and empty" apart from "never loaded".
                cache.setHasLoadedData(dataType, true);

                updated = true;

                if (!suppressUpdate) // the caller sends its own broadcast when suppressUpdate is set
                {
                    // Recipes pass suppressUpdate true so the caller can send one broadcast after
                    // both of its loads.
                    Intent intent = new Intent();
                    intent.setAction(actionString);
                    sendBroadcast(intent);
                }
            }
            else
            {
                // something went wrong
                broadcastLoadError(dataType, rs);
            }

        }

        return updated;
    }

    /**
     * Load data from the server
     * 
     * @param dataType
     * @param actionString
     * @param modelClass
     * @param id
     *            id for a resource, null means top resource (e.g. contacts)
     */
    private void loadOldData(CoziDataType dataType, String actionString, Class<? extends Model> modelClass, String id)
    {
        // Older counterpart of loadData for the legacy Model classes. The body must be a JSON
        // array. Each element is stored by id with updateResource; rows missing from the response
        // are not removed except on 204. After its broadcast, a SUBSCRIPTION load may also show a
        // purchase-success notification.
        SharedPreferences sp = getSharedPreferences(modelClass.getName(), Context.MODE_PRIVATE);
        String eTag = sp.getString(FIELD_ETAG, null);

        TransactionCache cache = TransactionCache.getInstance(this);
        List<String> listIds = cache.getAllResourceIds(dataType);
        if (listIds == null || listIds.size() == 0)
        {
            // With nothing cached for the type, the ETag is dropped so the response carries a full
            // body.
            eTag = null;
        }

        ResponseStatus rs = new ResponseStatus();

        boolean tryAgain = true;

        for (int retries = 0; tryAgain && (retries <= RETRY_TIMES); retries++)
        {
            tryAgain = false;

            try
            {
                RestResponse rr;
                if (CoziDataType.CLIENT_STATUS.equals(dataType))
                {
                    rr = RestCaller.REST_CALLER.getClientStatus(CoziRestService.this);
                }
                else
                {
                    rr = RestCaller.REST_CALLER.getData(CoziRestService.this, dataType, eTag);
                }
                rs = RestUtils.processResponseStatus(rr);

                tryAgain = checkForAuth(rs, this);
            }
            catch (IOException e)
            {
                LogUtils.d(this, LOG_TAG, "Problem retrieving " + dataType.toString(), e);
                rs.setErrorStatus(ErrorStatus.RETRY);
                rs.setErrorMessage(e.getMessage());
                rs.setStatusCode(599);

                break;
            }
            catch (JSONException e)
            {
                LogUtils.d(this, LOG_TAG, "Problem retrieving " + dataType.toString(), e);
                rs.setErrorStatus(ErrorStatus.FAILED);
                rs.setErrorMessage(e.getMessage());
                break;

            }
        }

        // Not modified: no cache writes and no broadcast.
        if (rs.getStatusCode() == 304)
        {
            // no change, do nothing
        }
        else
        {
            if (ErrorStatus.SUCCESS.equals(rs.getErrorStatus()))
            {
                // models stays null on 204, which skips the subscription check further down.
                List<? extends Model> models = null;
                if (rs.getStatusCode() == HttpStatus.SC_NO_CONTENT)
                {
                    //If the payload is blank then the client should remove its data store for that data type.
                    cache.deleteAll(dataType);
                }
                else
                {
                    // this path is assuming that the data targeted by rs contains an outer array and so is parsed in that way under jsonStringToModelList
                    models = JsonUtils.jsonStringToModelList(this, rs.getRestResponse().getOutput(), modelClass, true); 

                    for (Model m : models)
                    {
                        // Each model is upserted under its own id. Cached rows absent from this
                        // response remain.
                        ResourceState r = new ResourceState(m.getId());
                        r.setDataType(dataType);
                        r.setJson(m.getJSONString());
                        r.setChangeType(ChangeType.NONE);
                        cache.updateResource(r);
                    }
                }

                // Saved only when the response has an ETag. Otherwise the old stored ETag is kept.
                eTag = rs.getRestResponse().getETag();
                if (eTag != null)
                {
                    String preferenceFileName = modelClass.getName();
                    SharedPreferences.Editor editor = getSharedPreferences(preferenceFileName, Context.MODE_PRIVATE).edit();
                    PreferencesUtils.registerPreferenceFile(preferenceFileName);
                    editor.putString(FIELD_ETAG, eTag);
                    editor.commit();
                    LogUtils.d(LOG_TAG, "loadOldData: Saving eTag [" + preferenceFileName+ "] = [" + eTag + "]");
                }

                cache.setHasLoadedData(dataType, true);

                // The broadcast goes out before any subscription notification, so listeners can
                // refresh from the cache first.
                Intent intent = new Intent();
                intent.setAction(actionString);
                sendBroadcast(intent);

                // Looks for the first subscription that is gold, not awaiting confirmation and has
                // status "active", while the cache says a purchase is pending. One success
                // notification is shown and the scan stops. For example, with three models where
                // only the second qualifies, the notification is raised for the second and the
                // third is not examined.
                if (dataType == CoziDataType.SUBSCRIPTION && models != null && models.size() > 0)
                {
                    for (Model m : models)
                    {
                        Subscription subscription = (Subscription) m;
                        if (cache.isMobileLifePlusPurchasePending() && subscription.isGoldSubscription()
                                && !subscription.getStatusPendingConfirmation() && subscription.getStatus().equals("active"))
                        {
                            AlertUtils.showSubscriptionSuccessNofication(getApplicationContext(), cache, subscription.getProduct(),
                                                                         subscription.getProductProvider());
                            break;
                        }
                    }
                }

            }
            else
            {
                // something went wrong
                broadcastLoadError(dataType, rs);
            }

        }
    }


    /**
     * Load lists
     */
    private void loadLists(CoziDataType listType)
    {
        // Synchronises either the to-do lists or the shopping lists. Any listType other than
        // SHOPPING_LIST uses the to-do class and action. The fetched lists replace cached list
        // rows without local changes, cached lists missing from the response are deleted, and one
        // broadcast names the changed list ids.
        List<ListModel<?>> lists = null;
        String actionType = ACTION_TODO_LISTS_UPDATED;
        Class<? extends ListModel<?>> listTypeClass = ToDoList.class;

        if (listType.equals(CoziDataType.SHOPPING_LIST))
        {
            listTypeClass = ShoppingList.class;
            actionType = ACTION_SHOPPING_LISTS_UPDATED;
        }

        SharedPreferences sp = getSharedPreferences(listTypeClass.getName(), Context.MODE_PRIVATE);
        String eTag = sp.getString(FIELD_ETAG, null);

        TransactionCache cache = TransactionCache.getInstance(this);
        // These ids are reused below as a leftover set: every id seen in the response is removed,
        // and whatever remains is deleted.
        List<String> listIds = cache.getAllResourceIds(listType);
        if (listIds == null || listIds.size() == 0)
        {
            eTag = null;
        }

        ResponseStatus rs = new ResponseStatus();

        boolean tryAgain = true;

        for (int retries = 0; tryAgain && (retries <= RETRY_TIMES); retries++)
        {
            tryAgain = false;

            try
            {
                // Lists are fetched with getData only. Parsing happens after the loop, so this
                // loop has no JSONException branch.
                RestResponse rr = RestCaller.REST_CALLER.getData(CoziRestService.this, listType, eTag);
                rs = RestUtils.processResponseStatus(rr);

                tryAgain = checkForAuth(rs, this);
            }
            catch (IOException e)
            {
                LogUtils.d(this, LOG_TAG, "Problem retrieving lists", e);
                rs.setErrorStatus(ErrorStatus.RETRY);
                rs.setErrorMessage(e.getMessage());
                rs.setStatusCode(599);

                break;
            }
        }

        if (rs.getStatusCode() == 304)
        {
            // no change, do nothing
        }
        else
        {
            if (ErrorStatus.SUCCESS.equals(rs.getErrorStatus()))
            {
                try
                {
                    // A body that does not parse turns the result into FAILED with 400. The second
                    // SUCCESS check below then sends the load-error broadcast instead of writing
                    // anything.
                    JSONArray listContainer = new JSONArray(rs.getRestResponse().getOutput());
                    lists = JsonUtils.jsonToModel(listContainer, listTypeClass);

                    // The ETag is taken only after a successful parse, so a body that fails to
                    // parse does not advance it.
                    eTag = rs.getRestResponse().getETag();
                }
                catch (JSONException e)
                {
                    LogUtils.log(this, LOG_TAG, "Problem parsing returned lists json", e);
                    rs.setErrorStatus(ErrorStatus.FAILED);
                    rs.setErrorMessage(e.getMessage());
                    rs.setStatusCode(HttpStatus.SC_BAD_REQUEST);
                }
            }

            if (ErrorStatus.SUCCESS.equals(rs.getErrorStatus()))
            {
                if (lists != null && lists.size() > 0)
                {
                    // Example: cached ids A, B and C with a response of A and C leave B in
                    // listIds. B is then deleted below unless it has local changes.
                    for (Model m : lists)
                    {
                        // remove from list of ids, leftovers represent
                        // lists that don't exist anymore on
                        // server
                        listIds.remove(m.getId());
                    }
                }

                // A response without an ETag sets eTag to null at the parse step, so nothing is
                // written and the old stored value remains.
                if (eTag != null)
                {
                    SharedPreferences.Editor editor = getSharedPreferences(listTypeClass.getName(), Context.MODE_PRIVATE).edit();
                    PreferencesUtils.registerPreferenceFile(listTypeClass.getName());
                    editor.putString(FIELD_ETAG, eTag);
                    editor.commit();
                }

                if (listIds.size() > 0)
                {
                    for (String id : listIds)
                    {
                        cache.deleteIfNoLocalChanges(id, true);
                    }
                }
                
                // Runs after the deletions. It returns the ids of list rows actually replaced,
                // which may be none when every list has local changes.
                List<String> updatedIds = cacheLists(lists, listType);

                Intent intent = new Intent();
                intent.setAction(actionType);
                if (updatedIds != null && updatedIds.size() > 0)
                {
                    // The extra is added only when some list changed. Receivers must handle its
                    // absence.
                    intent.putExtra(KEY_UPDATED_IDS, updatedIds.toArray(new String[updatedIds.size()]));
                }
                sendBroadcast(intent);
            }
            else
            {
                // something went wrong
                broadcastLoadError(listType, rs);
            }

        }
    }

    /**
     * Writes each list's metadata row in server order, and writes the list's items only when its
     * version differs from the cached one. Items no longer in a changed list are deleted.
     * Everything runs in one cache transaction. The type is marked loaded even for an empty or
     * null list, and the return value holds the ids of list rows that replaced cached ones.
     */
    private List<String> cacheLists(List<ListModel<?>> lists, CoziDataType listType)
    {
        List<String> updatedIds = new ArrayList<String>();
        int sortIndex = 0;

        TransactionCache cache = TransactionCache.getInstance(this);
        if (lists != null && lists.size() > 0)
        {
            cache.startTransaction();
            try
            {
                for (ListModel<?> m : lists)
                {

                    ListInfo info = new ListInfo(m);
    
                    // The previous row is read before it is overwritten, so the version check
                    // below compares against the old cached value rather than the one just
                    // written.
                    ResourceState oldResource = cache.getResource(m.getId());
                    ResourceState resource = new ResourceState(info.getId());
                    resource.setDataType(listType);

                    resource.setJson(info.getJSONString());
                    resource.setChangeType(ChangeType.NONE);
                    // Sort follows response order: the first list gets 0, the second 1, and so on.
                    resource.setSort(sortIndex++);

                    // updateIfNoLocalChanges reports whether the row was written. Lists with
                    // pending local edits are kept and not reported.
                    if (cache.updateIfNoLocalChanges(resource))
                    {
                        updatedIds.add(info.getId());
                    }

                    // check version and if it is different than what we have in
                    // cache then process items
                    // otherwise continue
                    if (oldResource != null)
                    {
                        ListInfo listInfo = JsonUtils.jsonStringToModel(oldResource.getJson(), ListInfo.class);

                        // Example: cached version 7 and server version 7 skip all item work for
                        // that list. Version 8 rewrites its items.
                        if (listInfo.getVersion() == m.getVersion())
                        {
                            continue;
                        }
                    }
    
                    int itemIndex = 0;
                    
                    // get a list of existing ids to remove ids we see....leftovers will be deleted
                    List<String> kids = cache.getAllChildrenIds(m.getId());
    
                    for (Model item : m.getItems())
                    {
                        ResourceState r = new ResourceState(item.getId());
                        r.setDataType(m.getChildType());
                        r.setJson(item.getJSONString());
                        r.setChangeType(ChangeType.NONE);
                        // Item sort restarts at 0 for each list, following the server's item
                        // order.
                        r.setSort(itemIndex++);
                        r.setParentId(m.getId());
    
                        cache.updateIfNoLocalChanges(r);
    
                        kids.remove(item.getId());
                    }
    
                    // delete any items (children not seen)
                    if (kids != null)
                    {
                        // Children with pending local changes survive deleteIfNoLocalChanges.
                        for (String id : kids)
                        {
                            cache.deleteIfNoLocalChanges(id, false);
                        }
                    }
                }
            }
            finally
            {
                // Ending the transaction in finally keeps the cache usable even if an item write
                // throws.
                cache.endTransaction();
            }
        }
        cache.setHasLoadedData(listType, true);
        return updatedIds;
    }

    /**
     * Loads one page of journal posts. It asks for count + 1 posts and stores only the first
     * count, so a short page shows the end of the journal. It keeps a per-page ETag and the
     * journal version, and can clear the whole cached journal when page 0 arrives with a changed
     * version.
     */
    private void loadJournal(int offset, int count, boolean trimCache)
    {
        // The extra post works as a look-ahead. For example, count 20 requests 21, and a reply
        // with fewer than 21 posts means the journal ends inside this page.
        int adjustedCount = count + 1;
        
        // Example: offset 40 with count 20 gives the key "etag40_21", so each page keeps its own
        // ETag.
        String eTagKey = FIELD_ETAG+offset+"_"+adjustedCount;
        String preferenceFileName = Journal.class.getName();
        SharedPreferences sp = getSharedPreferences(preferenceFileName, Context.MODE_PRIVATE);
        PreferencesUtils.registerPreferenceFile(preferenceFileName);
        String eTag = sp.getString(eTagKey, null);
        // -1 means no version has been stored yet.
        int version = sp.getInt(FIELD_VERSION, -1);

        TransactionCache cache = TransactionCache.getInstance(this);
        List<String> listIds = cache.getAllResourceIds(CoziDataType.JOURNAL_POST);
        // With nothing cached, or fewer cached posts than the offset, the page cannot be trusted
        // to be present. The ETag is dropped to force a full body, and the version is reset so an
        // offset-0 trimmed load clears the cache.
        if (listIds == null || listIds.size() == 0 || listIds.size() < offset)
        {
            eTag = null;
            version = -1;
        }

        ResponseStatus rs = new ResponseStatus();

        boolean tryAgain = true;

        for (int retries = 0; tryAgain && (retries <= RETRY_TIMES); retries++)
        {
            tryAgain = false;

            try
            {
                RestResponse rr = RestCaller.REST_CALLER.getJournalPosts(CoziRestService.this, offset, adjustedCount, eTag);
                rs = RestUtils.processResponseStatus(rr);

                tryAgain = checkForAuth(rs, this);
            }
            catch (IOException e)
            {
                LogUtils.d(this, LOG_TAG, "Problem retrieving lists", e);
                rs.setErrorStatus(ErrorStatus.RETRY);
                rs.setErrorMessage(e.getMessage());
                rs.setStatusCode(599);

                break;
            }
        }

        // Anything other than 304 is handled. A 304 leaves the cache and broadcasts untouched.
        if (rs.getStatusCode() != 304)
        {
            if (ErrorStatus.SUCCESS.equals(rs.getErrorStatus()))
            {
                Journal journal = JsonUtils.jsonStringToModel(rs.getRestResponse().getOutput(), Journal.class);
                // Saved under the page-specific key, so other pages keep their own ETags.
                if (rs.getRestResponse().getETag() != null)
                {
                    SharedPreferences.Editor editor = getSharedPreferences(Journal.class.getName(), Context.MODE_PRIVATE).edit();
                    PreferencesUtils.registerPreferenceFile(Journal.class.getName());
                    editor.putString(eTagKey, rs.getRestResponse().getETag());
                    editor.commit();
                }

                cache.startTransaction();
                try
                {
                    // Clears the cache only for a trimmed load of the first page, when the server
                    // version is -1 or differs from the stored one. For example, stored 5 and
                    // server 6 clear all posts, reset the total to -1 and store 6.
                    if (trimCache && (offset == 0 && (journal.getVersion() == -1 || journal.getVersion() != version)))
                    {
                        cache.deleteAll(CoziDataType.JOURNAL_POST);
                        cache.setTotalJournalPostCount(-1);

                        SharedPreferences.Editor editor = getSharedPreferences(Journal.class.getName(), Context.MODE_PRIVATE).edit();
                        PreferencesUtils.registerPreferenceFile(Journal.class.getName());
                        editor.putInt(FIELD_VERSION, journal.getVersion());
                        editor.commit();
                    }

                    if (journal != null && journal.getPosts() != null && journal.getPosts().size() > 0)
                    {
                        // i counts from 1, so posts 1 to count are stored and post count + 1, the
                        // look-ahead, is skipped.
                        int i = 1;
                        for (Model m : journal.getPosts())
                        {
                            if (i < adjustedCount)
                            {
                                ResourceState resource = new ResourceState(m.getId());
                                resource.setDataType(CoziDataType.JOURNAL_POST);
                                resource.setJson(m.getJSONString());
                                resource.setChangeType(ChangeType.NONE);
                                // Posts sort by their floating story date in epoch milliseconds.
                                resource.setSort(((JournalPost) m).getFloatingStoryDate().getTime()); // assuming one story per postId

                                cache.updateIfNoLocalChanges(resource);
                            }
                            i++;
                        }

                        int oldJournalCount = cache.getTotalJournalPostCount();
                        // Example: offset 20 with 21 posts returned gives 41. The total is raised
                        // when that exceeds the known total, or set outright when fewer than count
                        // + 1 posts came back, because then the end is known.
                        int newCount = offset + journal.getPosts().size();
                        if (newCount > oldJournalCount || journal.getPosts().size() < adjustedCount)
                        {
                            cache.setTotalJournalPostCount(newCount);
                        }
                    }
                    else
                    {
                        // An empty page fixes an unknown total at 0 but leaves a known total
                        // unchanged.
                        if (cache.getTotalJournalPostCount() == -1)
                        {
                            cache.setTotalJournalPostCount(0);
                        }
                    }
                }
                finally
                {
                    cache.endTransaction();
                }

                // Marks the journal as loaded and broadcasts whether or not any posts arrived.
                cache.setHasLoadedData(CoziDataType.JOURNAL_POST, true);

                Intent intent = new Intent();
                intent.setAction(ACTION_JOURNAL_UPDATED);
                sendBroadcast(intent);
            }
            else
            {
                // something went wrong
                broadcastLoadError(CoziDataType.JOURNAL_POST, rs);
            }
        }
    }

    private void loadPendingReminders()
    {
        // Fetches pending reminders starting now. The ETag is keyed by a string derived from
        // today's date, so a new key comes into use when that string changes. The whole response
        // body is stored as a single PENDING_REMINDERS row.
        Date startDate = new Date();
        String preferencesKey = "etag" + DateFormats.yearMonthToString(startDate);
        String eTag = PreferencesUtils.getString(this, PreferencesUtils.CoziPreferenceFile.PENDING_REMINDERS_ETAGS, preferencesKey, null);

        TransactionCache cache = TransactionCache.getInstance(this);
        // When the fixed "pendingRemindersId" row is missing, the ETag is dropped so the server
        // returns a full body.
        ResourceState r = cache.getResource("pendingRemindersId");
        if (r == null)
        {
            eTag = null;
        }

        ResponseStatus rs = new ResponseStatus();

        RestResponse rr;
        try
        {
            // The device id is fetched or created once, before the retry loop, and sent with each
            // attempt.
            String deviceGuid = PreferencesUtils.getOrCreateAndGetDeviceId(this);
            boolean tryAgain = true;

            for (int retries = 0; tryAgain && (retries <= RETRY_TIMES); retries++)
            {
                tryAgain = false;

                // The whole loop sits inside the try, so an IOException on either attempt ends the
                // loop and is recorded as RETRY with 599.
                rr = RestCaller.REST_CALLER.getPendingReminders(this, startDate, 14, deviceGuid, eTag);
                rs = RestUtils.processResponseStatus(rr);

                tryAgain = checkForAuth(rs, this);
            }
        }
        catch (IOException e)
        {
            LogUtils.d(this, LOG_TAG, "Problem retrieving " + CoziDataType.PENDING_REMINDERS.toString(), e);
            rs.setErrorStatus(ErrorStatus.RETRY);
            rs.setErrorMessage(e.getMessage());
            rs.setStatusCode(599);
        }

        if (rs.getStatusCode() == 304)
        {
            // no change, do nothing
        }
        else
        {
            if (ErrorStatus.SUCCESS.equals(rs.getErrorStatus()))
            {
                PendingReminders pendingReminders = JsonUtils.jsonStringToModel(rs.getRestResponse().getOutput(), PendingReminders.class);

                if (rs.getRestResponse().getETag() != null)
                {
                    // The file is cleared before the new ETag is written, so it holds only the key
                    // for the current period.
                    PreferencesUtils.clearPreferenceFile(this, PreferencesUtils.CoziPreferenceFile.PENDING_REMINDERS_ETAGS);
                    String preferencesValue = rs.getRestResponse().getETag();
                    PreferencesUtils.putString(this, PreferencesUtils.CoziPreferenceFile.PENDING_REMINDERS_ETAGS, preferencesKey,
                                               preferencesValue);
                }

                if (pendingReminders != null)
                {
                    ResourceState resource = new ResourceState(pendingReminders.getId());
                    resource.setDataType(CoziDataType.PENDING_REMINDERS);
                    // The raw body is stored as the row's JSON, not the parsed model's
                    // re-serialisation. The parsed model supplies only the id.
                    resource.setJson(rs.getRestResponse().getOutput());
                    resource.setChangeType(ChangeType.NONE);
                    cache.updateResource(resource);
                }

                Intent intent = new Intent();
                intent.setAction(ACTION_PENDING_REMINDERS_UPDATED);
                sendBroadcast(intent);
            }
            else
            {
                broadcastLoadError(CoziDataType.PENDING_REMINDERS, rs);
            }
        }
    }

    /**
     * Load calendar data. All changes must be pushed to the server prior to calling this method
     */
    private void loadCalendarMonth(Date dateInMonth)
    {
        // Loads a whole month: the start is the month's first day and the length is that month's
        // day count. The ETag key is built from the month, so each month keeps its own.
        Date firstDayOfMonth = DateUtils.truncateToMonth(dateInMonth);
        int numDays = DateUtils.getDaysInMonth(dateInMonth);
        String preferencesKey = "etag" + DateFormats.yearMonthOnlyToString(firstDayOfMonth);

        loadCalendarData(firstDayOfMonth, numDays, preferencesKey, CalendarProvider.SelectedCalendarAPI.ALL_ITEMS_API);
    }

    /**
     * Load calendar data. All changes must be pushed to the server prior to calling this method
     */
    private void loadCalendarBirthdays(Date dateInBirthdaysYear)
    {
        // Loads birthdays for the year from its first day over 366 days. The single fixed key
        // "etagbirthdays" holds the ETag whichever year is loaded.
        Date firstDayOfYear = DateUtils.truncateToYear(dateInBirthdaysYear);
        
        loadCalendarData(firstDayOfYear, 366, "etagbirthdays", CalendarProvider.SelectedCalendarAPI.BIRTHDAYS_API);
    }

    /**
     * Load calendar data. All changes must be pushed to the server prior to calling this method
     */
    private void loadCalendarData(Date startDay, int numDays, String preferencesKey, CalendarProvider.SelectedCalendarAPI api)
    {
        // Shared calendar loader. It sends the ETag only when the cached row for the range's start
        // exists, parses a CalendarResponse, saves the new ETag under preferencesKey, and merges
        // the items and days into the cache through updateCache. A failure is broadcast as a
        // CALENDAR_ITEM load error.
        String actionString = ACTION_APPOINTMENTS_UPDATED;

        String eTag = PreferencesUtils.getString(this, PreferencesUtils.CoziPreferenceFile.CALENDAR_ETAGS, preferencesKey, null);

        TransactionCache cache = TransactionCache.getInstance(this);
        // The row whose presence decides whether the ETag is sent. The all-items API checks the
        // row keyed by DateFormats.yearMonthToString of the start day; the birthdays API checks
        // the one keyed by DateFormats.monthOnlyWithSpaceToString.
        String id = DateFormats.yearMonthToString(startDay);
        if (CalendarProvider.SelectedCalendarAPI.BIRTHDAYS_API.equals(api)){
            id = DateFormats.monthOnlyWithSpaceToString(startDay);
        }
        ResourceState r = cache.getResource(id);
        if (r == null)
        {
            eTag = null;
        }

        ResponseStatus responseStatus = new ResponseStatus();

        boolean tryAgain = true;

        for (int retries = 0; tryAgain && (retries <= RETRY_TIMES); retries++)
        {
            tryAgain = false;

            try
            {
                RestResponse rr = RestCaller.REST_CALLER.getCalendarItems(this, startDay, numDays, eTag, api);
                responseStatus = RestUtils.processResponseStatus(rr);

                // A 401 triggers re-authentication and the one permitted second request.
                tryAgain = checkForAuth(responseStatus, this);
            }
            catch (IOException e)
            {
                LogUtils.d(this, LOG_TAG, "Problem retrieving calendar", e);
                responseStatus.setErrorStatus(ErrorStatus.RETRY);
                responseStatus.setErrorMessage(e.getMessage());
                responseStatus.setStatusCode(599);

                break;
            }
        }

        if (responseStatus.getStatusCode() == 304)
        {
            // no change, do nothing
        }
        else
        {
            if (ErrorStatus.SUCCESS.equals(responseStatus.getErrorStatus()))
            {
                CalendarResponse calResponse = com.cyrazo.androidfree.newmodel.Model.parseObject(responseStatus.getRestResponse().getOutput(), CalendarResponse.class);

                if (responseStatus.getRestResponse().getETag() != null)
                {
                    String value = responseStatus.getRestResponse().getETag();
                    // The calendar ETags live in their own preference file under the key the
                    // caller built, for example per month or "etagbirthdays".
                    PreferencesUtils.putString(this, PreferencesUtils.CoziPreferenceFile.CALENDAR_ETAGS, preferencesKey, value);
                }

                if (calResponse != null)
                {
                    // Empty id lists mean nothing was just pushed and nothing was rejected, so
                    // every returned item goes through updateIfNoLocalChanges.
                    updateCache(calResponse, new ArrayList<String>(0), new ArrayList<String>(0), api); // no new ids to preserver, no rejects
                }

                Intent intent = new Intent();
                intent.setAction(actionString);
                sendBroadcast(intent);
            }
            else
            {
                broadcastLoadError(CoziDataType.CALENDAR_ITEM, responseStatus);
            }
        }
    }

    /**
     * Push changes to the server
     * 
     * @param resource
     * @return
     */
    private ResponseStatus doUpdate(ResourceState resource)
    {
        // Pushes one resource through updateResourceOnServer and returns its processed status.
        // Unlike the loaders, an IOException does not break the loop. A second pass happens only
        // after a 401. A change type other than CREATE, UPDATE or DELETE yields a null response,
        // and the default ResponseStatus is returned.
        ResponseStatus rs = new ResponseStatus();
        boolean tryAgain = true;

        for (int retries = 0; tryAgain && (retries <= RETRY_TIMES); retries++)
        {
            tryAgain = false;

            try
            {
                rs.setRestResponse(updateResourceOnServer(resource));
            }
            catch (IOException e)
            {
                LogUtils.d(this, LOG_TAG, "Error updating resource", e);
                rs.setErrorStatus(ErrorStatus.RETRY);
                rs.setErrorMessage(e.getMessage());
                rs.setStatusCode(599);
            }

            // Only a non-null response is processed and checked for 401. After an IOException, rs
            // keeps the RETRY, 599 status set above.
            if (rs.getRestResponse() != null)
            {
                rs = RestUtils.processResponseStatus(rs.getRestResponse());
                tryAgain = checkForAuth(rs, this);
            }
        }

        return rs;
    }

    /**
     * Routes one changed row by data type. Calendar and birthday items, contacts and categories,
     * contact photos, and external calendars that are not deletes are only collected into the
     * caller's lists for later batching. List orders, subscription events and all other types are
     * pushed at once here. It returns true only when one of those immediate pushes did not
     * succeed, and registers one broadcast intent per data type.
     */
    private boolean doUpdate(String id, List<ResourceState> appointments, List<ResourceState> contacts, List<ResourceState> contactsPhotos, List<ResourceState> externalCals, Map<CoziDataType, Intent> intents)
    {
        TransactionCache cache = TransactionCache.getInstance(getApplicationContext());
        boolean updateErrors = false;
        ResourceState resource = cache.getResource(id);
        if (resource.getDataType().equals(CoziDataType.CALENDAR_ITEM) || (resource.getDataType().equals(CoziDataType.BIRTHDAY_ITEM))){
            //handle in batch updates
            appointments.add(resource);
        }
        else if (resource.getDataType().equals(CoziDataType.CONTACT) || resource.getDataType().equals(CoziDataType.CONTACT_CATEGORY)){
            //handle in batch updates
            contacts.add(resource);
        }
        else if (resource.getDataType().equals(CoziDataType.CONTACT_LOCAL_PHOTO)){
            contactsPhotos.add(resource);
        }
        else if (resource.getDataType().equals(CoziDataType.EXTERNAL_CALENDAR) && !resource.getChangeType().equals(ChangeType.DELETE)){
            // External-calendar deletes skip this branch and fall through to the individual push
            // in the final else.
            externalCals.add(resource);
        }
        else if (resource.getDataType().equals(CoziDataType.SHOPPING_LISTS_ORDER) || resource.getDataType().equals(CoziDataType.TODO_LISTS_ORDER))
        {
            // Pushing a list order returns the full set of lists. It is recached through
            // cacheLists, the same path loadLists uses, so list rows and items reflect the
            // server's new order.
            ResponseStatus rs = doUpdate(resource);
            if (ErrorStatus.SUCCESS.equals(rs.getErrorStatus()))
            {

                String json = rs.getRestResponse().getOutput();
                Class<? extends ListModel<?>> listTypeClass = ToDoList.class;
                CoziDataType listDataType = CoziDataType.TODO_LIST;
                
                if (resource.getDataType().equals(CoziDataType.SHOPPING_LISTS_ORDER))
                {
                    listTypeClass = ShoppingList.class;
                    listDataType = CoziDataType.SHOPPING_LIST;                    
                }
                
                try
                {
                    // A body that does not parse marks the push FAILED with 400, and the order
                    // row's failure is recorded below.
                    JSONArray listContainer = new JSONArray(json);
                    List<ListModel<?>> lists = JsonUtils.jsonToModel(listContainer, listTypeClass);
                    cacheLists(lists, listDataType);
                }
                catch (JSONException e)
                {
                    LogUtils.log(this, LOG_TAG, "Problem parsing json", e);
                    rs.setStatusCode(HttpStatus.SC_BAD_REQUEST);
                    rs.setErrorMessage(e.getMessage());
                    rs.setErrorStatus(ErrorStatus.FAILED);
                }
            }
            // The outcome is recorded first. The order row is then removed unless a newer local
            // change arrived in the meantime.
            cache.serverUpdateComplete(resource, rs.getStatusCode(), rs.getErrorStatus(), rs.getErrorMessage());
            cache.deleteIfNoLocalChanges(resource.getId(), false);
            if (!ErrorStatus.SUCCESS.equals(rs.getErrorStatus()))
            {
                updateErrors = true;
            }
        }
        else if (resource.getDataType().equals(CoziDataType.SUBSCRIPTION_EVENT)){
            // the response to a subscription event is the updated subscription
            ResponseStatus rs = doUpdate(resource);

            // On success the response, the updated subscription, is stored as a SUBSCRIPTION row
            // and a success notification is shown. Only FAILED, not RETRY, shows the failure
            // notification, built from the event's stored old model.
            if (ErrorStatus.SUCCESS.equals(rs.getErrorStatus()))
            {
                String json = rs.getRestResponse().getOutput();
                Subscription sub = JsonUtils.jsonStringToModel(json, Subscription.class);
                ResourceState subResource = new ResourceState(sub.getId());
                subResource.setDataType(CoziDataType.SUBSCRIPTION);
                subResource.setJson(json);
                subResource.setChangeType(ChangeType.NONE);
                cache.updateResource(subResource);
                AlertUtils.showSubscriptionSuccessNofication(this, cache, sub.getProduct(), sub.getProductProvider());
            }
            else if (ErrorStatus.FAILED.equals(rs.getErrorStatus()))
            {
                final SubscriptionEvent subEvent = resource.getOldModel(SubscriptionEvent.class);
                AlertUtils.showSubscriptionFailureNofication(this, cache, subEvent.getProduct(), subEvent.getProvider());
            }
            // The event row is deleted only after success. On any failure it stays in the cache
            // with the recorded status.
            cache.serverUpdateComplete(resource, rs.getStatusCode(), rs.getErrorStatus(), rs.getErrorMessage());
            if (!ErrorStatus.SUCCESS.equals(rs.getErrorStatus()))
            {
                updateErrors = true;
            }
            else
            {
                cache.deleteIfNoLocalChanges(resource.getId(), false);
            }
        }
        else
        {
            // Generic single-resource push. The server's response body becomes the row's JSON
            // after serverUpdateComplete.
            ResponseStatus rs = doUpdate(resource);

            String deleteSubscriptionId = null;
            if (ErrorStatus.SUCCESS.equals(rs.getErrorStatus()))
            {
                String json = rs.getRestResponse().getOutput();
                // For a created or updated journal post the server answers with a Journal wrapper.
                // Only its first post is kept as the row's JSON.
                if (resource.getDataType().equals(CoziDataType.JOURNAL_POST) && !resource.getChangeType().equals(ChangeType.DELETE))
                {
                    Journal j = JsonUtils.jsonStringToModel(json, Journal.class);
                    json = j.getPost(0).getJSONString();
                }
                resource.setJson(json);

                if (resource.getDataType().equals(CoziDataType.SUBSCRIPTION) &&
                      resource.getChangeType().equals(ChangeType.UPDATE))
                {
                    // Need to delete old one, since Id has changed for subscription.
                    deleteSubscriptionId = resource.getId();
                    // Get new ID from response and set it
                    resource.setId(JsonUtils.jsonStringToModel(json, Subscription.class).getId());
                }

                if (resource.getDataType().equals(CoziDataType.JOURNAL_POST) &&
                        resource.getChangeType().equals(ChangeType.DELETE))
                {
                    // A confirmed post delete lowers the cached total, for example from 21 to 20.
                    cache.setTotalJournalPostCount(cache.getTotalJournalPostCount()-1);
                }
             }
            
             // Recorded with the possibly new subscription id already set on the resource, so the
             // result is stored under the id the server returned.
             cache.serverUpdateComplete(resource, rs.getStatusCode(), rs.getErrorStatus(), rs.getErrorMessage());
             if (!ErrorStatus.SUCCESS.equals(rs.getErrorStatus()))
             {
                updateErrors = true;
             }
             if (deleteSubscriptionId != null )         
             {
                // The row under the old subscription id is removed only after the outcome has been
                // recorded under the new id.
                cache.deleteRow(deleteSubscriptionId);
             }
        }

        // One broadcast per data type, created on its first occurrence. Batched types are
        // registered here too, although their push happens later in processLocalUpdates.
        if (!intents.containsKey(resource.getDataType()))
        {
            Intent intent = new Intent();
            intent.setAction(resource.getDataType().getBroadcastAction());
            intents.put(resource.getDataType(), intent);
        }
        return updateErrors;
    }

    /**
     * Process any changes to resources that have not been pushed to the server yet.
     */
    private void processLocalUpdates(CalendarProvider.SelectedCalendarAPI api)
    {
        // Pushes every pending local change. Household changes go first, and the remaining changes
        // are pushed only if all household pushes succeeded. Collected appointments, contacts and
        // external calendars are then sent as batches and local contact photos are uploaded one by
        // one. Contacts are reloaded if any photo upload succeeded. Finally the error broadcast,
        // if needed, and the per-data-type broadcasts are sent.
        TransactionCache cache = TransactionCache.getInstance(getApplicationContext());

        // A null type asks for changed ids of every type. This list is also the gate: with no
        // changes, nothing below runs and nothing is broadcast.
        String[] updates = cache.getLocalChanges(null);
        if (updates != null && updates.length > 0)
        {
            boolean updateErrors = false;
            List<ResourceState> appointments =  new LinkedList<ResourceState>();
            List<ResourceState> contacts =  new LinkedList<ResourceState>();
            List<ResourceState> contactsPhotos =  new LinkedList<ResourceState>();
            List<ResourceState> externalCals =  new LinkedList<ResourceState>();
            // An EnumMap keeps at most one intent per data type, and values() later iterates them
            // in enum declaration order.
            Map<CoziDataType, Intent> intents = new EnumMap<ResourceState.CoziDataType, Intent>(CoziDataType.class);

            // household updates go first, then the others
            String[] householdUpdates = cache.getLocalChanges(CoziDataType.HOUSEHOLD);
            if (householdUpdates != null && householdUpdates.length > 0)
            {
                for (String id : householdUpdates)
                {
                    boolean wasError = doUpdate(id, appointments, contacts, contactsPhotos, externalCals, intents);
                    if (wasError){
                        updateErrors = true;
                    }
                }
                // Re-read after the household pushes, so ids those pushes completed are not pushed
                // a second time from the first snapshot.
                updates = cache.getLocalChanges(null);
            }

            // dont add more calls unless we are sure that there were no errors in first one
            if (!updateErrors && updates != null && updates.length > 0){
                // Skipped entirely when any household push failed. Calendar, contact and
                // external-calendar items are only collected here and sent in the batches below.
                for (String id: updates)
                {
                    boolean wasError = doUpdate(id, appointments, contacts, contactsPhotos, externalCals, intents);
                    if (wasError){
                        updateErrors = true;
                    }
                }
            }

            if (!appointments.isEmpty()){
                // The batch uses the API chosen in onHandleIntent, so a birthdays action pushes
                // through the birthdays API.
                if (processAppointmentUpdates(appointments, api))
                {
                    updateErrors = true;
                }
            }

            if (!contacts.isEmpty())
            {
                // All collected contact and category changes go out in one request.
                if (processContactsUpdates(contacts))
                {
                    updateErrors = true;
                }
            }

            if (!externalCals.isEmpty())
            {
                // Non-delete external-calendar changes go out in one request.
                if (processExternalCalUpdates(externalCals))
                {
                    updateErrors = true;
                }
            }

            // Becomes true once any upload succeeds and then stays true, because the else-if never
            // clears it. For example, results false, true, false end as true.
            boolean successfulPhotoUpload = false;
            for (ResourceState photo: contactsPhotos){
                if (processLocalPhoto(photo)){
                    successfulPhotoUpload = true;
                }
                else if (!successfulPhotoUpload){
                    successfulPhotoUpload = false;
                }
            }
            if (successfulPhotoUpload){
                // loadContacts refetches contacts so the uploaded photos show up. It sends its own
                // ACTION_CONTACTS_UPDATED on success.
                loadContacts();
            }


            if (updateErrors)
            {
                // The error broadcast goes before the per-type broadcasts, so receivers learn of
                // the failure first.
                Intent intent = new Intent();
                intent.setAction(ACTION_UPDATE_ERROR);
                sendBroadcast(intent);
            }

            for (Intent i: intents.values())
            {
                sendBroadcast(i);
            }
        }
    }

    /**
     * Runs a batch call supplied as a callback inside the standard retry loop. A 401 leads to one
     * re-authenticated retry. An IOException becomes RETRY with 599, and a JSONException from
     * building the request becomes FAILED. Both end the loop.
     */
    private ResponseStatus performBatchUpdateApi(PerformBatchUpdate performBatchUpdate){
        ResponseStatus rs = new ResponseStatus();

        boolean tryAgain = true;

        for (int retries = 0; tryAgain && (retries <= RETRY_TIMES); retries++)
        {
            tryAgain = false;

            try
            {
                rs.setRestResponse(performBatchUpdate.performBatchUpdate());
                // The raw response is stored and then replaced by the processed status, which also
                // carries that response.
                rs = RestUtils.processResponseStatus(rs.getRestResponse());

                tryAgain = checkForAuth(rs, this);
            }
            catch (IOException e)
            {
                LogUtils.d(this, LOG_TAG, "Error updating resource", e);
                rs.setErrorStatus(ErrorStatus.RETRY);
                rs.setErrorMessage(e.getMessage());
                rs.setStatusCode(599);

                break;
            } catch (JSONException e)
            {
                LogUtils.log("CoziRestService", "Error parsing appointments to update", e);
                rs.setErrorStatus(ErrorStatus.FAILED);
                rs.setErrorMessage(e.getMessage());
                break;
            }
        }
        return rs;

    }

    /**
     * Callback that builds and sends one batch request, letting the batch methods share
     * performBatchUpdateApi's retry and error handling.
     */
    public interface PerformBatchUpdate {

        public RestResponse performBatchUpdate() throws IOException, JSONException;
    }


    /**
     * Sends all collected contact and category changes as one batch of (change type, JSON)
     * entries. It then matches each returned contact to its resource by id to store the server
     * JSON and record a per-contact status. If the whole call failed, each resource is recorded
     * with the batch status. It returns true when the call or any single contact failed.
     */
    private boolean processContactsUpdates(List<ResourceState> contactResources){
        TransactionCache cache = TransactionCache.getInstance(getApplicationContext());
        final ContactsBatchUpdate update = new ContactsBatchUpdate();

        Map<String, ResourceState> resourcesById = new HashMap<String, ResourceState>();

        boolean updateErrors = false;
        for (ResourceState resource : contactResources){
            ContactsBatchContactUpdate contactUpdate = new ContactsBatchContactUpdate(resource.getChangeType(), resource.getJson());
            update.contacts.add(contactUpdate);

            // The index lets response entries be matched back to their resources. If two resources
            // share an id, the later one wins.
            resourcesById.put(resource.getId(), resource);
        }

        ResponseStatus rs = performBatchUpdateApi(new PerformBatchUpdate(){

            @Override
            public RestResponse performBatchUpdate() throws IOException, JSONException
            {
                return RestCaller.REST_CALLER.batchUpdateContacts(CoziRestService.this, update);
            }

        });

        ContactsPostResponse contactsResponse = null;
        if (ErrorStatus.SUCCESS == rs.getErrorStatus()){
            // A body that does not parse turns the whole batch into a FAILED result, so every
            // resource is recorded as failed below.
            contactsResponse = com.cyrazo.androidfree.newmodel.Model.parseObject(rs.getRestResponse().getOutput(), ContactsPostResponse.class);
            
            if (contactsResponse == null){
                LogUtils.d(LOG_TAG, "Error parsing response json");
                rs.setErrorStatus(ErrorStatus.FAILED);
                rs.setErrorMessage("Error parsing contacts response json");
            }
        }

        if (ErrorStatus.SUCCESS == rs.getErrorStatus()){
            //Update all contacts as appropriate
            cache.startTransaction();
            try{
    
                // The response version is only logged here; it is not written to the Contact
                // preferences as loadContacts does.
                LogUtils.d(LOG_TAG, "processContactsUpdates: version: [" + contactsResponse.version + "]");
    
                    for (ContactsPostResponseContact postResponseContact: contactsResponse.contacts){
                        if (postResponseContact.contact != null){
                            // Response entries are matched by the returned contact's id. Entries
                            // whose contact is null are skipped.
                            ResourceState resource = resourcesById.get(postResponseContact.contact.getId());
    
                            if (resource != null){
                                resource.setJson(postResponseContact.contact.getJSONString());
                            }
                            
                            // Each contact carries its own HTTP status, so one batch can mix
                            // successes and failures.
                            if (!StatusCodes.isHTTPSuccess(postResponseContact.status))
                            {
                                // TODO: handle errors better
                                if (resource.getChangeType().equals(ChangeType.DELETE))
                                {
                                    // A failed delete is switched back to change type NONE before
                                    // the failure is recorded. A failed create or update keeps its
                                    // change type.
                                    resource.setChangeType(ChangeType.NONE);
                                }
                                cache.serverUpdateComplete(resource, postResponseContact.status, ErrorStatus.FAILED, null);
                                updateErrors = true;
                            }
                            else
                            {
                                cache.serverUpdateComplete(resource, postResponseContact.status, ErrorStatus.SUCCESS, null);
                            }
                            
                        }

                    }
            }
            finally
            {
                cache.endTransaction();
            }
        }
        else{
            // something internal went wrong, probably network, retry later
            for (ResourceState r : contactResources){
                // Every resource in the batch gets the batch's own status, for example RETRY with
                // 599 after a network error.
                cache.serverUpdateComplete(r, rs.getStatusCode(), rs.getErrorStatus(), rs.getErrorMessage());
            }
            updateErrors = true;
        }
        return updateErrors;
    }

    /**
     * Sends all collected non-delete external-calendar changes as one batch. The response is a
     * list of calendars, and each one whose id matches a sent resource is recorded as a success
     * with the batch status code. Sent resources absent from the response are not recorded. On
     * that success path it returns false. Only a failed call or an unparsable body returns true.
     */
    private boolean processExternalCalUpdates(List<ResourceState> externalCalResources){
        TransactionCache cache = TransactionCache.getInstance(getApplicationContext());

        Map<String, ResourceState> resourcesById = new HashMap<String, ResourceState>();

        boolean updateErrors = false;
        for (ResourceState resource : externalCalResources){
            resourcesById.put(resource.getId(), resource);
        }

        ResponseStatus rs = performBatchUpdateApi(new PerformBatchUpdate(){

            @Override
            public RestResponse performBatchUpdate() throws IOException, JSONException
            {
                return RestCaller.REST_CALLER.batchUpdateExternalCals(CoziRestService.this, externalCalResources);
            }

        });

        List<ExternalCalendar> externalCals = null;
        if (ErrorStatus.SUCCESS == rs.getErrorStatus()){
            // The body must be a JSON array of calendars. A null parse result turns the batch into
            // FAILED.
            externalCals = com.cyrazo.androidfree.newmodel.Model.parseObjectsList(rs.getRestResponse().getOutput(), ExternalCalendar.class);
            
            if (externalCals == null){
                LogUtils.d(LOG_TAG, "Error parsing response json");
                rs.setErrorStatus(ErrorStatus.FAILED);
                rs.setErrorMessage("Error parsing contacts response json");
            }
        }

        if (ErrorStatus.SUCCESS == rs.getErrorStatus()){
            //Update all external calendars as appropriate
            cache.startTransaction();
            try{
    
                    for (ExternalCalendar cal: externalCals){
                        
                        ResourceState resource = resourcesById.get(cal.getId());
    
                        if (resource != null){
                            // The success is recorded with the batch's HTTP status code, since
                            // this response has no per-calendar statuses.
                            cache.serverUpdateComplete(resource, rs.getStatusCode(), ErrorStatus.SUCCESS, null);
                        }

                        
                            
                    }
            }
            finally
            {
                cache.endTransaction();
            }
        }
        else{
            // something internal went wrong, probably network, retry later
            for (ResourceState r : externalCalResources){
                cache.serverUpdateComplete(r, rs.getStatusCode(), rs.getErrorStatus(), rs.getErrorMessage());
            }
            updateErrors = true;
        }
        return updateErrors;
    }

    /**
     * Uploads one contact's locally stored photo. The owning contact's row decides what happens.
     * When it is pending UPDATE or NONE, the photo bytes are read and uploaded and the result is
     * recorded. When it is missing, pending DELETE, or the bytes are unavailable, a 410 FAILED is
     * recorded. For other change types nothing is recorded. It returns true only when an upload
     * succeeded.
     */
    private boolean processLocalPhoto(ResourceState resource)
    {
        TransactionCache cache = TransactionCache.getInstance(getApplicationContext());
        final ContactLocalPhoto localPhoto = com.cyrazo.androidfree.newmodel.Model.parseObject(resource.getJson(), ContactLocalPhoto.class);
        boolean failUpload = false;
        boolean success = false;
        // The photo row names its contact. That contact's cached row must exist for the upload to
        // go ahead.
        final ResourceState contactResource = cache.getResource(localPhoto.getContactId());
        if (contactResource != null){
            switch (contactResource.getChangeType()){
                case UPDATE:
                case NONE:
                    // The bytes come from ContactsProvider. A null result counts as a failed
                    // upload.
                    byte[] photo = ContactsProvider.getLocalPhoto(this, localPhoto);
                    ResponseStatus responseStatus = new ResponseStatus();
                    if (photo != null){

                        try
                        {
                            // This upload is tried once; a 401 is not retried here.
                            RestResponse restResponse = RestCaller.REST_CALLER.uploadPhotoToContact(this, localPhoto.getContactId(), photo);
                            responseStatus = RestUtils.processResponseStatus(restResponse);

                            if (responseStatus.getErrorStatus() == ErrorStatus.SUCCESS)
                            {
                                success = true;
                            }
                            else{
                                success = false;
                            }
                        }
                        catch (IOException e)
                        {
                            LogUtils.d(this, LOG_TAG, "Problem retrieving " + CoziDataType.PENDING_REMINDERS.toString(), e);
                            responseStatus.setErrorStatus(ErrorStatus.RETRY);
                            responseStatus.setErrorMessage(e.getMessage());
                            responseStatus.setStatusCode(599);
                        }

                        // The outcome, success or failure, is recorded on the photo row.
                        cache.serverUpdateComplete(resource, responseStatus.getStatusCode(), responseStatus.getErrorStatus(), responseStatus.getErrorMessage());
                    }
                    else{
                        failUpload = true;
                    }
                    break;

                case DELETE:
                    // The contact is about to be deleted, so its photo is marked failed instead of
                    // being uploaded.
                    failUpload = true;
                    break;
                default:
                    break;
            }
        }
        else{
            failUpload = true;
        }

        if (failUpload){
            // 410 Gone with FAILED is recorded for a missing contact, a pending contact delete, or
            // unreadable photo bytes.
            cache.serverUpdateComplete(resource, HttpStatus.SC_GONE, ErrorStatus.FAILED, "Contact photo upload failed.");            
        }

        return success;
    }


    /**
     * Sends all collected calendar changes as one batch. The range comes from the first item: its
     * batch details' selected day, or else its own start day. Accepted deletes are confirmed at
     * once, the day rows of the chosen API are cleared, and the response is merged by updateCache.
     * If the call failed, every item is recorded with the batch status. It returns true for a
     * failed call or for any rejected item.
     */
    private boolean processAppointmentUpdates(List<ResourceState> appts, CalendarProvider.SelectedCalendarAPI api){
        TransactionCache cache = TransactionCache.getInstance(getApplicationContext());
        // The first item must exist. processLocalUpdates calls this only when the list is
        // non-empty.
        CalendarBatchUpdateDetails calendarBatchUpdateDetails = appts.get(0).getCalendarBatchUpdateDetails();
        boolean updateErrors = false;
        Date startDate;
        if (calendarBatchUpdateDetails != null && calendarBatchUpdateDetails.selectedDay != null)
        {
            startDate = calendarBatchUpdateDetails.selectedDay;
        }
        else
        {
            CalendarItem calendarItem =  com.cyrazo.androidfree.newmodel.Model.parseObject(appts.get(0).getJson(), CalendarItem.class);
            startDate = calendarItem.getStartDay();
        }
        // final, for use in the anonymous callback. Birthdays keep the exact start date; regular
        // items start at the first day of the month.
        final Date finalStartDate = CalendarProvider.SelectedCalendarAPI.BIRTHDAYS_API.equals(api) ? startDate : DateUtils.truncateToMonth(startDate);
        final int dayCount;
        if (CalendarProvider.SelectedCalendarAPI.BIRTHDAYS_API.equals(api)){
            // The birthdays range length is the day count of the year containing a fixed date, not
            // of the start date's year.
            int daysToUpdate = DateUtils.getDaysInYear(DateUtils.getDate(2092, Calendar.JANUARY, 1));
            dayCount = daysToUpdate;
        }
        else{
            // For regular items, the request starts on the first day of the month and spans the
            // whole month.
            startDate = DateUtils.truncateToMonth(startDate);
            // The range covers the whole month. For example, any date in a 30-day month gives 30.
            int daysToUpdate = getDaysInMonth(startDate);
            dayCount = daysToUpdate;            
        }

        ResponseStatus rs = performBatchUpdateApi(new PerformBatchUpdate(){

            @Override
            public RestResponse performBatchUpdate() throws IOException, JSONException
            {
                return RestCaller.REST_CALLER.batchUpdateAppointments(CoziRestService.this, appts, finalStartDate, dayCount, api);
            }

        });

        CalendarResponse calendarResponse = null;
        if (ErrorStatus.SUCCESS == rs.getErrorStatus()){
            // A body that does not parse turns the whole batch into FAILED, and every item is then
            // recorded with that status.
            calendarResponse = com.cyrazo.androidfree.newmodel.Model.parseObject(rs.getRestResponse().getOutput(), CalendarResponse.class);
            
            if (calendarResponse == null){
                LogUtils.d(LOG_TAG, "Error parsing response json");
                rs.setErrorStatus(ErrorStatus.FAILED);
                rs.setErrorMessage("Error parsing calendar response json");
            }
        }

        if (ErrorStatus.SUCCESS == rs.getErrorStatus()){
            // Any rejection marks the batch as having errors, but accepted items are still merged
            // below.
            if (!calendarResponse.rejectedItems.isEmpty()){
                LogUtils.log(LOG_TAG, "Rejected appointment updates found!", new JSONException("Update rejected"));
                updateErrors = true;
            }

            List<String> updateIds = new ArrayList<String>(appts.size());
            // Rejected ids get the appointment suffix, so they compare equal to the cached ids in
            // appts.
            List<String> rejectedIds = getRejectedIdsFromRejectedUpdates(calendarResponse.rejectedItems);
            for (ResourceState r : appts){
                updateIds.add(r.getId());

                //We want to delete any appointments that have changeStatus == ChangeType.DELETE but are not in the
                //list of rejected items.  We don't wait until cacheUpdate so that the UI changes immediately without a flash of old content.
                if (r.getChangeType().equals(ChangeType.DELETE) && !rejectedIds.contains(r.getId())){
                    cache.serverUpdateComplete(r, HttpStatus.SC_OK, ErrorStatus.SUCCESS, null);
                }
            }
            
            //before we start loading calendar data, cleanup to avoid duplicates and prevent issues
            //with days that are new (have a local day short of what we might have before from the server}

            if (CalendarProvider.SelectedCalendarAPI.ALL_ITEMS_API.equals(api)){
                // All cached day rows of the API just pushed are removed. updateCache then
                // rebuilds rows only for the days inside the response's range.
                cache.deleteAll(CoziDataType.CALENDAR_DAY);                
            }
            else{
                cache.deleteAll(CoziDataType.BIRTHDAYS_DAY);
            }

            // The pushed ids and rejected ids let updateCache force-write accepted items and
            // record failures for rejected ones.
            updateCache(calendarResponse, updateIds, rejectedIds, api);
        }
        else{
            // something internal went wrong, probably network, retry later
             
            for (ResourceState r : appts)
            {
                cache.serverUpdateComplete(r, rs.getStatusCode(), rs.getErrorStatus(), rs.getErrorMessage());
            }
            updateErrors = true;
        }
        
        return updateErrors;
    }

    /**
     * Turns the server's rejected items into cache ids by adding APPOINTMENT_GUID_SUFFIX when it
     * is missing. The RejectedItem objects are updated in place too. A null list gives an empty
     * result.
     */
    private List<String> getRejectedIdsFromRejectedUpdates(List<RejectedItem> rejectedUpdates){
        List<String> rejectedIds = new ArrayList<String>();
        if (rejectedUpdates != null){
            for (RejectedItem rejectedUpdate : rejectedUpdates)
            {
                String id = rejectedUpdate.id;
                if (!id.substring(id.length() - APPOINTMENT_GUID_SUFFIX.length(), id.length()).equals(APPOINTMENT_GUID_SUFFIX))
                {
                    id = id + APPOINTMENT_GUID_SUFFIX;
                    rejectedUpdate.id = id;
                }
                rejectedIds.add(id);
            }
        }
        return rejectedIds;
    }

    /**
     * Merges a CalendarResponse into the cache in one transaction. Items are written first:
     * rejected ones are recorded as failures, ones just pushed are force-written, and the rest
     * only where there are no local changes. Next one day row is written per day in the range.
     * Finally the leftover rejected and pushed ids are settled. Both id lists are changed in
     * place.
     */
    private void updateCache(CalendarResponse calendarResponse, List<String> updateIds, List<String> rejectedIds,
                             CalendarProvider.SelectedCalendarAPI api)
    {
        TransactionCache cache = TransactionCache.getInstance(getApplicationContext());
        cache.startTransaction();
        try
        {
            for (CalendarItem calItem : calendarResponse.items.values())
            {
                ResourceState resource = new ResourceState(calItem.getId());
                if (calItem.isBirthday())
                {
                    resource.setDataType(CoziDataType.BIRTHDAY_ITEM);
                }
                else
                {
                    resource.setDataType(CoziDataType.CALENDAR_ITEM);
                }

                resource.setJson(calItem.getJSONString());
                resource.setChangeType(ChangeType.NONE);

                // Rejections are checked first, so an item that is both rejected and in updateIds
                // is recorded as failed and removed from both lists.
                if (rejectedIds.contains(resource.getId()))
                {
                    cache.serverUpdateComplete(resource, 598, ErrorStatus.FAILED, "Appointment update rejected");
                    rejectedIds.remove(resource.getId());
                    updateIds.remove(resource.getId());
                    continue;
                }

                if (updateIds.contains(resource.getId()))
                {
                    // The item's pending change was just sent, so the server copy overwrites it
                    // directly instead of being blocked by that local change.
                    cache.updateResource(resource);
                    updateIds.remove(resource.getId());
                    continue;
                }

                // Items that were not part of this push are written only when they have no local
                // changes, so edits made since the push survive.
                cache.updateIfNoLocalChanges(resource);
            }

            // walk through days and add all items / save
            Calendar temp = Calendar.getInstance();
            temp.setTime(calendarResponse.startDate);

            Calendar endDate = Calendar.getInstance();
            endDate.setTime(calendarResponse.endDate);

            // Days run from startDate up to but not including endDate. An endDate exactly N days
            // after startDate yields N day rows.
            while (temp.before(endDate))
            {
                String dayKey = DateFormats.yearMonthToString(temp.getTime());
                // A day with no entry in the response gets an empty CalendarDay, so every day in
                // the range has a row.
                List<CalendarDayItem> calDayItems = calendarResponse.days.get(dayKey);
                CalendarDay calDay;
                if (calDayItems != null)
                {
                    calDay = new CalendarDay(temp.getTime(), calDayItems);

                    if (!CalendarProvider.SelectedCalendarAPI.BIRTHDAYS_API.equals(api)){
                        //collect all birthdays for separate day item
                        CalendarDay tempBirthdaysDay = null; 
                        // For the all-items API, birthdays found on a day are moved out of the
                        // regular day row into a separate BIRTHDAYS_DAY row.
                        List<CalendarItem> calItemsToRemove = new LinkedList<CalendarItem>();
                        for (CalendarDayItem calDayItem : calDayItems)
                        {
                            // Day entries point into the items map by id. An entry with no item
                            // there is not treated as a birthday.
                            CalendarItem calItem = calendarResponse.items.get(calDayItem.id);
                            if (calItem != null && calItem.isBirthday())
                            {
                                //TODO: Consider extracting this out of the parent loop to avoid excess db interactions
                                if (tempBirthdaysDay == null)
                                {
                                    String birthdayDayId = DateFormats.monthOnlyWithSpaceToString(temp.getTime());
                                    // The existing birthday-day row for this day is read and
                                    // merged, so birthdays already stored for it are kept.
                                    ResourceState bDaysResource = cache.getResource(birthdayDayId);
                                    if (bDaysResource != null)
                                    {
                                        tempBirthdaysDay = com.cyrazo.androidfree.newmodel.Model.parseObject(bDaysResource.getJson(), CalendarDay.class);
                                    }
                                    
                                    if (tempBirthdaysDay == null)
                                    {
                                        tempBirthdaysDay = new CalendarDay(temp.getTime());
                                    }
                                    tempBirthdaysDay.setIsBirthdayDay(true);
                                }
    
                                // remove in case it's already there
                                tempBirthdaysDay.removeItem(calItem);
                                // Remove-then-add keeps the item from being listed twice when the
                                // cached birthday day already held it.
                                tempBirthdaysDay.addItem(calItem);
                                calItemsToRemove.add(calItem);
                            }
                        }
    
                        // Done after the scan, so the regular CALENDAR_DAY row keeps only
                        // non-birthday items.
                        for (CalendarItem calItem : calItemsToRemove)
                        {
                            calDay.removeItem(calItem);
                        }
                        
                        if (tempBirthdaysDay != null)
                        {
                            ResourceState resource = new ResourceState(tempBirthdaysDay.getId());
                            resource.setDataType(CoziDataType.BIRTHDAYS_DAY);
                            resource.setJson(tempBirthdaysDay.getJSONString());
                            resource.setChangeType(ChangeType.NONE);
    
                            // The birthday-day row is not written when it has local changes.
                            cache.updateIfNoLocalChanges(resource);
                        }
                    }
                }
                else
                {
                    calDay = new CalendarDay(temp.getTime());
                }
                
                if (CalendarProvider.SelectedCalendarAPI.BIRTHDAYS_API.equals(api)){
                    // For the birthdays API the day row itself is flagged as a birthday day and
                    // stored as BIRTHDAYS_DAY instead of CALENDAR_DAY.
                    calDay.setIsBirthdayDay(true);
                }

                ResourceState resource = new ResourceState(calDay.getId());
                CoziDataType dayDataType = CoziDataType.CALENDAR_DAY;
                if (CalendarProvider.SelectedCalendarAPI.BIRTHDAYS_API.equals(api))
                {
                    dayDataType = CoziDataType.BIRTHDAYS_DAY;
                }
                resource.setDataType(dayDataType);
                resource.setJson(calDay.getJSONString());
                resource.setChangeType(ChangeType.NONE);

                // Day rows with local changes are left alone.
                cache.updateIfNoLocalChanges(resource);

                // Advancing by calendar date keeps the same time of day across daylight-saving
                // changes.
                temp.add(Calendar.DATE, 1);
            }

            if (rejectedIds.size() > 0)
            {
                // These rejected ids did not appear among the returned items. Their cached rows
                // are recorded as failed with 598.
                for (String rId : rejectedIds)
                {
                    // not found - failure
                    ResourceState r = cache.getResource(rId);
                    cache.serverUpdateComplete(r, 598, ErrorStatus.FAILED, "Appointment update rejected");
                    updateIds.remove(rId);
                }
            }

            // These pushed ids did not appear among the returned items, for example confirmed
            // deletes. Each cached row still present is set to NONE and recorded as a success with
            // 200.
            if (updateIds != null && updateIds.size() > 0)
            {
                for (String rId : updateIds)
                {
                    // we can't reset the changes here b/c if there is a new one the cache will take care
                    ResourceState r = cache.getResource(rId);
                    if (r != null)
                    {
                        r.setChangeType(ChangeType.NONE);
                        cache.serverUpdateComplete(r, 200, ErrorStatus.SUCCESS, null);
                    }
                }
            }

            // The CALENDAR_ITEM flag is set for either API.
            cache.setHasLoadedData(CoziDataType.CALENDAR_ITEM, true); // since month loaded is start to end
        }
        finally
        {
            cache.endTransaction();
        }
    }

    /**
     * Find the number of days in this month
     * 
     * @param month
     *            date in the month
     */
    private int getDaysInMonth(Date month)
    {
        // Uses Calendar.getActualMaximum on the day-of-month field after moving to the first day.
        // For example, a date in a 30-day month returns 30.
        Calendar c = Calendar.getInstance();
        c.setTime(month);
        c.set(Calendar.DAY_OF_MONTH, 1);

        int maxDay = c.getActualMaximum(Calendar.DATE);

        return maxDay;
    }

    /**
     * Update the resource on the server
     * 
     * @param resource
     *            resource to update
     * @return rest call response
     */
    private RestResponse updateResourceOnServer(ResourceState resource) throws IOException
    {
        // CREATE and UPDATE both go through REST_CALLER.update, and DELETE goes through delete.
        // Any other change type returns null, which doUpdate treats as no response.
        RestResponse response = null;

        if (ChangeType.CREATE.equals(resource.getChangeType()))
        {
            response = RestCaller.REST_CALLER.update(CoziRestService.this, resource);
        }
        else if (ChangeType.UPDATE.equals(resource.getChangeType()))
        {
            response = RestCaller.REST_CALLER.update(CoziRestService.this, resource);
        }
        else if (ChangeType.DELETE.equals(resource.getChangeType()))
        {
            response = RestCaller.REST_CALLER.delete(CoziRestService.this, resource);
        }

        return response;
    }

    /**
     * Download the image at the given url into an app-private file. The content is written to a temporary
     * file first, which is then renamed to the final file name.
     * 
     * @param url
     *            the url of the content to download
     * @param filePrefix
     *            prefix for the local file name
     */
    private void downloadImage(String url, String filePrefix)
    {
        // Fetches one image over HTTP with the shared client and copies the body into an
        // app-private file named from the URL and prefix. The bytes go to fileName + "tmp" first,
        // and that temporary file is then renamed to the final name. Errors are logged, not
        // thrown, so the loop in onHandleIntent carries on with the next URL.
        FileOutputStream fOut = null;
        String fileName;
        String fileNameTemp;
        InputStream inputStream = null;

        if (!StringUtils.isNullOrEmpty(url))
        {
            // verify URL
            try
            {
                // The URL object exists only to validate the string. A malformed URL is logged and
                // the method returns without making any request.
                @SuppressWarnings("unused")
                URL theUrl = new URL(url);
            }
            catch (MalformedURLException e)
            {
                LogUtils.log("CoziRestService", "Invalid image url returned by config", e);
                return;
            }

            CloseableHttpClient client = RestUtils.getDefaultHttpClient();
            HttpGetHC4 getRequest = new HttpGetHC4(url);
            try
            {
                CloseableHttpResponse getResponse = client.execute(getRequest);
                final int statusCode = getResponse.getStatusLine().getStatusCode();
                // A non-200 status is only logged. The body, if any, is still written to the file.
                if (statusCode != HttpStatus.SC_OK)
                {
                    LogUtils.w(this, LOG_TAG, "ImageDownloader: Error " + statusCode + " while retrieving bitmap from " + url);
                }

                final HttpEntity entity = getResponse.getEntity();
                if (entity != null)
                {
                    // The final name comes from StringUtils.urlToFileName with the cobrand key as
                    // prefix.
                    fileName = StringUtils.urlToFileName(url, filePrefix);
                    fileNameTemp = fileName + "tmp";

                    try
                    {
                        inputStream = entity.getContent();
                        BufferedInputStream bis = new BufferedInputStream(inputStream);
                        // openFileOutput writes into the app's private files directory, which is
                        // where getFileStreamPath looks below.
                        fOut = CoziRestService.this.openFileOutput(fileNameTemp, Context.MODE_PRIVATE);
                        byte[] buffer = new byte[1024];
                        // Copies in 1024-byte chunks until read returns -1 at end of stream.
                        for (int l = bis.read(buffer); l != -1; l = bis.read(buffer))
                        {
                            fOut.write(buffer, 0, l);
                        }

                    }
                    catch (FileNotFoundException e)
                    {
                        LogUtils.log("CoziRestService", "Error saving image cache to file", e);
                    }
                    catch (IllegalStateException e)
                    {
                        LogUtils.w(this, LOG_TAG, "Error while retrieving bitmap from " + url, e);
                    }
                    catch (IOException e)
                    {
                        LogUtils.w(this, LOG_TAG, "I/O error while retrieving bitmap from " + url, e);
                    }
                    finally
                    {
                        // The streams are closed and the entity consumed only when the file was
                        // opened. A failure to open the file leaves that cleanup to
                        // releaseConnection below.
                        if (fOut != null)
                        {
                            if (inputStream != null)
                            {
                                inputStream.close();
                            }
                            entity.consumeContent();
                            try
                            {
                                fOut.flush();
                                fOut.close();
                            }
                            catch (IOException e)
                            {
                                LogUtils.log("CoziRestService", "Error clossing file stream", e);
                            }
                        }
                    }

                    File fileTemp = this.getFileStreamPath(fileNameTemp);
                    File file = this.getFileStreamPath(fileName);

                    // The rename swaps the finished temporary file into the final name. Its
                    // boolean result is not checked.
                    fileTemp.renameTo(file);
                }
            }
            catch (Exception e)
            {
                // Any other failure aborts the request so its connection is not reused
                // mid-transfer.
                getRequest.abort();
                LogUtils.w(this, LOG_TAG, "I/O error while retrieving bitmap from " + url, e);
            }
            finally
            {
                // The connection is released whether or not the download succeeded.
                getRequest.releaseConnection();
            }
        }
    }
}
