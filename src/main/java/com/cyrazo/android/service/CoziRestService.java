/*
 * Runs in the background under WorkManager: it reads an action string from its input data,
 * performs one REST operation for it and reports the outcome with broadcasts. The operations are
 * pulling a resource type from the server into the TransactionCache, pushing pending local
 * changes, uploading a photo, sending smart-add text or downloading images. Pulls send a stored
 * ETag (one SharedPreferences file per model class, or ETagManager and month keys for calendar and
 * reminders). A 304 reply leaves the cache untouched. mContext is set at the start of doWork and
 * every helper depends on it. startServiceWorker chains requests under one unique work name, so
 * queued actions run one after another.
 */
package com.cyrazo.android.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.cyrazo.android.data.AccountInfoProvider;
import com.cyrazo.android.data.AccountPersonProvider;
import com.cyrazo.android.data.CalendarProvider;
import com.cyrazo.android.data.ClientConfigurationProvider;
import com.cyrazo.android.data.ExternalCalendarProvider;
import com.cyrazo.android.data.SubscriptionProvider;
import com.cyrazo.android.data.rest.ETagManager;
import com.cyrazo.android.data.rest.ResponseStatus;
import com.cyrazo.android.data.rest.RestResponse;
import com.cyrazo.android.data.rest.RestUtils;
import com.cyrazo.android.receiver.notification.CoziNotificationScheduler;
import com.cyrazo.android.util.AlertUtils;
import com.cyrazo.android.util.UserUtils;
import com.cyrazo.android.kotlin.AccountInfo;
import com.cyrazo.data.model.AccountPerson;
import com.cyrazo.data.model.AgendaEmailSettings;
import com.cyrazo.data.model.CalendarBatchUpdateDetails;
import com.cyrazo.data.model.CalendarDay;
import com.cyrazo.data.model.CalendarItem;
import com.cyrazo.data.model.CalendarResponse;
import com.cyrazo.data.model.ClientConfiguration;
import com.cyrazo.data.model.ClientStatus;
import com.cyrazo.data.model.CreateAccount;
import com.cyrazo.data.model.DeviceNotificationSettings;
import com.cyrazo.data.model.DinnerTonight;
import com.cyrazo.data.model.ExternalCalendar;
import com.cyrazo.data.model.ListInfo;
import com.cyrazo.data.model.ListItem;
import com.cyrazo.data.model.ListModel;
import com.cyrazo.data.model.Model;
import com.cyrazo.data.model.PendingReminders;
import com.cyrazo.data.model.PhoneSettings;
import com.cyrazo.data.model.Recipe;
import com.cyrazo.data.model.SubscribeICal;
import com.cyrazo.data.model.Subscription;
import com.cyrazo.data.model.SubscriptionOffering;
import com.cyrazo.data.model.Themes;
import com.cyrazo.data.model.old.CarrierInformation;
import com.cyrazo.data.model.old.OldModel;
import com.cyrazo.data.model.old.SubscriptionEvent;
import com.cyrazo.data.model.shopping.ShoppingList;
import com.cyrazo.data.model.todo.ToDoList;
import com.cyrazo.data.repository.cache.ResourceState;
import com.cyrazo.data.repository.cache.ResourceState.ChangeType;
import com.cyrazo.data.repository.cache.ResourceState.CoziDataType;
import com.cyrazo.data.repository.cache.ResourceState.ErrorStatus;
import com.cyrazo.data.repository.cache.TransactionCache;
import com.cyrazo.data.util.DateFormats;
import com.cyrazo.data.util.DateUtils;
import com.cyrazo.data.util.JsonUtils;
import com.cyrazo.data.util.LogUtils;
import com.cyrazo.android.util.StringUtils;
import com.cyrazo.data.util.sharedPreferences.PreferencesUtils;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.BufferedInputStream;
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
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGetHC4;
import org.apache.http.impl.client.CloseableHttpClient;
import org.json.JSONException;

import static com.cyrazo.android.data.rest.RestCaller.REST_CALLER;
import static com.cyrazo.android.util.ActivityUtils.ACCOUNT_FACADE;
import static com.cyrazo.data.util.sharedPreferences.CoziPreferenceFile.PENDING_REMINDERS_ETAGS;

/**
 * REST API calls for Cozi that load some data and send the results back with a broadcast intent.
 */
public class CoziRestService extends Worker {

    /**
     * Used by startServiceWorker as both the request tag and the unique work name, so every
     * enqueued action joins the same chain.
     */
    public final static String ACTION_SERVICE_UPDATE = "CoziRestServiceWorker";
    /**
     * Key in the worker's input Data that holds the action string doWork dispatches on; a missing
     * key gives a null action, which matches none of the branches.
     */
    public final static String ACTION_TAG = "Action";

    /**
     * Extra on LOAD_ERROR broadcasts, holding the CoziDataType name as produced by the enum's
     * toString.
     */
    public final static String KEY_DATA_TYPE = "dataType";
    /**
     * Extra carrying the HTTP-style status code on photo and load-error broadcasts; after an
     * IOException it is the 599 set locally rather than a server value.
     */
    public static final String KEY_STATUS_CODE = "statusCode";
    /**
     * Input key for the recipe id that UPLOAD_RECIPE_PHOTO attaches the photo to; read together
     * with the menu flag key below.
     */
    public static final String KEY__RECIPE_PHOTO__RECIPE_BOX_ID = "KEY__RECIPE_PHOTO__RECIPE_BOX_ID";
    public static final String KEY__RECIPE_PHOTO__IS_MENU = "KEY__RECIPE_PHOTO__IS_MENU";
    /**
     * Extra on the to-do and shopping list broadcasts: an array of list ids whose header rows
     * cacheLists reported as written. It is left out when that list is empty.
     */
    public static final String KEY_UPDATED_IDS = "updatedIds";
    /**
     * Input key holding the calendar date as epoch milliseconds; doWork treats a missing value
     * (read as -1) as "do not load".
     */
    public static final String KEY_CALENDAR_DATE = "calDate";
    /**
     * Input key that makes loadClientConfiguration request without an ETag, forcing a full reply
     * even when the cache is filled.
     */
    public static final String KEY_SKIP_ETAG = "skipEtag";
    public static final String KEY_PHONE_NUMBER_KEY = "phoneNumberKey";
    public static final String KEY_PHOTO_FILE_PATH = "photoFilePath";
    public static final String KEY_PHOTO_JSON = "photoJson";
    public static final String KEY_COBRAND_KEY = "cobrandKey";
    public static final String KEY_IMAGE_URLS = "imageUrls";
    public static final String KEY_SMART_ADD_INPUT = "smartAddInput";
    /**
     * Extra on the SMART_ADD broadcast with the server's raw reply text, or null when no response
     * object came back.
     */
    public static final String KEY_SMART_ADD_OUTPUT = "smartAddOutput";

    /**
     * Key for the saved ETag inside each model class's preference file; it is also the prefix for
     * calendar and reminder ETag keys, as in "etag" plus a month string.
     */
    public static final String FIELD_ETAG = "etag";
    public static final String FIELD_VERSION = "version";

    /**
     * Year used as a fixed date range for birthday batch updates in processAppointmentUpdates, so
     * every birthday push targets the same year rather than the selected day's year.
     */
    public static final int BIRTHDAY_YEAR_IN_FUTURE = 2092;
    /**
     * Day count for the birthday load, large enough to cover a leap year from the year's first
     * day.
     */
    public static final int MAX_DAYS_IN_YEAR = 366;

    /**
     * Application context assigned at the start of doWork; it is null before that, so no helper
     * may run before doWork has begun.
     */
    private Context mContext;

    /**
     * Same suffix that getRejectedIdsFromRejectedUpdates appends as a literal when it normalises
     * rejected appointment ids.
     */
    private static final String APPOINTMENT_GUID_SUFFIX = "-a";

    private static final String LOG_TAG = "CoziRestService";



    /**
     * The constructor only passes its arguments to Worker; mContext stays unset here and is filled
     * in doWork.
     */
    public CoziRestService(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Sends a bare intent carrying only the action through filterBroadcast, so both in-process and
     * manifest receivers of this app see it; relies on mContext already being set.
     */
    protected void sendIntent(String action) {
        Intent i = new Intent();
        i.setAction(action);
        filterBroadcast(mContext, i);
    }

    /**
     * Returns failure only when the work was stopped before starting. Every other path returns
     * success from the finally block, even after an exception, so WorkManager does not retry and
     * the unique chain keeps moving. SERVICE_STARTED and SERVICE_STOPPED bracket the work for
     * listeners.
     */
    @NonNull
    @Override
    public Result doWork() {

        // A stopped task returns before mContext is set, so neither the start nor the stop
        // broadcast is sent in that case.
        if(isStopped()) {
            LogUtils.d(LOG_TAG, "do nothing - the task has been stopped");
            return Result.failure();
        }

        try {
            // mContext must be assigned before sendIntent and every loader below, since they all
            // read it instead of calling getApplicationContext.
            mContext = getApplicationContext();

            sendIntent("com.cyrazo.android.actions.SERVICE_STARTED");

            String action = getInputData().getString(ACTION_TAG);
            // Defaults to the all-items API; only the two birthday actions switch it, and only
            // processLocalUpdates reads it.
            CalendarProvider.SelectedCalendarAPI selectedApi = CalendarProvider.SelectedCalendarAPI.ALL_ITEMS_API;

            // Sign-up is the one action that runs without stored credentials. Any other action
            // without credentials does nothing, yet still ends with the stop broadcast and a
            // success result.
            if ("com.cyrazo.android.actions.DO_SIGNUP".equals(action)) {
                doSignUp();
            } else if (ACCOUNT_FACADE.getCredentials(mContext) != null) {

                // Birthday actions use the birthdays API, everything else uses the all-items API.
                if ("com.cyrazo.android.actions.PROCESS_LOCAL_BIRTHDAYS_CHANGES".equals(action) || "com.cyrazo.android.actions.UPDATE_CALENDAR_BIRTHDAYS".equals(action)) {
                    selectedApi = CalendarProvider.SelectedCalendarAPI.BIRTHDAYS_API;
                }

                // Both local-change actions run the same push routine; the birthday variant
                // differs only in the calendar API chosen above, which decides how appointment
                // batches are dated and cached.
                if ("com.cyrazo.android.actions.PROCESS_LOCAL_CHANGES".equals(action)
                        || "com.cyrazo.android.actions.PROCESS_LOCAL_BIRTHDAYS_CHANGES".equals(action)) {
                    processLocalUpdates(selectedApi);
                } else if ("com.cyrazo.android.actions.UPDATE_TODO_LISTS".equals(action)) {
                    loadLists(CoziDataType.TODO_LIST);
                } else if ("com.cyrazo.android.actions.UPDATE_SHOPPING_LISTS".equals(action)) {
                    loadLists(CoziDataType.SHOPPING_LIST);
                } else if ("com.cyrazo.android.actions.UPDATE_CALENDAR".equals(action)) {
                    // -1 is the default when the date key is absent, and in that case no calendar
                    // month is loaded.
                    long date = getInputData().getLong(KEY_CALENDAR_DATE, -1);
                    if (date != -1) {
                        loadCalendarMonth(new Date(date));
                    }
                } else if ("com.cyrazo.android.actions.UPDATE_CALENDAR_BIRTHDAYS".equals(action)) {
                    // Same -1 rule as the monthly load; the date only decides which year is
                    // truncated to in loadCalendarBirthdays.
                    long date = getInputData().getLong(KEY_CALENDAR_DATE, -1);
                    if (date != -1) {
                        loadCalendarBirthdays(new Date(date));
                    }
                }  else if ("com.cyrazo.android.actions.ACTION_UPDATE_EXTERNAL_CALENDARS".equals(action)) {
                    loadExternalCalendars();
                } else if ("com.cyrazo.android.actions.UPDATE_PENDING_REMINDERS".equals(action)) {
                    loadPendingReminders();
                } else if ("com.cyrazo.android.actions.ACTION_UPDATE_CLIENT_CONFIGURATION".equals(action)) {
                    // Defaults to false, so the stored ETag is used unless the caller asks
                    // otherwise.
                    boolean skipEtag = getInputData().getBoolean(KEY_SKIP_ETAG, false);
                    loadClientConfiguration(skipEtag);
                } else if ("com.cyrazo.android.actions.ACTION_UPDATE_DINNER_TONIGHT".equals(action)) {
                    loadDinnerTonightData();
                } else if ("com.cyrazo.android.actions.ACTION_UPDATE_THEMES".equals(action)) {
                    loadThemes();
                } else if ("com.cyrazo.android.actions.ACTION_UPDATE_RECIPES".equals(action)) {
                    // Both loads always run because each result is stored before the test.
                    // loadRecipes suppresses loadData's own broadcast, so RECIPES_UPDATED goes out
                    // once here, and only when both return true. A 304 on either makes loadData
                    // return false, so a not-modified reply also skips this broadcast.
                    boolean userRecipesLoadSuccess = loadRecipes(false);
                    boolean curatedRecipesLoadSuccess = loadRecipes(true);
                    if (curatedRecipesLoadSuccess && userRecipesLoadSuccess) {
                        Intent i = new Intent();
                        i.setAction("com.cyrazo.android.actions.RECIPES_UPDATED");
                        CoziRestService.filterBroadcast(mContext, i);
                    }
                } else if ("com.cyrazo.android.actions.UPDATE_CLIENT_STATUS".equals(action)) {
                    loadClientStatus();
                } else if ("com.cyrazo.android.actions.UPDATE_SUBSCRIPTION".equals(action)) {
                    loadSubscription();
                } else if ("com.cyrazo.android.actions.UPDATE_SUBSCRIPTION_OFFERING".equals(action)) {
                    loadSubscriptionOffering();
                } else if ("com.cyrazo.android.actions.UPDATE_CARRIER_INFORMATION".equals(action)) {
                    loadCarrierInformation();
                } else if ("com.cyrazo.android.actions.UPDATE_PHONE_SETTINGS".equals(action)) {
                    loadPhoneSettings();
                } else if ("com.cyrazo.android.actions.UPDATE_DEVICE_NOTIFICATION_SETTINGS".equals(action)) {
                    loadDeviceNotificationSettings();
                } else if ("com.cyrazo.android.actions.RESEND_PHONE_ACTIVATION".equals(action)) {
                    // The phone number key may be absent, in which case null is passed straight to
                    // the REST call.
                    String phoneNumber = getInputData().getString(KEY_PHONE_NUMBER_KEY);
                    resendPhoneActivation(phoneNumber);
                } else if ("com.cyrazo.android.actions.UPLOAD_PHOTO".equals(action)) {
                    String photoFilePath = getInputData().getString(KEY_PHOTO_FILE_PATH);
                    uploadPhoto(photoFilePath);
                } else if ("com.cyrazo.android.actions.UPLOAD_RECIPE_PHOTO".equals(action)) {
                    String photoFilePath = getInputData().getString(KEY_PHOTO_FILE_PATH);
                    // The menu flag defaults to false when the caller leaves it out; the recipe id
                    // and file path are passed as read, possibly null.
                    uploadRecipePhoto( getInputData().getString(KEY__RECIPE_PHOTO__RECIPE_BOX_ID), photoFilePath , getInputData().getBoolean(KEY__RECIPE_PHOTO__IS_MENU, false) );
                } else if ("com.cyrazo.android.actions.UPDATE_COBRAND_IMAGES".equals(action)) {
                    String cobrandKey = getInputData().getString(KEY_COBRAND_KEY);
                    String[] imageUrls = getInputData().getStringArray(KEY_IMAGE_URLS);
                    // Images are downloaded one by one in the order given. A null or empty array
                    // skips downloading, but the client-configuration broadcast below is still
                    // sent either way.
                    if (imageUrls != null && imageUrls.length > 0) {
                        for (int i = 0; i < imageUrls.length; i++) {
                            downloadImage(imageUrls[i], cobrandKey);
                        }
                    }
                    // Notify client configuration listeners
                    Intent i = new Intent();
                    i.setAction(CoziDataType.CLIENT_CONFIGURATION.broadcastAction);
                    CoziRestService.filterBroadcast(mContext, i);
                } else if ("com.cyrazo.android.actions.ACTION_UPDATE_AGENDA_EMAIL_SETTINGS".equals(action)) {
                    loadEmailNotificationSettings();
                } else if ("com.cyrazo.android.actions.ACTION_UPDATE_ACCOUNT".equals(action)) {
                    loadAccountInfo();
                } else if ("com.cyrazo.android.actions.ACTION_UPDATE_ACCOUNT_PERSONS".equals(action)) {
                    loadAccountPersons();
                } else if ("com.cyrazo.android.action.ACTION_UPDATE_SUBSCRIBE_ICAL_GET".equals(action)) {
                    loadSubscribeICalGet();
                } else if ("com.cyrazo.android.actions.ACTION_SUBMIT_CALENDAR_PARSER".equals(action)) {
                    String smartAddInput = getInputData().getString(KEY_SMART_ADD_INPUT);
                    submitSmartAddInput(smartAddInput);
                }
            }

        } catch (Throwable t) {
            // Swallow the exception, but send it to Crashlytics.
            LogUtils.i("CoziRestService", t.toString());
            // Any Throwable from the dispatch, including runtime errors, is logged and recorded
            // here rather than ending the work, so the finally block still runs.
            FirebaseCrashlytics.getInstance().recordException(t);
        } finally {
            try {
                // Sent from finally so listeners waiting on the start broadcast also receive a
                // stop after a failure; its own errors are caught separately so they cannot skip
                // the return.
                sendIntent("com.cyrazo.android.actions.SERVICE_STOPPED");
            } catch (Throwable t) {
                // Swallow the exception, but send it to Crashlytics.
                LogUtils.i("CoziRestService", t.toString());
                FirebaseCrashlytics.getInstance().recordException(t);
            }
            // Returning from finally overrides any exception still in flight, so the work always
            // reports success once it got past the stop check.
            return Result.success();
        }
    }

    /**
     * Completes a pending sign-up stored in the cache under the fixed id "householdSignup".
     * Nothing happens if that row is absent. Otherwise the stored JSON is turned into a
     * CreateAccount, sent, the result recorded on the row, the row passed to
     * deleteIfNoLocalChanges and the SIGN_UP broadcast sent.
     */
    private void doSignUp() {
        TransactionCache cache = TransactionCache.getInstance(getApplicationContext());

        ResourceState resourceState = cache.getResource("householdSignup");
        if (resourceState != null) {
            CreateAccount newAccount = JsonUtils.jsonStringToNewModel(resourceState.getJson(), CreateAccount.class);
            ResponseStatus responseStatus = ACCOUNT_FACADE.createAccount(mContext, REST_CALLER, newAccount);

            // The server result is written onto the row before the delete attempt, so the delete
            // call sees the row in its completed state.
            cache.serverUpdateComplete(resourceState, responseStatus.getStatusCode(),
                    responseStatus.getErrorStatus(),
                    responseStatus.getErrorMessage());

            cache.deleteIfNoLocalChanges(resourceState.getId(), false);

            sendIntent(ResourceState.CoziDataType.SIGN_UP.broadcastAction);

        }
    }

    /**
     * Uploads one photo file. The status starts as a blank ResponseStatus; an IOException marks it
     * RETRY with code 599. On success the reply JSON is cached under the file path and
     * PHOTO_UPLOADED carries JSON, path and code. Otherwise the failure is recorded on a PHOTO row
     * and PHOTO_UPLOAD_ERROR carries only the code.
     */
    private void uploadPhoto(String photoFilePath) {
        ResponseStatus responseStatus = new ResponseStatus();

        try {
            RestResponse restResponse = REST_CALLER.uploadPhoto(mContext, photoFilePath, true);
            responseStatus = RestUtils.processResponseStatus(restResponse);
        } catch (IOException e) {
            LogUtils.d(mContext, LOG_TAG, "Photo upload failed, status: " + responseStatus.getStatusCode(), e);
            responseStatus.setErrorStatus(ErrorStatus.RETRY);
            responseStatus.setErrorMessage(e.getMessage());
            responseStatus.setStatusCode(599);
        }

        TransactionCache transactionCache = TransactionCache.getInstance(mContext);

        // The row id is the local file path, so the cached upload result can later be looked up by
        // the same path that was uploaded.
        ResourceState resourceState = new ResourceState(photoFilePath);
        resourceState.setDataType(CoziDataType.PHOTO);
        resourceState.setChangeType(ChangeType.NONE);

        // Only SUCCESS takes this branch; RETRY from an IOException and any other status from
        // processResponseStatus go to the error branch.
        if (ErrorStatus.SUCCESS.equals(responseStatus.getErrorStatus())) {
            String output = responseStatus.getRestResponse().getOutput();
            resourceState.setJson(output);
            transactionCache.updateResource(resourceState);

            Intent updatesServicesIntent = new Intent();
            updatesServicesIntent.setAction("com.cyrazo.android.actions.PHOTO_UPLOADED");
            updatesServicesIntent.putExtra(KEY_PHOTO_JSON, output);
            updatesServicesIntent.putExtra(KEY_PHOTO_FILE_PATH, photoFilePath);
            updatesServicesIntent.putExtra(KEY_STATUS_CODE, responseStatus.getStatusCode());

            filterBroadcast(mContext, updatesServicesIntent);
        } else {
            // On failure the row gets the current time as its last local change before
            // serverUpdateComplete records the status, code and message on it.
            resourceState.setTimeLastLocalChange(System.currentTimeMillis());
            transactionCache.serverUpdateComplete(resourceState, responseStatus.getStatusCode(), responseStatus.getErrorStatus(), responseStatus.getErrorMessage());

            Intent updatesServicesIntent = new Intent();
            updatesServicesIntent.setAction("com.cyrazo.android.actions.PHOTO_UPLOAD_ERROR");
            updatesServicesIntent.putExtra(KEY_STATUS_CODE, responseStatus.getStatusCode());

            filterBroadcast(mContext, updatesServicesIntent);
        }
    }


    /**
     * Same flow as uploadPhoto, but the file is attached to the given recipe with the menu flag.
     * The cached row is typed UPLOADED_RECIPE_PHOTO and the broadcasts use the
     * RECIPE_PHOTO_UPLOADED and RECIPE_PHOTO_UPLOAD_ERROR actions.
     */
    private void uploadRecipePhoto(String recipeId, String photoFilePath, Boolean asMenu) {

        ResponseStatus responseStatus = new ResponseStatus();
            try {
                RestResponse restResponse = REST_CALLER.uploadPhotoToRecipe(mContext, recipeId, photoFilePath, asMenu, true);
                responseStatus = RestUtils.processResponseStatus(restResponse);
            } catch (IOException e) {
                LogUtils.d(mContext, LOG_TAG, "Photo upload failed, status: " + responseStatus.getStatusCode(), e);
                responseStatus.setErrorStatus(ErrorStatus.RETRY);
                responseStatus.setErrorMessage(e.getMessage());
                responseStatus.setStatusCode(599);
            }


        TransactionCache transactionCache = TransactionCache.getInstance(mContext);

        ResourceState resourceState = new ResourceState(photoFilePath);
        resourceState.setDataType(CoziDataType.UPLOADED_RECIPE_PHOTO);
        resourceState.setChangeType(ChangeType.NONE);


        if (ErrorStatus.SUCCESS.equals(responseStatus.getErrorStatus())) {
            String output = responseStatus.getRestResponse().getOutput();
            // Logs the raw reply under a separate tag before it is cached and broadcast.
            LogUtils.d("PHOTO_DEBUG", "uploadRecipePhoto: response: " + output);

            resourceState.setJson(output);
            transactionCache.updateResource(resourceState);

            Intent updatesServicesIntent = new Intent();
            updatesServicesIntent.setAction("com.cyrazo.android.actions.RECIPE_PHOTO_UPLOADED");
            updatesServicesIntent.putExtra(KEY_PHOTO_JSON, output);
            updatesServicesIntent.putExtra(KEY_PHOTO_FILE_PATH, photoFilePath);
            updatesServicesIntent.putExtra(KEY_STATUS_CODE, responseStatus.getStatusCode());

            filterBroadcast(mContext, updatesServicesIntent);
        } else {
            resourceState.setTimeLastLocalChange(System.currentTimeMillis());
            transactionCache.serverUpdateComplete(resourceState, responseStatus.getStatusCode(), responseStatus.getErrorStatus(), responseStatus.getErrorMessage());

            Intent updatesServicesIntent = new Intent();
            updatesServicesIntent.setAction("com.cyrazo.android.actions.RECIPE_PHOTO_UPLOAD_ERROR");
            updatesServicesIntent.putExtra(KEY_STATUS_CODE, responseStatus.getStatusCode());

            filterBroadcast(mContext, updatesServicesIntent);
        }
    }
    /**
     * Asks the server to resend the activation for the given phone number key. The processed reply
     * is not kept and no broadcast is sent. The status filled after an IOException stays local to
     * this method, so callers get no signal of the outcome.
     */
    private void resendPhoneActivation(String phoneNumberKey) {
        ResponseStatus responseStatus = new ResponseStatus();

        try {
            RestResponse restResponse = REST_CALLER.resendActivation(mContext, phoneNumberKey, true);
            RestUtils.processResponseStatus(restResponse);
        } catch (IOException e) {
            responseStatus.setErrorStatus(ErrorStatus.RETRY);
            responseStatus.setErrorMessage(e.getMessage());
            responseStatus.setStatusCode(599);
        }
    }

    /**
     * Common error broadcast for loaders: LOAD_ERROR with the data type name and the status code,
     * for example 599 when the request threw an IOException.
     */
    private void broadcastLoadError(final CoziDataType dataType, ResponseStatus responseStatus) {
        Intent i = new Intent();
        i.setAction("com.cyrazo.android.actions.LOAD_ERROR");
        i.putExtra(KEY_DATA_TYPE, dataType.toString());
        i.putExtra(KEY_STATUS_CODE, responseStatus.getStatusCode());
        filterBroadcast(mContext, i);
    }

    /**
     * Loads the subscription list. When the reply parses, every SUBSCRIPTION row is replaced by
     * one row per returned subscription. After the handler, loadData also scans the same reply for
     * purchases awaiting confirmation.
     */
    private void loadSubscription() {
        loadData(CoziDataType.SUBSCRIPTION, "com.cyrazo.android.actions.SUBSCRIPTION_UPDATED", Subscription.class, null, true,
                new HandleServerResponse() {
                    @Override
                    public void handleServerResponse(TransactionCache transactionCache, String output) {
                        List<Subscription> subscriptionList = Model.parseObjectsList(output, Subscription.class);
                        if (subscriptionList != null) {
                            // Clearing all rows before inserting makes subscriptions missing from
                            // the reply disappear locally; a reply that fails to parse leaves the
                            // old rows in place.
                            transactionCache.deleteAll(CoziDataType.SUBSCRIPTION);
                            for (Subscription subscription : subscriptionList) {

                                ResourceState resourceState = new ResourceState(subscription.getId());
                                resourceState.setDataType(CoziDataType.SUBSCRIPTION);
                                resourceState.setJson(subscription.getJSONString());
                                resourceState.setChangeType(ChangeType.NONE);
                                transactionCache.updateResource(resourceState);
                            }
                        }
                        // Called outside the null check, so the provider receives null when the
                        // reply could not be parsed.
                        SubscriptionProvider.getInstance(mContext).setSubscriptions(subscriptionList, true);
                    }
                }, false, false);
    }

    /**
     * Loads a single subscription offering; it is cached only when parsing succeeds, while the
     * provider is updated with either the parsed object or null.
     */
    private void loadSubscriptionOffering() {
        loadData(CoziDataType.SUBSCRIPTION_OFFERING, "com.cyrazo.android.actions.SUBSCRIPTION_OFFERING_UPDATED", SubscriptionOffering.class, null, true,
                new HandleServerResponse() {
                    @Override
                    public void handleServerResponse(TransactionCache transactionCache, String output) {
                        SubscriptionOffering subscriptionOffering = Model.parseObject(output, SubscriptionOffering.class);
                        if(subscriptionOffering != null) {
                            ResourceState resourceState = new ResourceState(subscriptionOffering.getId());
                            resourceState.setDataType(CoziDataType.SUBSCRIPTION_OFFERING);
                            resourceState.setJson(subscriptionOffering.getJSONString());
                            resourceState.setChangeType(ChangeType.NONE);
                            transactionCache.updateResource(resourceState);
                        }
                        SubscriptionProvider.getInstance(mContext).setSubscriptionOffering(subscriptionOffering);
                    }
                }, false, false);
    }

    /**
     * Client status goes through loadData like the others, but loadData routes this type to
     * getClientStatus, so a stored ETag is read yet never sent. The parsed object is cached under
     * its own id.
     */
    private void loadClientStatus() {
        loadData(CoziDataType.CLIENT_STATUS, "com.cyrazo.android.actions.CLIENT_STATUS_UPDATED", ClientStatus.class, null, true,
                new HandleServerResponse() {
                    @Override
                    public void handleServerResponse(TransactionCache transactionCache, String output) {
                        ClientStatus clientStatus = Model.parseObject(output, ClientStatus.class);

                            ResourceState resourceState = new ResourceState(clientStatus.getId());
                            resourceState.setDataType(CoziDataType.CLIENT_STATUS);
                            resourceState.setJson(clientStatus.getJSONString());
                            resourceState.setChangeType(ChangeType.NONE);
                            transactionCache.updateResource(resourceState);
                        }
                }, false, false);
    }

    /**
     * Carrier information uses the older model path, loadOldData, which always broadcasts on
     * success and always requests with the account flag set.
     */
    private void loadCarrierInformation() {
        loadOldData(CoziDataType.CARRIER_INFORMATION, "com.cyrazo.android.actions.CARRIER_INFORMATION_UPDATED", CarrierInformation.class, null);
    }

    /**
     * Fetches phone settings and stores the single parsed object under the id it reports,
     * replacing any earlier row with that id.
     */
    private void loadPhoneSettings() {
        loadData(CoziDataType.PHONE_SETTINGS, "com.cyrazo.android.actions.PHONE_SETTINGS_UPDATED", PhoneSettings.class, null, true,
                new HandleServerResponse() {
                    @Override
                    public void handleServerResponse(TransactionCache transactionCache, String output) {
                        PhoneSettings phoneSettings = Model.parseObject(output, PhoneSettings.class);

                        ResourceState resourceState = new ResourceState(phoneSettings.getId());
                        resourceState.setDataType(CoziDataType.PHONE_SETTINGS);

                        resourceState.setJson(phoneSettings.getJSONString());
                        resourceState.setChangeType(ChangeType.NONE);
                        transactionCache.updateResource(resourceState);
                    }
                }, false, false);
    }

    /**
     * Same single-object pattern as phone settings, for device notification settings: parse, store
     * under the returned id, mark as unchanged locally.
     */
    private void loadDeviceNotificationSettings() {
        loadData(CoziDataType.DEVICE_NOTIFICATION_SETTINGS, "com.cyrazo.android.actions.DEVICE_NOTIFICATION_SETTINGS_UPDATED", DeviceNotificationSettings.class, null, true,
                new HandleServerResponse() {
                    @Override
                    public void handleServerResponse(TransactionCache transactionCache, String output) {
                        DeviceNotificationSettings deviceNotificationSettings = Model.parseObject(output, DeviceNotificationSettings.class);

                        ResourceState resourceState = new ResourceState(deviceNotificationSettings.getId());
                        resourceState.setDataType(CoziDataType.DEVICE_NOTIFICATION_SETTINGS);

                        resourceState.setJson(deviceNotificationSettings.getJSONString());
                        resourceState.setChangeType(ChangeType.NONE);
                        transactionCache.updateResource(resourceState);
                    }
                }, false, false);
    }

    /**
     * Same single-object pattern for agenda email settings; loadData broadcasts the
     * AGENDA_EMAIL_SETTINGS_UPDATED action once the row is stored.
     */
    private void loadEmailNotificationSettings() {
        loadData(CoziDataType.AGENDA_EMAIL_SETTINGS, "com.cyrazo.android.actions.ACTION_AGENDA_EMAIL_SETTINGS_UPDATED", AgendaEmailSettings.class,
                null, true,
                new HandleServerResponse() {
                    @Override
                    public void handleServerResponse(TransactionCache transactionCache, String output) {
                        AgendaEmailSettings agendaEmailSettings = Model.parseObject(output, AgendaEmailSettings.class);

                        ResourceState resourceState = new ResourceState(agendaEmailSettings.getId());
                        resourceState.setDataType(CoziDataType.AGENDA_EMAIL_SETTINGS);

                        resourceState.setJson(agendaEmailSettings.getJSONString());
                        resourceState.setChangeType(ChangeType.NONE);
                        transactionCache.updateResource(resourceState);
                    }
                }, false, false);
    }

    /**
     * Stores the account info row and pushes the same object to AccountInfoProvider, so the
     * in-memory copy and the cache hold the same data after the load.
     */
    private void loadAccountInfo() {
        loadData(CoziDataType.ACCOUNT_INFO, "com.cyrazo.android.actions.ACCOUNT_UPDATED", AccountInfo.class, null, true,
                new HandleServerResponse() {
                    @Override
                    public void handleServerResponse(TransactionCache transactionCache, String output) {
                        AccountInfo account = Model.parseObject(output, AccountInfo.class);

                        ResourceState resourceState = new ResourceState(account.getId());
                        resourceState.setDataType(CoziDataType.ACCOUNT_INFO);
                        resourceState.setJson(account.getJSONString());
                        resourceState.setChangeType(ChangeType.NONE);
                        transactionCache.updateResource(resourceState);

                        AccountInfoProvider.getInstance(mContext).setAccountInfo(account);
                    }
                }, false, false);
    }

    /**
     * Loads the people on the account. The type is cleared through deleteAllWithNoLocalChanges,
     * then rows are rewritten with the server order in the sort field. The provider gets the list
     * only when it parsed.
     */
    private void loadAccountPersons() {
        loadData(CoziDataType.ACCOUNT_PERSON, "com.cyrazo.android.actions.c_UPDATED", AccountPerson.class, null, true,
                new HandleServerResponse() {
                    @Override
                    public void handleServerResponse(TransactionCache transactionCache, String output) {
                        List<AccountPerson> accountPersons = Model.parseObjectsList(output, AccountPerson.class);

                        if (accountPersons != null) {

                            transactionCache.deleteAllWithNoLocalChanges(CoziDataType.ACCOUNT_PERSON);
                            int i = 0;
                            for (AccountPerson accountPerson : accountPersons) {
                                ResourceState resourceState = new ResourceState(accountPerson.getId());
                                resourceState.setDataType(CoziDataType.ACCOUNT_PERSON);
                                resourceState.setJson(accountPerson.getJSONString());
                                resourceState.setChangeType(ChangeType.NONE);
                                // Sort follows reply order: the first person gets 0, the second 1,
                                // and so on, so readers that sort by this field keep the server's
                                // order.
                                resourceState.setSort(i++);
                                transactionCache.updateResource(resourceState);
                            }

                            AccountPersonProvider.getInstance(mContext).setAccountPersons(accountPersons);
                        }
                    }
                }, false, false);
    }

    /**
     * Loads the iCal subscriptions with the same clear-then-rewrite pattern and server-order sort
     * numbers as the account persons, without updating any provider.
     */
    private void loadSubscribeICalGet() {
        loadData(CoziDataType.SUBSCRIBE_ICAL, "com.cyrazo.android.actions.ACTION_SUBSCRIBE_ICAL_GET_UPDATED", SubscribeICal.class, null, true,
                new HandleServerResponse() {
                    @Override
                    public void handleServerResponse(TransactionCache transactionCache, String output) {
                        List<SubscribeICal> subscribeICals = Model.parseObjectsList(output, SubscribeICal.class);

                        if (subscribeICals != null) {

                            transactionCache.deleteAllWithNoLocalChanges(CoziDataType.SUBSCRIBE_ICAL);
                            int i = 0;
                            for (SubscribeICal subscribeICal : subscribeICals) {
                                ResourceState resourceState = new ResourceState(subscribeICal.getId());
                                resourceState.setDataType(CoziDataType.SUBSCRIBE_ICAL);
                                resourceState.setJson(subscribeICal.getJSONString());
                                resourceState.setChangeType(ChangeType.NONE);
                                resourceState.setSort(i++);
                                transactionCache.updateResource(resourceState);
                            }
                        }
                    }
                }, false, false);
    }

    /**
     * Loads either user or curated recipes depending on the "isCurated" flag.
     */
    private boolean loadRecipes(boolean isCurated) {

        // The two local subclasses only call super.getId. Their distinct class names make loadData
        // pick different SharedPreferences files, so user and curated recipes keep separate ETags.
        class CuratedRecipe extends Recipe {
            @Override
            public String getId() {
                return super.getId();
            }
        }

        class UserRecipe extends Recipe {
            @Override
            public String getId() {
                return super.getId();
            }
        }

        // Curated requests cache rows as CURATED_RECIPE and user requests as RECIPE, keeping the
        // two sets apart when one type is cleared.
        CoziDataType resourceStateType = isCurated ? CoziDataType.CURATED_RECIPE : CoziDataType.RECIPE;
        Class resourceStateClass = isCurated ? CuratedRecipe.class : UserRecipe.class;

        // suppressNotification is true, so loadData sends no broadcast of its own; its boolean
        // result goes back to doWork, which sends one combined RECIPES_UPDATED.
        return loadData(resourceStateType, "com.cyrazo.android.actions.RECIPES_UPDATED", resourceStateClass, null, true,
                new HandleServerResponse() {
                    @Override
                    public void handleServerResponse(TransactionCache transactionCache, String output) {
                        // The reply is parsed as plain Recipe objects; the local subclasses above
                        // only serve as the class argument to loadData.
                        List<Recipe> recipes = Model.parseObjectsList(output, Recipe.class);

                        // The clear runs before the null check, so a reply that fails to parse
                        // still clears this recipe type and writes nothing back.
                        transactionCache.deleteAllWithNoLocalChanges(resourceStateType);

                        if (recipes != null) {
                            for (Recipe recipe : recipes) {

                                // Mark each recipe with the kind that was requested.
                                recipe.setIsCurated(isCurated);
                                recipe.setIsMenu(false);

                                ResourceState resourceState = new ResourceState(recipe.getId());

                                // Only user recipes get a secondary id taken from getRecipeId;
                                // curated rows are found by their primary id alone.
                                if(!recipe.isCurated()) {
                                    resourceState.setSecondaryId(recipe.getRecipeId());
                                }

                                resourceState.setDataType(resourceStateType);
                                resourceState.setJson(recipe.getJSONString());
                                resourceState.setChangeType(ChangeType.NONE);
                                transactionCache.updateResource(resourceState);

                            }
                        }
                    }
                }, true, false);

    }

    /**
     * Loads client configuration, honouring skipEtag from the input data. The parsed object is
     * cached and also handed to ClientConfigurationProvider so the in-memory copy matches the row.
     */
    private void loadClientConfiguration(boolean skipEtag) {
        LogUtils.d("cozi-test5", "upgradeSub loading client config");
        loadData(CoziDataType.CLIENT_CONFIGURATION, "com.cyrazo.android.actions.CLIENT_CONFIGURATION_UPDATED", ClientConfiguration.class, null, true,
                new HandleServerResponse() {
                    @Override
                    public void handleServerResponse(TransactionCache transactionCache, String output) {
                        ClientConfiguration clientConfiguration = Model.parseObject(output, ClientConfiguration.class);

                        ResourceState resourceState = new ResourceState(clientConfiguration.getId());
                        resourceState.setDataType(CoziDataType.CLIENT_CONFIGURATION);
                        resourceState.setJson(clientConfiguration.getJSONString());
                        resourceState.setChangeType(ChangeType.NONE);
                        transactionCache.updateResource(resourceState);

                        ClientConfigurationProvider.getInstance(mContext).setClientConfiguration(clientConfiguration);
                    }
                }, false, skipEtag);
    }

    /**
     * Loads themes and stores the single parsed object under its own id; loadData broadcasts
     * THEMES_UPDATED afterwards.
     */
    private void loadThemes() {
        loadData(CoziDataType.THEMES, "com.cyrazo.android.actions.THEMES_UPDATED", Themes.class, null, true, new HandleServerResponse() {
            @Override
            public void handleServerResponse(TransactionCache transactionCache, String output) {
                Themes themes = Model.parseObject(output, Themes.class);
                ResourceState resourceState = new ResourceState(themes.getId());
                resourceState.setDataType(CoziDataType.THEMES);
                resourceState.setJson(themes.getJSONString());
                resourceState.setChangeType(ChangeType.NONE);
                transactionCache.updateResource(resourceState);
            }
        }, false, false);
    }

    /**
     * Dinner-tonight data is requested with useAccount false, unlike the other loaders, and is
     * cached only when the reply parses to an object.
     */
    private void loadDinnerTonightData() {
        loadData(CoziDataType.DINNER_TONIGHT, "com.cyrazo.android.actions.DINNER_TONIGHT_UPDATED", DinnerTonight.class, null, false,
                new HandleServerResponse() {
                    @Override
                    public void handleServerResponse(TransactionCache transactionCache, String output) {

                        DinnerTonight dinnerTonight = Model.parseObject(output, DinnerTonight.class);

                        if (dinnerTonight != null) {
                            ResourceState dtRS = new ResourceState(dinnerTonight.getId());
                            dtRS.setDataType(CoziDataType.DINNER_TONIGHT);
                            dtRS.setJson(dinnerTonight.getJSONString());
                            dtRS.setChangeType(ChangeType.NONE);
                            transactionCache.updateResource(dtRS);
                        }
                    }
                }, false, false);
    }

    /**
     * Loads external calendars. Rows are cleared first, then each parsed calendar is written. The
     * provider receives the list even when parsing gave null, after the clear has already run.
     */
    private void loadExternalCalendars() {
        loadData(CoziDataType.EXTERNAL_CALENDAR, "com.cyrazo.android.actions.EXTERNAL_CALENDARS_UPDATED", ExternalCalendar.class,
                null, true,
                new HandleServerResponse() {
                    @Override
                    public void handleServerResponse(TransactionCache transactionCache, String output) {
                        transactionCache.deleteAllWithNoLocalChanges(CoziDataType.EXTERNAL_CALENDAR);
                        List<ExternalCalendar> externalCalendars = Model.parseObjectsList(output, ExternalCalendar.class);
                        if (externalCalendars != null) {
                            for (ExternalCalendar cal : externalCalendars) {
                                ResourceState subRS = new ResourceState(cal.getId());
                                subRS.setDataType(CoziDataType.EXTERNAL_CALENDAR);
                                subRS.setJson(cal.getJSONString());
                                subRS.setChangeType(ChangeType.NONE);
                                transactionCache.updateResource(subRS);
                            }
                        }
                        ExternalCalendarProvider.getInstance(mContext).setAndSortCalendars(externalCalendars);
                    }
                }, false, false);
    }

    /**
     * Shared loader. It returns true after a successful reply has been handled, and false on a 304
     * or a failure. The ETag comes from a preference file named after classType, and the handler
     * callback does the type-specific caching. Example: first call with an empty cache sends no
     * ETag, gets 200, caches and saves the new ETag. The next call sends it, gets 304 and returns
     * false with no broadcast.
     */
    private boolean loadData(CoziDataType dataType, String action, Class<? extends Model> classType,
            String urlPrefix, boolean useAccount, HandleServerResponse serverResponse, boolean suppressNotification, boolean skipEtag) {

        // The preference file name is the model class's full name, so each model class, including
        // the two recipe subclasses, keeps its own ETag.
        SharedPreferences sharedPref = mContext.getSharedPreferences(classType.getName(),
                Context.MODE_PRIVATE);
        String etag = null;
        TransactionCache transactionCache = TransactionCache.getInstance(getApplicationContext());
        // With skipEtag the ETag stays null and the cache check is skipped, forcing a full reply.
        if (!skipEtag) {
            etag = sharedPref.getString(FIELD_ETAG, null);
            List<String> serverIdsList = transactionCache.getAllResourceIds(dataType);
            // Without cached resources the etag is ignored so everything is pulled again.
            if (serverIdsList == null || serverIdsList.size() == 0) {
                etag = null;
            }
        }

        ResponseStatus responseStatus = new ResponseStatus();

        try {
            RestResponse restResponse;
            // CLIENT_STATUS has its own endpoint; the ETag and useAccount values computed for it
            // are not passed on.
            if (CoziDataType.CLIENT_STATUS.equals(dataType)) {
                restResponse = REST_CALLER.getClientStatus(mContext, true);
            } else
                restResponse = REST_CALLER.getData(mContext, dataType, etag, useAccount, true);

            responseStatus = RestUtils.processResponseStatus(restResponse);
        } catch (IOException e) {
            LogUtils.d(mContext, LOG_TAG, "Problem retrieving " + dataType, e);
            responseStatus.setErrorStatus(ErrorStatus.RETRY);
            responseStatus.setErrorMessage(e.getMessage());
            responseStatus.setStatusCode(599);
        } catch (JSONException e) {
            LogUtils.d(mContext, LOG_TAG, "Problem retrieving " + dataType, e);
            responseStatus.setErrorStatus(ErrorStatus.FAILED);
            responseStatus.setErrorMessage(e.getMessage());
        }
        // A 304 means the cached data is current. The method returns false without broadcasting,
        // so callers cannot tell it apart from an error by the result alone.
        if (responseStatus.getStatusCode() != 304) {

            if (ErrorStatus.SUCCESS.equals(responseStatus.getErrorStatus())) {
                // A 204 reply removes every cached row of this type, and the handler is not
                // called, since there is no body to parse.
                if(responseStatus.getStatusCode() == 204) {
                    transactionCache.deleteAll(dataType);
                } else {
                    serverResponse.handleServerResponse(transactionCache, responseStatus.getRestResponse().getOutput());
                }

                // The new ETag is saved only when the reply has one, into the same per-class
                // preference file it was read from. Without one, the previous value stays. The
                // file name is also registered with PreferencesUtils.
                String newEtag = responseStatus.getRestResponse().getETag();

                if (newEtag != null) {

                    String etagName = classType.getName();
                    SharedPreferences sharedPreferenceEtag = mContext.getSharedPreferences(etagName,
                            Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferenceEtag.edit();

                    PreferencesUtils.registerPreferenceFile(etagName);

                    editor.putString(FIELD_ETAG, newEtag);
                    editor.apply();
                    LogUtils.d(LOG_TAG, "loadData: etag [" + etagName + "] is: " + newEtag);
                }
                // Marks the type as loaded after any successful reply, including a 204 that
                // emptied it.
                transactionCache.setHasLoadedData(dataType, true);

                // Recipes set suppressNotification so doWork can send one broadcast for both
                // recipe loads; every other caller passes false.
                if (!suppressNotification) {
                    Intent i = new Intent();
                    i.setAction(action);
                    filterBroadcast(mContext, i);
                }

                // For subscriptions the same reply is parsed again to check purchases awaiting
                // confirmation. A subscription that is no longer pending and is "active" triggers
                // the success notice only under the first pending-purchase flag. The second flag's
                // branch takes no action.
                if (dataType == CoziDataType.SUBSCRIPTION) {
                    List<Subscription> subscriptions = JsonUtils.newJsonStringToModelList(mContext,
                            responseStatus.getRestResponse().getOutput(), Subscription.class, false);


                    for (Subscription sub : subscriptions) {
                        if (transactionCache.isMobileLifePlusPurchasePending() && !sub.getStatusPendingConfirmation()) {
                            if(sub.getStatus().equals("active")) {
                                AlertUtils.showSubscriptionSuccessNofication(getApplicationContext(), transactionCache, sub.getProduct(), sub.getProductProvider());
                            }
                        } else if (transactionCache.isGoldPurchasePending() && !sub.getStatusPendingConfirmation()) {

                            if(sub.getStatus().equals("active")) {
                                // No notification is shown here.
                            }
                        }
                    }
                }

            } else {
                // Any non-SUCCESS status other than 304 (RETRY, FAILED, or what
                // processResponseStatus reports) is broadcast as LOAD_ERROR and returns false.
                broadcastLoadError(dataType, responseStatus);
                return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Older-model version of loadData. It always uses the cache-gated ETag, always requests with
     * the account flag set and parses with JsonUtils.jsonStringToModelList. Each item is stored
     * under its id with the given type. It always broadcasts on success, stays silent on 304 and
     * returns nothing.
     */
    private void loadOldData(CoziDataType dataType, String action, Class<? extends OldModel> classType,
                          String urlPrefix) {

        SharedPreferences sharedPref = mContext.getSharedPreferences(classType.getName(),
                Context.MODE_PRIVATE);
        String etag = sharedPref.getString(FIELD_ETAG, null);
        TransactionCache transactionCache = TransactionCache.getInstance(getApplicationContext());
        List<String> serverIdsList = transactionCache.getAllResourceIds(dataType);


        // Without cached resources the etag is ignored so everything is pulled again.
        if (serverIdsList == null || serverIdsList.size() == 0) {
            etag = null;
        }

        ResponseStatus responseStatus = new ResponseStatus();

        try {
            RestResponse restResponse;
            // Same CLIENT_STATUS routing as in loadData; only carrier information calls this
            // method in the code here.
            if (CoziDataType.CLIENT_STATUS.equals(dataType)) {
                restResponse = REST_CALLER.getClientStatus(mContext, true);
            } else
                restResponse = REST_CALLER.getData(mContext, dataType, etag, true, true);

            responseStatus = RestUtils.processResponseStatus(restResponse);
        } catch (IOException e) {
            LogUtils.d(mContext, LOG_TAG, "Problem retrieving " + dataType, e);
            responseStatus.setErrorStatus(ResourceState.ErrorStatus.RETRY);
            responseStatus.setErrorMessage(e.getMessage());
            responseStatus.setStatusCode(599);
        } catch (JSONException e) {
            LogUtils.d(mContext, LOG_TAG, "Problem retrieving " + dataType, e);
            responseStatus.setErrorStatus(ResourceState.ErrorStatus.FAILED);
            responseStatus.setErrorMessage(e.getMessage());
        }
        if (responseStatus.getStatusCode() != 304) {

            if (ErrorStatus.SUCCESS.equals(responseStatus.getErrorStatus())) {
                // A 204 clears every row of the type; otherwise each parsed item is written, and
                // rows absent from the reply are left as they are.
                if(responseStatus.getStatusCode() == 204) {
                    transactionCache.deleteAll(dataType);
                } else {
                    List<? extends OldModel> dataList = JsonUtils.jsonStringToModelList(mContext,
                            responseStatus.getRestResponse().getOutput(), classType, true);
                        for (OldModel d : dataList) {
                            ResourceState dRS = new ResourceState(d.getId());
                            dRS.setDataType(dataType);
                            dRS.setJson(d.getJSONString());
                            dRS.setChangeType(ChangeType.NONE);
                            transactionCache.updateResource(dRS);
                        }
                }

                // As in loadData, the ETag is saved only when present and under the model class's
                // full name, so later calls for this type send it.
                String newEtag = responseStatus.getRestResponse().getETag();
                if (newEtag != null) {
                    String etagName = classType.getName();
                    SharedPreferences sharedPreferenceEtag = mContext.getSharedPreferences(etagName,
                            Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferenceEtag.edit();

                    PreferencesUtils.registerPreferenceFile(etagName);

                    editor.putString(FIELD_ETAG, newEtag);
                    editor.apply();
                    LogUtils.d(LOG_TAG, "loadOldData: Saving eTag [" + etagName + "] = [" + newEtag + "]");


                }
                transactionCache.setHasLoadedData(dataType, true);

                // Unlike loadData there is no suppress option; a successful reply always
                // broadcasts the given action.
                Intent i = new Intent();
                i.setAction(action);
                filterBroadcast(mContext, i);
            } else {
                broadcastLoadError(dataType, responseStatus);
            }
        }
    }
    /**
     * Sends free text to the calendar parser. Any exception is swallowed, leaving the status at
     * its defaults, so the error branch only logs. The SMART_ADD broadcast is sent in every case,
     * with the raw reply or null when no response object exists, so listeners must handle a null
     * extra.
     */
    private void submitSmartAddInput(String smartAddInput) {

        ResponseStatus responseStatus = new ResponseStatus();

        try {
            RestResponse restResponse;
            restResponse = REST_CALLER.smartAddCalendarParser(mContext, smartAddInput, true);
            responseStatus = RestUtils.processResponseStatus(restResponse);
            LogUtils.d(LOG_TAG, "smart add response " + restResponse.getOutput());
        } catch (Exception e) {
            // The default error status is reported below.
        }

        if (ErrorStatus.SUCCESS.equals(responseStatus.getErrorStatus())) {
            LogUtils.d(LOG_TAG, "smart add was a success");
        } else {
            LogUtils.d(LOG_TAG, "smart add error status is " + responseStatus.getErrorStatus());
        }

        Intent i = new Intent();
        i.setAction(CoziDataType.SMART_ADD.broadcastAction);
        i.putExtra(KEY_SMART_ADD_OUTPUT, responseStatus.getRestResponse() != null ? responseStatus.getRestResponse().getOutput() : null);
        CoziRestService.filterBroadcast(mContext, i);
    }

    /**
     * Loads to-do lists by default; SHOPPING_LIST switches the action and class, and any other
     * type is handled like to-do lists. Lists cached locally but missing from the reply go to
     * deleteIfNoLocalChanges. Then cacheLists writes the reply and the broadcast lists the updated
     * ids. Example: cache has A, B, C and the reply has A and C, so B is passed for deletion.
     */
    private void loadLists(CoziDataType dataType) {

        SharedPreferences sharedPref;
        List<? extends ListModel<?>> listModels = null;
        String action = "com.cyrazo.android.actions.TODO_LISTS_UPDATED";
        Class<? extends ListModel<?>> classType = ToDoList.class;

        if (dataType.equals(CoziDataType.SHOPPING_LIST)) {
            action = "com.cyrazo.android.actions.SHOPPING_LISTS_UPDATED";
            classType = ShoppingList.class;
        }
        sharedPref = mContext.getSharedPreferences(classType.getName(),
                Context.MODE_PRIVATE);
        String etag = sharedPref.getString(FIELD_ETAG, null);
        TransactionCache transactionCache = TransactionCache.getInstance(getApplicationContext());
        List<String> serverIdsList = transactionCache.getAllResourceIds(dataType);

        // Without cached resources the etag is ignored so everything is pulled again.
        if (serverIdsList == null || serverIdsList.size() == 0) {
            etag = null;
        }

        ResponseStatus responseStatus = new ResponseStatus();

        try {
            RestResponse restResponse = REST_CALLER.getData(mContext, dataType, etag, true, true);
            responseStatus = RestUtils.processResponseStatus(restResponse);
        } catch (IOException e) {
            LogUtils.d(mContext, LOG_TAG, "Problem retrieving lists", e);
            responseStatus.setErrorStatus(ErrorStatus.RETRY);
            responseStatus.setErrorMessage(e.getMessage());
            responseStatus.setStatusCode(599);
        }

        // A 304 returns with no broadcast and no cache change.
        if (responseStatus.getStatusCode() == 304) {
            return;
        }
        if (ErrorStatus.SUCCESS.equals(responseStatus.getErrorStatus())) {
            listModels = JsonUtils.jsonStringToNewModelList(mContext, responseStatus.getRestResponse().getOutput(), classType, false);
            // The local etag variable is replaced by the reply's; when the reply carries none it
            // becomes null and the stored ETag is left as it was.
            etag = responseStatus.getRestResponse().getETag();
        }

        // If parsing gave null, no ids are removed from serverIdsList, so every cached list id of
        // this type is passed to deleteIfNoLocalChanges below.
        if (ErrorStatus.SUCCESS.equals(responseStatus.getErrorStatus())) {
            if (listModels != null && listModels.size() > 0) {

                // Striking each returned list from the cached id snapshot leaves only lists the
                // server no longer reports.
                for (ListModel checkModel : listModels) {
                    serverIdsList.remove(checkModel.getId());
                }

            }

            if (etag != null) {
                SharedPreferences sharedPreferenceEtag = mContext.getSharedPreferences(classType.getName(),
                        Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferenceEtag.edit();

                PreferencesUtils.registerPreferenceFile(classType.getName());
                editor.putString(FIELD_ETAG, etag);
                editor.apply();
            }

            if (serverIdsList.size() > 0) {
                for (String serverId : serverIdsList) {
                    transactionCache.deleteIfNoLocalChanges(serverId, true);
                }
            }
            // cacheLists runs after the deletions, and its returned ids are attached only when
            // there is at least one, so listeners must handle a missing extra.
            List<String> updatedIds = cacheLists(listModels, dataType);
            Intent i = new Intent();
            i.setAction(action);

            if (updatedIds != null && updatedIds.size() > 0) {
                i.putExtra(KEY_UPDATED_IDS, updatedIds.toArray(new String[updatedIds.size()]));
            }
            filterBroadcast(mContext, i);
        } else {
            broadcastLoadError(dataType, responseStatus);
            return;
        }
    }

    /**
     * Builds a one-time request that waits for a connected network and enqueues it as unique work
     * with APPEND_OR_REPLACE. A new action is appended behind any pending one. If the existing
     * chain failed or was cancelled, a fresh chain starts. Because doWork returns success in most
     * cases, chains seldom break.
     */
    public static void startServiceWorker(Context context, Data payload) {
        String tag = ACTION_SERVICE_UPDATE;
        OneTimeWorkRequest oneTimeWorkRequest = new OneTimeWorkRequest.Builder(CoziRestService.class)
                .setInputData(payload)
                .setConstraints(new Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build())
                .addTag(tag)
                .build();

        WorkManager
                .getInstance(context)
                .beginUniqueWork(tag, ExistingWorkPolicy.APPEND_OR_REPLACE, oneTimeWorkRequest)
                .enqueue();
    }

    /**
     * Writes list headers and their items inside one transaction and returns ids whose header
     * write updateIfNoLocalChanges reported as done. Items are walked only for lists that are new
     * or whose version changed. Children no longer in the reply go to deleteIfNoLocalChanges.
     * Loaded is set even for an empty or null input.
     */
    private List<String> cacheLists(List<? extends ListModel<?>> listModels, CoziDataType dataType) {

        List<String> updatedIds = new ArrayList<>();

        TransactionCache transactionCache = TransactionCache.getInstance(mContext);
        if (listModels != null && listModels.size() > 0) {
            transactionCache.startTransaction();

            try {
                int sort = 0;

                for (ListModel listModel : listModels) {
                    ListInfo listInfo = new ListInfo(listModel);
                    // The existing row is read before the new header is written, so the version
                    // check below compares against the previous version; reading it afterwards
                    // would always match.
                    ResourceState existingResourceState = transactionCache.getResource(listModel.getId());
                    ResourceState rs = new ResourceState(listInfo.getId());
                    rs.setDataType(dataType);
                    rs.setJson(listInfo.getJSONString());
                    rs.setChangeType(ChangeType.NONE);
                    // Sort is the list's position in the server reply, counting from 0.
                    rs.setSort(sort);

                    if (transactionCache.updateIfNoLocalChanges(rs)) {
                        updatedIds.add(listInfo.getId());
                    }
                    ++sort;

                    //if the version is the same as we already have, no need to
                    //walk the items, the children haven't changed.

                    if (existingResourceState != null) {
                        ListInfo existing = JsonUtils.jsonStringToNewModel(existingResourceState.getJson(), ListInfo.class);
                        // A matching version means the items are taken as unchanged and the child
                        // walk is skipped for this list.
                        if (existing.getVersion() == listModel.getVersion()) {
                            continue;
                        }
                    }
                    // Snapshot of this list's cached child ids, taken before items are written so
                    // it can detect removed items.
                    List<String> serverIdsList = transactionCache.getAllChildrenIds(listModel.getId());

                    int subItemSort = 0;
                    List<? extends ListItem> items = listModel.getItems();

                    for (ListItem item : items) {
                        rs = new ResourceState(item.getId());
                        rs.setDataType(listModel.getChildType());

                        rs.setJson(item.getJSONString());
                        rs.setChangeType(ChangeType.NONE);
                        rs.setSort(subItemSort++);
                        rs.setParentId(listModel.getId());
                        transactionCache.updateIfNoLocalChanges(rs);
                        // Each returned item is struck from the snapshot; whatever remains
                        // afterwards is a child the server no longer lists.
                        serverIdsList.remove(item.getId());
                    }
                    if (serverIdsList != null) {
                        for (String id : serverIdsList) {
                            transactionCache.deleteIfNoLocalChanges(id, false);
                        }
                    }
                }
            } finally {
                // endTransaction runs in finally, so an exception while parsing or writing still
                // closes the transaction.
                transactionCache.endTransaction();
            }
        }
        // Runs outside the transaction and also when there was nothing to cache.
        transactionCache.setHasLoadedData(dataType, true);
        return updatedIds;
    }

    /**
     * Refreshes the items of one list returned by a push in doUpdate. It does nothing when the
     * list has no cached row or the versions match, and it never rewrites the list row itself. The
     * caller runs it before storing the reply on the resource, so the cached row still holds the
     * pre-reply JSON.
     */
    private void cacheListItems(ListModel listModel) {

        TransactionCache transactionCache = TransactionCache.getInstance(mContext);
        try {
            // The transaction opens inside try, so the early returns below still reach
            // endTransaction in finally.
            transactionCache.startTransaction();
            ResourceState existingResourceState = transactionCache.getResource(listModel.getId());

            //only walk the items when the list is cached and its version
            //differs from the one we already have.

            if (existingResourceState == null) {
                return;
            }
            ListInfo existing = JsonUtils.jsonStringToNewModel(existingResourceState.getJson(), ListInfo.class);
            if (existing.getVersion() == listModel.getVersion()) {
                return;
            }
            List<String> serverIdsList = transactionCache.getAllChildrenIds(listModel.getId());


            int subItemSort = 0;
            List<? extends ListItem> items = listModel.getItems();
            ResourceState rs = null;

            // Items are written with sort numbers counting from 0 and the list as parent, as in
            // cacheLists.
            for (ListItem item : items) {
                rs = new ResourceState(item.getId());
                rs.setDataType(listModel.getChildType());
                rs.setJson(item.getJSONString());
                rs.setChangeType(ChangeType.NONE);
                rs.setSort(subItemSort++);
                rs.setParentId(listModel.getId());
                transactionCache.updateIfNoLocalChanges(rs);
                serverIdsList.remove(item.getId());
            }
            if (serverIdsList != null) {
                for (String id : serverIdsList) {
                    transactionCache.deleteIfNoLocalChanges(id, false);
                }
            }
        } finally {
            transactionCache.endTransaction();
        }
    }

    /**
     * Loads pending reminders for a window starting now, passing 14 and the device id. On 304 it
     * sends the local "ActionUpdateRemindersDone" and NOT_MODIFIED. On success it caches the raw
     * reply, broadcasts UPDATED and starts the notification scheduler. On failure it sends the
     * done intent and LOAD_ERROR.
     */
    private void loadPendingReminders() {

        Date dateStart = new Date();
        // The key combines "etag" with the current year-month string, so the first call in a new
        // month finds no stored ETag and fetches in full.
        String etagKey = FIELD_ETAG + DateFormats.yearMonthToString(dateStart);
        String etag = PreferencesUtils.getString(mContext,
                PENDING_REMINDERS_ETAGS, etagKey, null);

        TransactionCache transactionCache = TransactionCache.getInstance(mContext);

        String plan = UserUtils.getUserAccountType(mContext);
        // For the plan string checked here the ETag is dropped, so such accounts always get a full
        // reply.
        if (plan != null && plan.equals("Gold")) {
            etag = null;
        }

        ResponseStatus responseStatus = new ResponseStatus();

        try {
            String deviceId = PreferencesUtils.getOrCreateAndGetDeviceId(mContext);
            RestResponse restResponse = REST_CALLER.getPendingReminders(mContext, dateStart, 14,
                    deviceId, etag);
            responseStatus = RestUtils.processResponseStatus(restResponse);
        } catch (IOException e) {
            LogUtils.d(mContext, LOG_TAG, "Problem retrieving " + CoziDataType.PENDING_REMINDERS, e);
            responseStatus.setErrorStatus(ErrorStatus.RETRY);
            responseStatus.setErrorMessage(e.getMessage());
            responseStatus.setStatusCode(599);
        }


        if (responseStatus.getStatusCode() == 304) {
            Intent i = new Intent();
            i.setAction("com.cyrazo.android.actions.PENDING_REMINDERS_NOT_MODIFIED");
            //no need to update UI - it's already updated
            LocalBroadcastManager.getInstance(mContext).sendBroadcast( new Intent("ActionUpdateRemindersDone"));
            filterBroadcast(mContext, i);
            return;
        }
        if (ErrorStatus.SUCCESS.equals(responseStatus.getErrorStatus())) {

            PendingReminders reminders = Model.parseObject(responseStatus.getRestResponse().getOutput(), PendingReminders.class);
            if( responseStatus.getRestResponse().getETag() != null) {
                // The whole preference file is cleared before the new ETag is written, so only the
                // current month's key survives.
                PreferencesUtils.clearPreferenceFile(mContext, PENDING_REMINDERS_ETAGS);
                etag = responseStatus.getRestResponse().getETag();
                PreferencesUtils.putString(mContext, PENDING_REMINDERS_ETAGS, etagKey, etag);
            }

            if (reminders != null) {
                ResourceState reminderRS = new ResourceState(reminders.getId());
                reminderRS.setDataType(CoziDataType.PENDING_REMINDERS);
                // The raw reply text is stored rather than a re-serialised model, keyed by the id
                // the parsed object reports.
                reminderRS.setJson(responseStatus.getRestResponse().getOutput());
                reminderRS.setChangeType(ChangeType.NONE);
                transactionCache.updateResource(reminderRS);
            }

            Intent i = new Intent();
            i.setAction("com.cyrazo.android.actions.PENDING_REMINDERS_UPDATED");
            filterBroadcast(mContext, i);

            // The notification work request is started only after the new reminders have been
            // written to the cache.
            CoziNotificationScheduler.startNotificationWorkRequest(mContext);
        } else {
            LocalBroadcastManager.getInstance(mContext).sendBroadcast( new Intent("ActionUpdateRemindersDone"));
            broadcastLoadError(CoziDataType.PENDING_REMINDERS, responseStatus);
        }
    }
    /**
     * Sends the intent locally and explicitly to every receiver registered for it.
     */
    public static void filterBroadcast(@NonNull Context context, @NonNull Intent i) {

        // The intent is sent through LocalBroadcastManager for in-process listeners, and then as
        // an explicit broadcast to each manifest receiver in this app. This is needed because Android 8 and
        // later do not deliver most implicit broadcasts to manifest-declared receivers.
        LocalBroadcastManager bManager = LocalBroadcastManager.getInstance(context);
        bManager.sendBroadcast(i);

        PackageManager pm = context.getPackageManager();
        // queryBroadcastReceivers finds manifest-declared receivers whose filters match the
        // intent; receivers registered at runtime are covered by the local broadcast above.
        List<ResolveInfo> resolvers = pm.queryBroadcastReceivers(i, 0);

        // When no manifest receiver matches, the local broadcast is the only delivery.
        if (resolvers == null || resolvers.isEmpty()) {
            // No components listening for this event.
            return;
        }

        sendImplicitBroadcast(context, i, resolvers);
    }

    /**
     * Despite its name, it sends explicit copies: one per matching receiver in this app's package,
     * each addressed to that component. Receivers from other packages are skipped, so nothing
     * leaves the app.
     */
    private static void sendImplicitBroadcast(final Context context, final Intent i, final List<ResolveInfo> resolvers) {
        for (ResolveInfo resolver : resolvers) {
            if (!context.getPackageName().equals(resolver.activityInfo.applicationInfo.packageName)) {
                continue;
            }
            // A copy is made per receiver so the shared intent passed in keeps no component and
            // can be reused for the next match.
            Intent explicitI = new Intent(i);
            ComponentName componentName = new ComponentName(
                    resolver.activityInfo.applicationInfo.packageName,
                    resolver.activityInfo.name);
            explicitI.setComponent(componentName);
            context.sendBroadcast(explicitI);
        }
    }

    /**
     * Any date inside a month maps to the same first day and the same "etag" plus month key, so
     * repeated loads of one month share one stored ETag.
     */
    private void loadCalendarMonth(Date startDate) {
        Date firstOfMonth = DateUtils.truncateToMonth(startDate);
        // The day count comes from DateUtils.getDaysInMonth for the given date, giving the request
        // its full-month length.
        int numDays = DateUtils.getDaysInMonth(startDate);
        loadCalendarData(firstOfMonth,numDays,FIELD_ETAG + DateFormats.yearMonthOnlyToString(firstOfMonth),CalendarProvider.SelectedCalendarAPI.ALL_ITEMS_API);
    }

    /**
     * Birthdays load from the first day of the date's year for 366 days, and every year shares the
     * single key "etagbirthdays".
     */
    private void loadCalendarBirthdays(Date startDate) {
        Date firstOfYear = DateUtils.truncateToYear(startDate);
        loadCalendarData(firstOfYear,MAX_DAYS_IN_YEAR,FIELD_ETAG + "birthdays",CalendarProvider.SelectedCalendarAPI.BIRTHDAYS_API);
    }

    /**
     * Fetches calendar items for a range and rebuilds cached days through updateCache. The ETag is
     * read from ETagManager and dropped when the day row named by the start date is missing. A 304
     * does nothing. Success broadcasts APPOINTMENT_UPDATED even if parsing failed. Errors are
     * reported as CALENDAR_ITEM for both APIs.
     */
    private void loadCalendarData(Date startDate, int numDays, String etagSavedParameter, CalendarProvider.SelectedCalendarAPI selectedAPI) {
        String etag = ETagManager.INSTANCE.getCalendarETag(mContext, etagSavedParameter);

        TransactionCache transactionCache = TransactionCache.getInstance(mContext);

        // The cache check uses the all-items day id format by default, and the month-only format
        // for birthdays, matching how updateCache names those day rows.
        String monthYear = DateFormats.yearMonthToString(startDate);
        if(CalendarProvider.SelectedCalendarAPI.BIRTHDAYS_API.equals(selectedAPI)) {
            monthYear = DateFormats.monthOnlyWithSpaceToString(startDate);
        }
        // Without the cached day the etag is ignored so everything is pulled again.
        if (transactionCache.getResource(monthYear) == null) {
            etag = null;
        }

        ResponseStatus responseStatus = new ResponseStatus();

        try {
            RestResponse restResponse = REST_CALLER.getCalendarItems(mContext, startDate, numDays, etag, selectedAPI);
            responseStatus = RestUtils.processResponseStatus(restResponse);
        } catch (IOException e) {
            LogUtils.d(mContext, LOG_TAG, "Problem retrieving calendar", e);
            responseStatus.setErrorStatus(ErrorStatus.RETRY);
            responseStatus.setErrorMessage(e.getMessage());
            responseStatus.setStatusCode(599);
        }
        if (responseStatus.getStatusCode() != 304) {

            if (ErrorStatus.SUCCESS.equals(responseStatus.getErrorStatus())) {
                CalendarResponse calendarResponse = Model.parseObject(responseStatus.getRestResponse().getOutput(), CalendarResponse.class);
                // The reply's ETag is saved before the parse check, so it is stored even when the
                // body cannot be parsed.
                ETagManager.INSTANCE.saveCalendarETag(mContext, etagSavedParameter, responseStatus.getRestResponse().getETag());

                if (calendarResponse != null) {
                    // With empty pending and rejected lists, updateCache only merges server items
                    // and days; nothing is marked complete. The lists must be mutable because
                    // updateCache removes from them.
                    updateCache(startDate, DateUtils.getDatePlusDays(startDate, numDays), calendarResponse, new ArrayList<>(0), new ArrayList<>(0), selectedAPI);
                }

                Intent i = new Intent();
                i.setAction("com.cyrazo.android.actions.APPOINTMENT_UPDATED");

                filterBroadcast(mContext, i);
            } else {
                broadcastLoadError(CoziDataType.CALENDAR_ITEM, responseStatus);
                return;
            }
        }
    }

    /**
     * Pushes one resource and turns the result into a ResponseStatus. An IOException gives RETRY
     * with 599. When updateResourceOnServer returns null, because the change type is not CREATE,
     * UPDATE or DELETE, the blank status is returned unprocessed.
     */
    private ResponseStatus doUpdate(ResourceState r) {
        ResponseStatus responseStatus = new ResponseStatus();
        try {
            responseStatus.setRestResponse(updateResourceOnServer(r));
        } catch (IOException e) {
            LogUtils.d(mContext, LOG_TAG, "Error updating resource", e);
            responseStatus.setErrorStatus(ErrorStatus.RETRY);
            responseStatus.setErrorMessage(e.getMessage());
            responseStatus.setStatusCode(599);
        }

        if (responseStatus.getRestResponse() != null) {
            responseStatus = RestUtils.processResponseStatus(responseStatus.getRestResponse());
        }

        return responseStatus;
    }

    /**
     * Handles one changed resource and returns true on error. Calendar, birthday and non-delete
     * external calendar rows are only collected for the later batches and return false.
     * List-order, subscription-event and other types are pushed at once with their own follow-up.
     * Every type gets one broadcast intent in intentMap.
     */
    private boolean doUpdate(String resourceId, List<ResourceState> appointments, List<ResourceState> externalCalResources, Map<CoziDataType, Intent> intentMap) {

        boolean errorEncountered=false;
        TransactionCache transactionCache = TransactionCache.getInstance(getApplicationContext());
        ResourceState r = transactionCache.getResource(resourceId);
        // Collected appointments are pushed later as one batch in processAppointmentUpdates, so
        // their outcome is not known here.
        if (r.getDataType().equals(CoziDataType.CALENDAR_ITEM) || r.getDataType().equals(CoziDataType.BIRTHDAY_ITEM)) {
            appointments.add(r);
        } else if (r.getDataType().equals(CoziDataType.EXTERNAL_CALENDAR) && (!r.getChangeType().equals(ChangeType.DELETE))) {
            externalCalResources.add(r);
        } else if (r.getDataType().equals(CoziDataType.SHOPPING_LISTS_ORDER)
                || r.getDataType().equals(CoziDataType.TODO_LISTS_ORDER)) {
                // A list-order push replies with the reordered lists, which are parsed as to-do
                // lists unless the type is the shopping order, and re-cached through cacheLists.
                ResponseStatus responseStatus = doUpdate(r);
                if (ErrorStatus.SUCCESS.equals(responseStatus.getErrorStatus())) {
                    List<? extends ListModel<?>> lists = null;
                    String output = responseStatus.getRestResponse().getOutput();
                    Class<? extends ListModel<?>> classType = ToDoList.class;
                    CoziDataType dataType = CoziDataType.TODO_LIST;
                    if (r.getDataType().equals(CoziDataType.SHOPPING_LISTS_ORDER)) {
                        classType = ShoppingList.class;
                        dataType = CoziDataType.SHOPPING_LIST;
                    }
                    lists = JsonUtils.jsonStringToNewModelList(mContext, output, classType, false);
                    cacheLists(lists, dataType);
                }
                // The order row goes to deleteIfNoLocalChanges after its result is recorded,
                // whether the push succeeded or not.
                transactionCache.serverUpdateComplete(r, responseStatus.getStatusCode(), responseStatus.getErrorStatus(), responseStatus.getErrorMessage());
                transactionCache.deleteIfNoLocalChanges(r.getId(), false);
                errorEncountered = !ErrorStatus.SUCCESS.equals(responseStatus.getErrorStatus());
        } else if (r.getDataType().equals(CoziDataType.SUBSCRIPTION_EVENT)) {
            // On success the reply is cached as a SUBSCRIPTION row and the success notice shown.
            // On FAILED the failure notice is built from the stored event. A RETRY shows nothing.
            ResponseStatus responseStatus = doUpdate(r);
            if (ErrorStatus.SUCCESS.equals(responseStatus.getErrorStatus())) {
                String output = responseStatus.getRestResponse().getOutput();
                Subscription s = JsonUtils.jsonStringToNewModel(output, Subscription.class);

                ResourceState subRS = new ResourceState(s.getId());
                subRS.setDataType(CoziDataType.SUBSCRIPTION);
                subRS.setJson(output);
                subRS.setChangeType(ChangeType.NONE);
                transactionCache.updateResource(subRS);

                AlertUtils.showSubscriptionSuccessNofication(mContext, transactionCache, s.getProduct(), s.getProductProvider());
            } else if (ErrorStatus.FAILED.equals(responseStatus.getErrorStatus())) {
                SubscriptionEvent subEvent = r.getOldModel(SubscriptionEvent.class);
                AlertUtils.showSubscriptionFailureNofication(mContext, transactionCache, subEvent.getProduct(), subEvent.getProvider());
            }

            transactionCache.serverUpdateComplete(r, responseStatus.getStatusCode(), responseStatus.getErrorStatus(), responseStatus.getErrorMessage());
            errorEncountered = !ErrorStatus.SUCCESS.equals(responseStatus.getErrorStatus());

            // The event row goes to deleteIfNoLocalChanges only after a success; after an error it
            // stays in the cache.
            if (!errorEncountered) {
                transactionCache.deleteIfNoLocalChanges(r.getId(), false);
            }
        } else {
                ResponseStatus responseStatus = doUpdate(r);
                String oldId = null;
                if (ErrorStatus.SUCCESS.equals(responseStatus.getErrorStatus())) {

                    String output = responseStatus.getRestResponse().getOutput();


                    // For pushed shopping or to-do lists that were not deletions, the reply's
                    // items are refreshed before the reply JSON is stored on r.
                    if(ChangeType.DELETE != r.getChangeType()) {
                        if (r.getDataType().equals(CoziDataType.SHOPPING_LIST)) {
                            ListModel model = JsonUtils.jsonStringToNewModel(output, ShoppingList.class);
                            cacheListItems(model);
                        } else if (r.getDataType().equals(CoziDataType.TODO_LIST)) {
                            ListModel model = JsonUtils.jsonStringToNewModel(output, ToDoList.class);
                            cacheListItems(model);
                        }
                    }
                    // Created or updated iCal subscriptions keep their local JSON.
                    if (r.getDataType().equals(CoziDataType.SUBSCRIBE_ICAL) && !r.getChangeType().equals(ChangeType.DELETE)) {
                        output = r.getJson();
                    }

                    r.setJson(output);

                    // A subscription update can come back under a new id, so r is re-keyed to the
                    // reply's id before being recorded. Example: row "S1" updated, reply id "S2":
                    // the result is written under S2 and S1 is deleted below.
                    if (r.getDataType().equals(CoziDataType.SUBSCRIPTION) && r.getChangeType().equals(ChangeType.UPDATE)) {
                        oldId = r.getId();
                        Subscription s = JsonUtils.jsonStringToModel(output, Subscription.class);
                        String newId = s.getId();
                        r.setId(newId);
                    }

                    // A recipe added by URL replies with the recipe itself, which is also cached
                    // as a RECIPE row when it has a non-blank id.
                    if(r.getDataType().equals(CoziDataType.RECIPE_URL)) {

                        Recipe recipe = JsonUtils.jsonStringToNewModel(output, Recipe.class);
                        if (recipe != null && !StringUtils.isNullOrEmptyOrWhitespace(recipe.getId())) {
                            ResourceState recipeRS = new ResourceState(recipe.getId());
                            recipeRS.setJson(output);
                            recipeRS.setDataType(CoziDataType.RECIPE);
                            recipeRS.setChangeType(ChangeType.NONE);
                            transactionCache.updateResource(recipeRS);
                        }
                    }
                }

                transactionCache.serverUpdateComplete(r, responseStatus.getStatusCode(), responseStatus.getErrorStatus(), responseStatus.getErrorMessage());
                errorEncountered = !ErrorStatus.SUCCESS.equals(responseStatus.getErrorStatus());
                // The old id is removed only after serverUpdateComplete has written the row under
                // its new id.
                if (oldId != null) {
                    transactionCache.deleteRow(oldId);
                }
        }
        // intentMap keeps one intent per data type, so many changes of one type produce a single
        // broadcast at the end of processLocalUpdates.
        if (!intentMap.containsKey(r.getDataType())) {
            Intent i = new Intent();
            i.setAction(r.getDataType().broadcastAction);
            intentMap.put(r.getDataType(), i);
        }
        return errorEncountered;
    }

    /**
     * Pushes all local changes in a fixed order: account persons, then account info, then to-do
     * lists, then shopping lists, then everything else, then the appointment and external-calendar
     * batches. Once an error is set, the to-do, shopping and final loops are skipped, but persons,
     * account info and the batches still run. Example: a failed to-do push holds back shopping
     * lists and appointments until a later run.
     */
    private void processLocalUpdates(CalendarProvider.SelectedCalendarAPI selectedCalendarAPI) {

        LogUtils.d(LOG_TAG, "processLocalUpdates: start");
        TransactionCache transactionCache = TransactionCache.getInstance(getApplicationContext());

        String[] changedRS = transactionCache.getLocalChanges(null);
        // When the first listing is null or empty, nothing is pushed and no broadcast of any kind
        // is sent.
        if (changedRS != null && changedRS.length > 0) {
            List<ResourceState> appointments = new LinkedList<ResourceState>();
            List<ResourceState> externalCalResources = new LinkedList<ResourceState>();
            boolean errorUpdating = false;
            Map<CoziDataType, Intent> intentMap = new EnumMap<CoziDataType, Intent>(CoziDataType.class);

            String[] personChanges = transactionCache.getLocalChanges(CoziDataType.ACCOUNT_PERSON);
            if (personChanges != null && personChanges.length > 0) {
                boolean subspawnEx = false;
                for (String s : personChanges) {
                    boolean resourceEx = doUpdate(s, appointments, externalCalResources, intentMap);
                    if (resourceEx) {
                        subspawnEx = true;
                    }
                }
                // The change list is re-read after each group, so the later checks and the final
                // loop use the cache's current list rather than the first snapshot.
                changedRS = transactionCache.getLocalChanges(null);

                if (subspawnEx) {
                    errorUpdating = true;
                }
            }

            // Account info runs even when a person update failed; its own failure also sets the
            // error flag.
            String[] accountInfoChanges = transactionCache.getLocalChanges(CoziDataType.ACCOUNT_INFO);
            if (accountInfoChanges != null && accountInfoChanges.length > 0) {
                boolean accInfoExList = false;
                for (String s : accountInfoChanges) {
                    boolean resourceEx = doUpdate(s, appointments, externalCalResources, intentMap);
                    if (resourceEx) {
                        accInfoExList = true;
                    }
                }
                changedRS = transactionCache.getLocalChanges(null);

                if (accInfoExList) {
                    errorUpdating = true;
                }
            }


            //To-do lists are sent before shopping lists.
            if (!errorUpdating && changedRS != null && changedRS.length > 0) {
                String[] todoChanges = transactionCache.getLocalChanges(CoziDataType.TODO_LIST);
                if (todoChanges != null && todoChanges.length > 0) {
                    boolean todoExList = false;
                    for (String s : todoChanges) {
                        boolean resourceEx = doUpdate(s, appointments, externalCalResources, intentMap);
                        if (resourceEx) {
                            todoExList = true;
                        }
                    }
                    changedRS = transactionCache.getLocalChanges(null);

                    if (todoExList) {
                        errorUpdating = true;
                    }
                }
            }

            if (!errorUpdating && changedRS != null && changedRS.length > 0) {
                String[] shoppingChanges = transactionCache.getLocalChanges(CoziDataType.SHOPPING_LIST);
                if (shoppingChanges != null && shoppingChanges.length > 0) {
                    boolean shppgLstException = false;
                    for (String s : shoppingChanges) {
                        boolean resourceEx = doUpdate(s, appointments, externalCalResources, intentMap);
                        if (resourceEx) {
                            shppgLstException = true;
                        }
                    }
                    changedRS = transactionCache.getLocalChanges(null);
                    if (shppgLstException) {
                        errorUpdating = true;
                    }
                }
            }
            // The final loop sends whatever the latest listing holds; collected appointments and
            // external calendars from it are pushed by the batches below.
            if (!errorUpdating && changedRS != null) {
                for (String s : changedRS) {
                    boolean resourceEx = doUpdate(s, appointments, externalCalResources, intentMap);
                    if (resourceEx) {
                        errorUpdating = true;
                    }
                }
            }
            // The batches run whenever something was collected, even when an earlier error stopped
            // the per-resource loops, and their failure also sets the error flag.
            if (!appointments.isEmpty()) {
                boolean processApptUp = processAppointmentUpdates(appointments, selectedCalendarAPI);
                if (processApptUp) {
                    errorUpdating = true;
                }
            }
            if (!externalCalResources.isEmpty()) {
                boolean processExternalRes = processExternalCalUpdates(externalCalResources);
                if(processExternalRes) {
                    errorUpdating = true;
                }
            }

            // UPDATE_ERROR goes out before the per-type broadcasts, so listeners see the error
            // first.
            if (errorUpdating) {
                Intent i = new Intent();
                i.setAction("com.cyrazo.android.actions.UPDATE_ERROR");
                filterBroadcast(mContext, i);
            }
            for (Intent i : intentMap.values()) {
                LogUtils.d(LOG_TAG, "intent action " + i.getAction());
                filterBroadcast(mContext, i);
            }
        }
    }
    //Runs a batch update call and turns its result or failure into a response status.
    private ResponseStatus performBatchUpdateApi(CoziRestService.PerformBatchUpdate caller) {
        ResponseStatus responseStatus = new ResponseStatus();
        try {
            RestResponse response = caller.performBatchUpdate();
            responseStatus.setRestResponse(response);
            responseStatus = RestUtils.processResponseStatus(responseStatus.getRestResponse());
        } catch (IOException e) {
            LogUtils.d(mContext, LOG_TAG, "Error updating resource", e);
            responseStatus.setErrorStatus(ErrorStatus.RETRY);
            responseStatus.setErrorMessage(e.getMessage());
            responseStatus.setStatusCode(599);
        } catch (JSONException e) {
            LogUtils.log(LOG_TAG, "Error parsing appointments to update", e);
            responseStatus.setErrorStatus(ErrorStatus.FAILED);
            responseStatus.setErrorMessage(e.getMessage());
        }

        return responseStatus;
    }

    /**
     * Lets both batch methods hand their specific REST call to performBatchUpdateApi and share its
     * error mapping.
     */
    public interface PerformBatchUpdate {
        public RestResponse performBatchUpdate() throws IOException, JSONException;
    }

    /**
     * Sends all collected external calendars in one batch, indexed by id to match the reply. On
     * success only calendars named in the parsed reply are marked complete, inside one
     * transaction. Sent calendars missing from the reply get no update. Any failure, including an
     * unparseable reply, is recorded on every sent calendar and returns true.
     */
    private boolean processExternalCalUpdates(final List<ResourceState> externalCalResources) {
        boolean errorEncountered = false;
        TransactionCache transactionCache = TransactionCache.getInstance(getApplicationContext());

        Map<String, ResourceState> externalCals = new HashMap<String,ResourceState>();
        for(ResourceState externalCal : externalCalResources) {
            externalCals.put(externalCal.getId(), externalCal);
        }
        CoziRestService.PerformBatchUpdate helper = new CoziRestService.PerformBatchUpdate() {
            @Override
            public RestResponse performBatchUpdate() throws IOException, JSONException {
                return REST_CALLER.batchUpdateExternalCals(mContext, externalCalResources, true);
            }
        };
        ResponseStatus responseStatus = performBatchUpdateApi(helper);

        List<ExternalCalendar> updatedCalendarsList = null;

        if (ErrorStatus.SUCCESS == responseStatus.getErrorStatus()) {
            String httpResponse = responseStatus.getRestResponse().getOutput();
            updatedCalendarsList = Model.parseObjectsList(httpResponse, ExternalCalendar.class);
            
            // A successful call whose body does not parse into calendars is downgraded to FAILED,
            // which sends it down the failure branch below.
            if (updatedCalendarsList == null) {
                LogUtils.d(LOG_TAG, "Error parsing response json");
                responseStatus.setErrorStatus(ErrorStatus.FAILED);
                responseStatus.setErrorMessage("Error parsing response json");
            }
        }

        if (ErrorStatus.SUCCESS == responseStatus.getErrorStatus()&& (null != updatedCalendarsList)) {
            ResourceState externalCal;
            transactionCache.startTransaction();
            try{
                for (ExternalCalendar calendar : updatedCalendarsList) {
                    externalCal = externalCals.get(calendar.getId());
                    if(externalCal != null) {
                        transactionCache.serverUpdateComplete(externalCal, responseStatus.getStatusCode(), ErrorStatus.SUCCESS, null);
                    }
                }
            } finally {
                transactionCache.endTransaction();
            }
        } else {
            //record the failure on every resource
            for (ResourceState externalCal : externalCalResources) {
                transactionCache.serverUpdateComplete(externalCal, responseStatus.getStatusCode(),
                        responseStatus.getErrorStatus(), responseStatus.getErrorMessage());
            }
            errorEncountered = true;
        }
        return errorEncountered;
    }

    private boolean processAppointmentUpdates(final List<ResourceState> appointments, final CalendarProvider.SelectedCalendarAPI selectedCalendarAPI) {
        boolean errorEncountered = false;
        TransactionCache transactionCache = TransactionCache.getInstance(getApplicationContext());

        // The caller only invokes this with a non-empty list, so the first entry is safe to read.
        // Its batch details give the selected day, or failing that the start day of its parsed
        // calendar item, and that day sets the range for the whole batch.
        final CalendarBatchUpdateDetails details = appointments.get(0).getCalendarBatchUpdateDetails();
        final Date selectedDay = details != null && details.selectedDay != null ? details.selectedDay : Model.parseObject(appointments.get(0).getJson(), CalendarItem.class).getStartDay();
        final Date finalStartDate;
        final int daysToUpdate;
        // Birthdays use a fixed date built from BIRTHDAY_YEAR_IN_FUTURE and that year's length.
        // Other items use the selected day's month: a day in March starts the range on the first
        // of March with 31 days, from getDaysInMonth below.
        if(CalendarProvider.SelectedCalendarAPI.BIRTHDAYS_API.equals(selectedCalendarAPI)) {
            finalStartDate = DateUtils.getDate(BIRTHDAY_YEAR_IN_FUTURE,0,1);
            daysToUpdate = DateUtils.getDaysInYear(finalStartDate);
        } else {
            finalStartDate = DateUtils.truncateToMonth(selectedDay);
            daysToUpdate = getDaysInMonth(finalStartDate);
        }
        final Date endDate = DateUtils.getDatePlusDays(finalStartDate, daysToUpdate);

        PerformBatchUpdate helper = new PerformBatchUpdate() {
            @Override
            public RestResponse performBatchUpdate() throws IOException, JSONException {
                return REST_CALLER.batchUpdateAppointments(mContext, appointments, finalStartDate, daysToUpdate, selectedCalendarAPI, true);
            }
        };
        ResponseStatus responseStatus = performBatchUpdateApi(helper);

        CalendarResponse calendarResponse = null;

        if (ErrorStatus.SUCCESS == responseStatus.getErrorStatus()) {
            String httpResponse = responseStatus.getRestResponse().getOutput();
            // The ETag is saved under the same "etag" plus month key loadCalendarMonth uses,
            // before parsing. For birthday batches the key comes from the fixed-year date, not
            // "etagbirthdays".
            ETagManager.INSTANCE.saveCalendarETag(mContext, FIELD_ETAG + DateFormats.yearMonthOnlyToString(finalStartDate), responseStatus.getRestResponse().getETag());
            calendarResponse = Model.parseObject(httpResponse, CalendarResponse.class);
            if (calendarResponse == null) {
                LogUtils.d(LOG_TAG, "Error parsing response json");
                responseStatus.setErrorStatus(ErrorStatus.FAILED);
                responseStatus.setErrorMessage("Error parsing calendar response json");
            }
        }

        if (ErrorStatus.SUCCESS == responseStatus.getErrorStatus()) {
            // Rejected items flag an error but do not stop processing; accepted changes in the
            // same batch are still cached.
            if(!calendarResponse.rejectedItems.isEmpty()) {
                LogUtils.log(LOG_TAG, "Rejected appointment updates found!", new JSONException("Update rejected"));
                errorEncountered = true;
            }

            List<String> appointmentIds = new ArrayList<String>(appointments.size());

            List<String> rejectedAppointmentIds = getRejectedIdsFromRejectedUpdates(calendarResponse.rejectedItems);

            // Every sent id is gathered for updateCache, and deletions not rejected are completed
            // here with code 200.
            for (ResourceState appointment : appointments) {
                appointmentIds.add(appointment.getId());
                if(appointment.getChangeType().equals(ChangeType.DELETE)) {
                    if(!rejectedAppointmentIds.contains(appointment.getId())) {
                        transactionCache.serverUpdateComplete(appointment, 200, ErrorStatus.SUCCESS, null);
                    }
                }
            }

            // All cached day rows of the API's type are cleared, and updateCache rebuilds only the
            // batch range. Other months then fail the day-row check in loadCalendarData and fetch
            // without an ETag.
            if(CalendarProvider.SelectedCalendarAPI.ALL_ITEMS_API.equals(selectedCalendarAPI)) {
                transactionCache.deleteAll(CoziDataType.CALENDAR_DAY);
            } else {
                transactionCache.deleteAll(CoziDataType.BIRTHDAYS_DAY);
            }
            updateCache(finalStartDate, endDate, calendarResponse, appointmentIds, rejectedAppointmentIds, selectedCalendarAPI);
        } else {
            //record the failure on every appointment
            for (ResourceState appointment : appointments) {
                // On failure, including an unparseable reply, every appointment in the batch gets
                // the same status and message, so the whole batch shares one outcome.
                transactionCache.serverUpdateComplete(appointment, responseStatus.getStatusCode(),
                        responseStatus.getErrorStatus(), responseStatus.getErrorMessage());
            }
            errorEncountered = true;
        }
        return errorEncountered;
    }

    /**
     * Normalises rejected ids to end in "-a" so they can be compared with the ids of the sent
     * rows: "123" becomes "123-a", and "123-a" is unchanged. The rejected item objects are changed
     * in place.
     */
    private List<String> getRejectedIdsFromRejectedUpdates(List<CalendarResponse.RejectedItem> rejectedUpdates) {
        List<String> rejectedIds = new ArrayList<String>();

        if (rejectedUpdates != null) {
            for(CalendarResponse.RejectedItem r:rejectedUpdates){
                if(!r.id.endsWith("-a")){
                    r.id = r.id + "-a";
                }
                rejectedIds.add(r.id);
            }
        }
        return rejectedIds;
    }

    /**
     * Merges a calendar reply into the cache in one transaction. Rejected items are recorded as
     * failed with 598, and sent items overwrite their rows. Other items go through
     * updateIfNoLocalChanges. Day rows are then rebuilt for the range, and leftover rejected and
     * sent ids are completed. Both id lists are modified while it runs.
     */
    private void updateCache(Date startDate, Date endDate, CalendarResponse calendarResponse, List<String> appointmentIds,
                             List<String> rejectedAppointmentIds, CalendarProvider.SelectedCalendarAPI selectedAPI) {
        TransactionCache transactionCache = TransactionCache.getInstance(getApplicationContext());
        CoziDataType coziDataType;
        transactionCache.startTransaction();
        try {
            for (CalendarItem calendarItem : calendarResponse.items.values()) {
                ResourceState rs = new ResourceState(calendarItem.getId());
                if(calendarItem.isBirthday()) {
                    rs.setDataType(CoziDataType.BIRTHDAY_ITEM);
                } else {
                    rs.setDataType(CoziDataType.CALENDAR_ITEM);
                }
                rs.setJson(calendarItem.getJSONString());
                rs.setChangeType(ChangeType.NONE);

                // Rejected takes precedence, so an item that is both sent and rejected is recorded
                // as failed and removed from both lists; sent items overwrite the row regardless
                // of local state.
                if (rejectedAppointmentIds.contains(rs.getId())) {
                    transactionCache.serverUpdateComplete(rs, 598, ErrorStatus.FAILED, "Appointment update rejected");
                    rejectedAppointmentIds.remove(rs.getId());
                    appointmentIds.remove(rs.getId());

                } else if (appointmentIds.contains(rs.getId())) {
                    transactionCache.updateResource(rs);
                    appointmentIds.remove(rs.getId());
                } else {
                    transactionCache.updateIfNoLocalChanges(rs);
                }
            }

            Calendar tempStartC = Calendar.getInstance();

            // The reply's own start and end take precedence over the requested range when present.
            if(calendarResponse.startDate != null) {
                tempStartC.setTime(calendarResponse.startDate);
            } else {
                tempStartC.setTime(startDate);
            }
            Calendar tempEnd = Calendar.getInstance();
            tempEnd.setTime(calendarResponse.endDate != null ? calendarResponse.endDate : endDate);

            //Update each day in the range
            List<CalendarDay.CalendarDayItem> dayItems;
            // The end is exclusive: a range from the first of March to the first of April gives 31
            // iterations.
            while (tempStartC.before(tempEnd)) {
                CalendarDay calendarDay = null;

                // Day entries in the reply are keyed by DateFormats.yearMonthToString of each day;
                // a day without an entry is cached as an empty CalendarDay.
                dayItems = calendarResponse.days.get(DateFormats.yearMonthToString(tempStartC.getTime()));
                if(dayItems != null) {
                    calendarDay = new CalendarDay(tempStartC.getTime(), dayItems);
                    if(!CalendarProvider.SelectedCalendarAPI.BIRTHDAYS_API.equals(selectedAPI)) {
                        List<CalendarItem> birthdayItems = new LinkedList<CalendarItem>();
                        CalendarDay birthdayCalendarDay = null;
                        for(CalendarDay.CalendarDayItem calendarDayItem : dayItems) {
                            CalendarItem calendarItem = calendarResponse.items.get(calendarDayItem.id);
                            if(calendarItem != null && calendarItem.isBirthday()) {
                                if(birthdayCalendarDay == null) {
                                    // The birthday-day row for this day is loaded and merged into
                                    // rather than replaced, and a new one is created when none is
                                    // cached or it does not parse.
                                    ResourceState rs = transactionCache.getResource(DateFormats.monthOnlyWithSpaceToString(tempStartC.getTime()));
                                    if (rs != null) {
                                        birthdayCalendarDay = Model.parseObject(rs.getJson(), CalendarDay.class);
                                    }
                                    if (birthdayCalendarDay == null) {
                                        birthdayCalendarDay = new CalendarDay(tempStartC.getTime());
                                    }
                                    birthdayCalendarDay.setIsBirthdayDay(true);
                                }
                                // Removing before adding replaces an item already in the birthday
                                // day instead of adding a duplicate.
                                birthdayCalendarDay.removeItem(calendarItem);
                                birthdayCalendarDay.addItem(calendarItem);
                                birthdayItems.add(calendarItem);
                            }
                        }
                        // For the all-items API, birthdays are moved out of the regular day into
                        // their own birthday-day row.
                        for(CalendarItem birthdayItem : birthdayItems) {
                            calendarDay.removeItem(birthdayItem);
                        }
                        if(birthdayCalendarDay != null) {
                            ResourceState rs = new ResourceState(birthdayCalendarDay.getId());
                            rs.setDataType(CoziDataType.BIRTHDAYS_DAY);
                            rs.setJson(birthdayCalendarDay.getJSONString());
                            rs.setChangeType(ChangeType.NONE);
                            transactionCache.updateIfNoLocalChanges(rs);
                        }
                    }
                } else {
                    calendarDay = new CalendarDay(tempStartC.getTime());
                }

                if(CalendarProvider.SelectedCalendarAPI.BIRTHDAYS_API.equals(selectedAPI)) {
                    calendarDay.setIsBirthdayDay(true);
                }

                ResourceState rs = new ResourceState(calendarDay.getId());
                coziDataType = CoziDataType.CALENDAR_DAY;
                // Birthday loads write BIRTHDAYS_DAY rows marked as birthday days; all-items loads
                // write CALENDAR_DAY rows.
                if(CalendarProvider.SelectedCalendarAPI.BIRTHDAYS_API.equals(selectedAPI)) {
                    coziDataType = CoziDataType.BIRTHDAYS_DAY;
                }
                rs.setDataType(coziDataType);
                rs.setJson(calendarDay.getJSONString());
                rs.setChangeType(ChangeType.NONE);
                transactionCache.updateIfNoLocalChanges(rs);
                tempStartC.add(Calendar.DATE, 1);
            }

            // Rejected ids still left were not among the returned items, so their cached rows are
            // looked up and marked failed with 598.
            if (rejectedAppointmentIds.size() > 0) {
                for (String appointmentId : rejectedAppointmentIds) {
                    transactionCache.serverUpdateComplete(transactionCache.getResource(appointmentId),
                            598, ErrorStatus.FAILED, "Appointment update rejected");
                    appointmentIds.remove(appointmentId);
                }
            }

            if (appointmentIds != null && appointmentIds.size() > 0) {
                ResourceState r;
                // Sent ids the reply did not return as items are marked unchanged and completed
                // with 200 when their row still exists; rows already gone are skipped.
                for (String id : appointmentIds) {

                    r = transactionCache.getResource(id);
                    if (r != null) {
                        r.setChangeType(ChangeType.NONE);
                        transactionCache.serverUpdateComplete(r, 200, ErrorStatus.SUCCESS, null);
                    }
                }
            }
            // Runs inside the transaction for both APIs and always uses CALENDAR_ITEM, even for
            // birthday updates.
            transactionCache.setHasLoadedData(CoziDataType.CALENDAR_ITEM, true);
        } finally {
            transactionCache.endTransaction();
        }
    }

    /**
     * Sets the day to 1 before asking for the actual maximum, so any day of the month gives the
     * same result: 31 for March, 29 for February in a leap year.
     */
    private int getDaysInMonth(Date startDate) {
        Calendar calC = Calendar.getInstance();
        calC.setTime(startDate);
        calC.set(Calendar.DATE, 1);

        return calC.getActualMaximum(Calendar.DATE);
    }

    /**
     * CREATE and UPDATE both go through REST_CALLER.update, and DELETE through delete. Any other
     * change type returns null, which doUpdate turns into an unprocessed blank status.
     */
    private RestResponse updateResourceOnServer(ResourceState r) throws IOException {
        if (ChangeType.CREATE.equals(r.getChangeType())) {
            return REST_CALLER.update(mContext, r, true);
        } else if (ChangeType.UPDATE.equals(r.getChangeType())) {
            return REST_CALLER.update(mContext, r, true);
        } else if (ChangeType.DELETE.equals(r.getChangeType())) {
            return REST_CALLER.delete(mContext, r, true);
        } else {
            return null;
        }
    }

    /**
     * Callback used by loadData to cache a reply; it runs only on a successful reply with a body,
     * never on 204 or 304.
     */
    private interface HandleServerResponse {

        void handleServerResponse(TransactionCache transactionCache, String output);

    }

    /**
     * Download and cache an image by url for the given key name
     */
    private void downloadImage(String url, String name) {

        // A null or empty URL is skipped quietly; a malformed one is logged and skipped before any
        // request is made.
        if (StringUtils.isNullOrEmpty(url)) {
            return; // url empty, no image
        }
        try {
            new URL(url);
        } catch (MalformedURLException e) {
            LogUtils.log(LOG_TAG, "Invalid image url returned by config", e);
            return;
        }

        // now use apache httpclient to get the bitmap information
        // the bitmap information looks like a stream to us
        CloseableHttpClient httpclient = RestUtils.getDefaultHttpClient();
        HttpGetHC4 httpget = new HttpGetHC4(url);

        try {
            CloseableHttpResponse response = httpclient.execute(httpget);

            // log an unexpected status
            int statusCode = response.getStatusLine().getStatusCode();
            // A non-200 status is only logged; whatever body comes back is still written to the
            // file below.
            if (statusCode != 200) {
                LogUtils.w(mContext, LOG_TAG, "ImageDownloader: Error " + statusCode
                        + " while retrieving bitmap from " + url);
            }

            HttpEntity entity = response.getEntity();
            if (entity != null) {
                // The file name comes from StringUtils.urlToFileName with the key, and data is
                // first written to that name plus "tmp".
                String fn = StringUtils.urlToFileName(url, name);
                String fnTmp = fn + "tmp";

                InputStream is = null;
                FileOutputStream stream = null;
                try {
                    is = entity.getContent();

                    BufferedInputStream bufferedInput = new BufferedInputStream(is);
                    stream = mContext.openFileOutput(fnTmp, Context.MODE_PRIVATE);

                    byte[] data = new byte[1024];
                    int bufferCount = 0;

                    // Copies the body in 1024-byte chunks until read returns -1.
                    for (bufferCount = bufferedInput.read(data); bufferCount != -1; bufferCount = bufferedInput
                            .read(data)) {
                        stream.write(data, 0, bufferCount);
                    }
                } catch (FileNotFoundException ex) {
                    LogUtils.log(LOG_TAG, "Error saving image cache to file", ex);
                } catch (IllegalStateException ex) {
                    LogUtils.w(mContext, LOG_TAG, "Error while retrieving bitmap from " + url, ex);
                } catch (IOException ex) {
                    LogUtils.w(mContext, LOG_TAG, "I/O error while retrieving bitmap from " + url, ex);
                } finally {
                    // Closing happens only when the output file was opened. The input stream is
                    // closed and the entity consumed inside that branch; a failed file open skips
                    // both.
                    if (stream != null) {
                        if (is != null) {
                            is.close();
                        }
                        entity.consumeContent();
                        try {
                            stream.flush();
                            stream.close();
                        } catch (IOException ex) {
                            LogUtils.log(LOG_TAG, "Error clossing file stream", ex);
                        }
                    }
                }
                // The rename to the final name runs after the inner try, even when a write error
                // was logged.
                mContext.getFileStreamPath(fnTmp).renameTo(mContext.getFileStreamPath(fn));
            }
        } catch (Exception ex) {
            // Abort the http request and let it go
            httpget.abort();
            LogUtils.w(mContext, LOG_TAG, "I/O error while retrieving bitmap from " + url, ex);
        } finally {
            httpget.releaseConnection();
        }
    }
}
