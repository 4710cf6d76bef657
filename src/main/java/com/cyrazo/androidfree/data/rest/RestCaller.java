/*
 * Builds URLs for a family-organizer web API and sends authenticated HTTP requests to it, wrapping
 * each reply in a RestResponse. Callers use the shared REST_CALLER instance. Its update, delete,
 * getData and batch methods first pick a path template by data type, then buildUri fills in the
 * account id and adds the auth, API-key and device query parameters for the right host. Last,
 * executeAPI runs the request on the shared client and always releases the connection. Host names
 * and the API key are loaded lazily and cached on the instance, so recreateRestCaller is how a
 * changed host override takes effect. A few calls (authentication, account creation, photo
 * uploads, fire-and-forget tracking URLs) build their URLs by other routes.
 */
package com.cyrazo.androidfree.data.rest;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.cache.ResourceState;
import com.cyrazo.androidfree.data.AccountFacade;
import com.cyrazo.androidfree.data.CalendarProvider;
import com.cyrazo.androidfree.data.ClientConfigurationProvider;
import com.cyrazo.androidfree.data.ConfigProvider;
import com.cyrazo.androidfree.model.HouseholdSignup;
import com.cyrazo.androidfree.model.ToDoListItem;
import com.cyrazo.androidfree.newmodel.CalendarBatchUpdate;
import com.cyrazo.androidfree.newmodel.CalendarItem;
import com.cyrazo.androidfree.newmodel.ContactsBatchUpdate;
import com.cyrazo.androidfree.newmodel.Model;
import com.cyrazo.androidfree.util.ActivityUtils;
import com.cyrazo.androidfree.util.CoziIOUtils;
import com.cyrazo.androidfree.util.DateFormats;
import com.cyrazo.androidfree.util.LogUtils;
import com.cyrazo.androidfree.util.PreferencesUtils;
import com.cyrazo.androidfree.util.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.io.IOUtils;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDeleteHC4;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBaseHC4;
import org.apache.http.client.methods.HttpGetHC4;
import org.apache.http.client.methods.HttpPostHC4;
import org.apache.http.client.methods.HttpPutHC4;
import org.apache.http.client.methods.HttpRequestBaseHC4;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.CloseableHttpClient;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class RestCaller
{
	/**
	 * Shared, replaceable instance. The field is not final, so code that keeps its own reference
	 * keeps the old cached hosts after recreateRestCaller runs.
	 */
	public static RestCaller REST_CALLER = new RestCaller();

	/**
	 * Swaps in a fresh instance whose host and API-key caches are all null, so the next call reads
	 * the preference overrides and string resources again.
	 */
	public static void recreateRestCaller() {
		REST_CALLER = new RestCaller();
	}

	private static final String LOG_TAG = "RestCaller";

	private static final String ENCODING = "utf-8";
	private static final String HEADER_IF_NONE_MATCH = "If-None-Match";
	
	/**
	 * JSON field names for the natural-language parser request body built in naturalLanguage.
	 */
	protected static final String NATURAL_ENTRY_STRING = "entryString";
	protected static final String NATURAL_SELECTED_DAY = "selectedDay";
	protected static final String NATURAL_CLIENT_NOW = "clientNow";
	protected static final String NATURAL_SELECTED_ATTENDEE = "selectedAttendeeId";
	protected static final String NATURAL_SELECTED_ATTENDEE_DEFAULT = "00000000-0000-0000-0000-000000000000";
	
	/**
	 * Command names kept with the other request constants; none of the methods in this class reads
	 * them.
	 */
	protected static final String COMMAND_CREATE = "create";
	protected static final String COMMAND_EDIT = "edit";
	protected static final String COMMAND_DELETE = "delete";
	
	/**
	 * Public name of the JSON field that holds rejected appointments.
	 */
	public static final String REJECTED_APPOINTMENTS_FIELD = "rejectedItems";
	
	/**
	 * Path templates are relative to a host and are appended straight after it, so each host value
	 * must end with a slash. Tokens in dollar signs such as $ACCT_ID$ are filled with
	 * String.replace; any token left unfilled is sent literally.
	 */
	protected static final String PATH_HOUSEHOLD_MEMBERS = "api/ext/1009/$ACCT_ID$/household/";
	
	/**
	 * Account creation and client status are the only paths that buildUri handles without
	 * credentials, because it matches them by exact string equality.
	 */
	protected static final String PATH_CREATE_ACCOUNT = "api/ext/1012/create_account/";
	protected static final String PATH_CLIENT_STATUS = "api/ext/1104/client/status/";
	
	protected static final String PATH_CLIENT_CONFIGURATION = "api/ext/1401/$ACCT_ID$/config/";
	
	/**
	 * Authentication bypasses buildUri: authenticate appends this path to the secure host with the
	 * username and password as query parameters.
	 */
	protected static final String PATH_AUTH = "api/ext/1003/account/auth/default.xml";

	protected static final String PATH_NATURAL = "api/ext/1008/$ACCT_ID$/calendar/appointment/parser/";
	
	protected static final String PATH_CALENDAR_BIRTHDAY_ITEMS = "api/ext/1301/$ACCT_ID$/calendar/appointment/birthday/$DATE$/$DAYS$days.json";
	protected static final String PATH_CALENDAR_ITEMS = "api/ext/1209/$ACCT_ID$/calendar/$DATE$/$DAYS$days.json";
	protected static final String PATH_CONTACTS = "api/ext/1306/$ACCT_ID$/contact/";
	protected static final String PATH_CONTACT_PHOTO_UPLOAD = "api/upload/1306/$ACCT_ID$/contact/$CONTACT_ID$/photo";
	protected static final String PATH_CURATED_RECIPE_BOX = "recipe-box/$ACCT_ID$/curated";
	protected static final String PATH_DEVICE_NOTIFICATIONS_REGISTER = "api/ext/1205/$ACCT_ID$/notification/registry/";
	protected static final String PATH_EXTERNAL_AUTHS = "api/ext/1308/$ACCT_ID$/auth/";
	protected static final String PATH_EXTERNAL_CALENDARS = "api/ext/1308/$ACCT_ID$/calendar/import/";
	protected static final String PATH_EXTERNAL_CALENDARS_DELETE = "api/ext/1308/$ACCT_ID$/calendar/import/$EX_CAL_ID$";
	protected static final String PATH_FAMILY_MSG = "api/ext/1010/$ACCT_ID$/message/";
	protected static final String PATH_FAMILY_MSG_CREATE = "api/ext/1010/$ACCT_ID$/message/$MSG_ID$";
	protected static final String PATH_JOURNAL_CURSOR = "api/ext/1003/$ACCT_ID$/journal/post/cursor/$OFFSET$/$COUNT$";
	protected static final String PATH_JOURNAL_EDIT = "api/ext/1003/$ACCT_ID$/journal/post/$POST_ID$";
	protected static final String PATH_JOURNAL_SETTINGS = "api/ext/1003/$ACCT_ID$/journal/settings/";
	protected static final String PATH_LOG_ERRORS = "api/ext/1010/$ACCT_ID$/track/error/";
	protected static final String PATH_PENDING_REMINDERS = "api/ext/1205/$ACCT_ID$/notification/reminders/$DEVICE_ID$/$START_DATE$/$NUM_DAYS$";
	protected static final String PATH_PHONE_CARRIERS = "api/ext/1101/phone/carriers";
	/**
	 * Uses the api/int prefix instead of api/ext; buildUri treats both the same way.
	 */
	protected static final String PATH_PHONE_RESEND = "api/int/1101/$ACCT_ID$/phone/$PHONE_NUMBER_KEY$/activate";
	protected static final String PATH_PHONE_SETTINGS = "api/ext/1101/$ACCT_ID$/phone/settings";
	protected static final String PATH_PHOTO_UPLOADER = "api/ext/1003/$ACCT_ID$/photo/uploader.json";
	protected static final String PATH_RECIPE_BOX = "recipe-box/$ACCT_ID$/link";
	protected static final String PATH_SHOPPING_LIST = "api/ext/1004/$ACCT_ID$/lists/shopping/$LIST_ID$";
	protected static final String PATH_SHOPPING_LISTS = "api/ext/1004/$ACCT_ID$/lists/shopping/";
	protected static final String PATH_SHOPPING_LIST_ITEM = "api/ext/1004/$ACCT_ID$/lists/shopping/$LIST_ID$/item/$ITEM_ID$";
	protected static final String PATH_SUBSCRIPTION = "api/ext/1402/$ACCT_ID$/subscription/";
	protected static final String PATH_SUBSCRIPTION_EVENT = "api/ext/1402/$ACCT_ID$/subscription-event/";
	protected static final String PATH_SUBSCRIPTION_OFFERING = "api/ext/1402/$ACCT_ID$/subscription/product/";
	/**
	 * Subscription writes go to this api/int path through getEditPath, while subscription reads
	 * use PATH_SUBSCRIPTION; both are sent to the subscription host.
	 */
	protected static final String PATH_SUBSCRIPTION_UPDATE = "api/int/1112/$ACCT_ID$/subscription/";
	protected static final String PATH_THEMES = "api/ext/1405/$ACCT_ID$/theme/";
	protected static final String PATH_TO_DO_LIST = "api/ext/1004/$ACCT_ID$/lists/todo/$LIST_ID$";
	protected static final String PATH_TO_DO_LISTS = "api/ext/1004/$ACCT_ID$/lists/todo/";
	protected static final String PATH_TO_DO_LIST_ITEM = "api/ext/1004/$ACCT_ID$/lists/todo/$LIST_ID$/item/$ITEM_ID$";
	
	/**
	 * Lazily filled caches. A null field means the value has not been read yet. Once set, a field
	 * is never cleared on this instance.
	 */
	protected String mServicesHost = null;
	protected String mSecureServicesHost = null;
	protected String mSubscriptionServicesHost = null;
	protected String mMealsServicesHost = null;
	protected String mPhotoUploadHost = null;
	protected String mApiKey = null;
	protected String mAdDetailsHost = null;
	
	/**
	 * Protected so that only this class, its package and subclasses create instances; others use
	 * REST_CALLER.
	 */
	protected RestCaller()
	{		
	}
	
	/**
	 * Returns the main API host. A non-empty SERVICES_OVERRIDE preference wins over the built-in
	 * string resource. The answer is cached, so later changes to the preference have no effect
	 * until recreateRestCaller. Example: override "" resolves to the services_host resource, and
	 * any non-empty override is used as given.
	 */
	public String getServicesHost(Context context) 
	{
		if (mServicesHost == null) {
			String servicesOverride = PreferencesUtils.getString(context, PreferencesUtils.CoziPreference.SERVICES_OVERRIDE, "");
			if (StringUtils.isNullOrEmpty(servicesOverride)) {
				mServicesHost = context.getString(R.string.services_host);
			} else {
				mServicesHost = servicesOverride;
			}
		}
		
		return mServicesHost;
	}

	/**
	 * Host for account creation and authentication. It uses the same override-then-resource rule
	 * and per-instance cache as getServicesHost, but reads its own preference key.
	 */
	protected String getSecureServicesHost(Context context) 
	{
		if (mSecureServicesHost == null) {
			String servicesOverride = PreferencesUtils.getString(context, PreferencesUtils.CoziPreference.SECURE_SERVICES_OVERRIDE, "");
			if (StringUtils.isNullOrEmpty(servicesOverride)) {
				mSecureServicesHost = context.getString(R.string.secure_services_host);
			} else {
				mSecureServicesHost = servicesOverride;
			}
		}
		
		return mSecureServicesHost;
	}

	/**
	 * Host for the subscription paths picked in buildUri, with its own override preference.
	 */
	protected String getSubscriptionServicesHost(Context context) 
	{
		if (mSubscriptionServicesHost == null) {
			String servicesOverride = PreferencesUtils.getString(context, PreferencesUtils.CoziPreference.SUBSCRIPTION_SERVICES_OVERRIDE, "");
			if (StringUtils.isNullOrEmpty(servicesOverride)) {
				mSubscriptionServicesHost = context.getString(R.string.subscription_services_host);
			} else {
				mSubscriptionServicesHost = servicesOverride;
			}
		}
		
		return mSubscriptionServicesHost;
	}

	/**
	 * Host for the recipe-box paths picked in buildUri, with its own override preference.
	 */
	protected String getMealsServicesHost(Context context) 
	{
		if (mMealsServicesHost == null) {
			String servicesOverride = PreferencesUtils.getString(context, PreferencesUtils.CoziPreference.MEALS_SERVICES_OVERRIDE, "");
			if (StringUtils.isNullOrEmpty(servicesOverride)) {
				mMealsServicesHost = context.getString(R.string.meals_services_host);
			} else {
				mMealsServicesHost = servicesOverride;
			}
		}
		
		return mMealsServicesHost;
	}

	/**
	 * No preference override exists for this host or the ad host; both always come from string
	 * resources.
	 */
	protected String getPhotoUploadHost(Context context) 
	{
		if (mPhotoUploadHost == null) {
			mPhotoUploadHost = context.getString(R.string.photo_upload_host);
		}
		
		return mPhotoUploadHost;
	}

	public String getAdDetailsHost(Context context)
	{
		if (mAdDetailsHost == null) {
			mAdDetailsHost = context.getString(R.string.ad_details_host);
		}
		
		return mAdDetailsHost;
	}
	
	/**
	 * The API key from resources, cached. buildUri appends the app version to it, so the apikey
	 * query value has the form key|version.
	 */
	public String getAPIKey(Context context)
	{
		if (mApiKey == null) {
			mApiKey = context.getResources().getString(R.string.api_key);
		}
		
		return mApiKey;
	}
	
	/**
	 * Maps a queued change to the path it is written to. The list and item types embed their own
	 * id, and the item types also embed the parent list id. Singleton settings types map to fixed
	 * paths, where the account id is the only token. Any type not listed gives null, and buildUri
	 * would then fail on path.replace, so callers may pass only these types.
	 */
	protected String getEditPath(ResourceState resource)
	{
		String urlPath = null;
		
		if (ResourceState.CoziDataType.TODO_LIST.equals(resource.getDataType()))
		{
			urlPath = PATH_TO_DO_LIST.replace("$LIST_ID$", resource.getId());
		}
		else if (ResourceState.CoziDataType.SHOPPING_LIST.equals(resource.getDataType()))
		{
			urlPath = PATH_SHOPPING_LIST.replace("$LIST_ID$", resource.getId());
		}
		else if (ResourceState.CoziDataType.TODO_LIST_ITEM.equals(resource.getDataType()))
		{
			urlPath = PATH_TO_DO_LIST_ITEM.replace("$LIST_ID$", resource.getParentId());
			urlPath = urlPath.replace("$ITEM_ID$", resource.getId());
		}
		else if (ResourceState.CoziDataType.SHOPPING_LIST_ITEM.equals(resource.getDataType()))
		{
			urlPath = PATH_SHOPPING_LIST_ITEM.replace("$LIST_ID$", resource.getParentId());
			urlPath = urlPath.replace("$ITEM_ID$", resource.getId());
		}
		else if (ResourceState.CoziDataType.JOURNAL_POST.equals(resource.getDataType()))
		{
			urlPath = PATH_JOURNAL_EDIT.replace("$POST_ID$", resource.getId());
		}
		else if (ResourceState.CoziDataType.SHOPPING_LISTS_ORDER.equals(resource.getDataType()))
		{
			// Reordering lists writes to the collection path, which is also the load path for the
			// lists.
			urlPath = PATH_SHOPPING_LISTS;
		}
		else if (ResourceState.CoziDataType.TODO_LISTS_ORDER.equals(resource.getDataType()))
		{
			urlPath = PATH_TO_DO_LISTS;
		}
		else if (ResourceState.CoziDataType.JOURNAL_SETTINGS.equals(resource.getDataType()))
		{
			urlPath = PATH_JOURNAL_SETTINGS;
		}
		else if (ResourceState.CoziDataType.HOUSEHOLD.equals(resource.getDataType()))
		{
			urlPath = PATH_HOUSEHOLD_MEMBERS;
		}
		else if (ResourceState.CoziDataType.PHONE_SETTINGS.equals(resource.getDataType()))
		{
			urlPath = PATH_PHONE_SETTINGS;
		}
		else if (ResourceState.CoziDataType.SUBSCRIPTION.equals(resource.getDataType()))
		{
			urlPath = PATH_SUBSCRIPTION_UPDATE;
		}
		else if (ResourceState.CoziDataType.SUBSCRIPTION_EVENT.equals(resource.getDataType()))
		{
			urlPath = PATH_SUBSCRIPTION_EVENT;
		}
		else if (ResourceState.CoziDataType.FAMILY_MESSAGE.equals(resource.getDataType()))
		{
			urlPath = PATH_FAMILY_MSG_CREATE.replace("$MSG_ID$", resource.getId());
		}
		else if (ResourceState.CoziDataType.DEVICE_NOTIFICATION_SETTINGS.equals(resource.getDataType()))
		{
			urlPath = PATH_DEVICE_NOTIFICATIONS_REGISTER;
		}
		else if (ResourceState.CoziDataType.EXTERNAL_AUTH.equals(resource.getDataType())) 
		{
			urlPath = PATH_EXTERNAL_AUTHS;
		}
		else if (ResourceState.CoziDataType.EXTERNAL_CALENDAR.equals(resource.getDataType())) 
		{
			// Only external calendars pick their path from the change type: a delete targets the
			// single calendar by id, and any other change posts to the collection.
			if (ResourceState.ChangeType.DELETE.equals(resource.getChangeType()))
				urlPath = PATH_EXTERNAL_CALENDARS_DELETE.replace("$EX_CAL_ID$", resource.getId());
			else
				urlPath = PATH_EXTERNAL_CALENDARS;
		}
		
		return urlPath;
	}
	
	
	/**
	 * Maps a data type to its read path. Contacts and contact categories share one endpoint. The
	 * journal and calendar types are not here because they take extra parameters and are fetched
	 * through getJournalCursorPath and getCalendarItemsPath. Unmatched types give null.
	 */
	protected String getLoadPath(ResourceState.CoziDataType dataType) {
		String urlPath = null;
		
		if (ResourceState.CoziDataType.TODO_LIST.equals(dataType)) {
			urlPath = PATH_TO_DO_LISTS;
		} else if (ResourceState.CoziDataType.SHOPPING_LIST.equals(dataType)) {
			urlPath = PATH_SHOPPING_LISTS;
		} else if (ResourceState.CoziDataType.HOUSEHOLD.equals(dataType)) {
			urlPath = PATH_HOUSEHOLD_MEMBERS;
		} else if (ResourceState.CoziDataType.JOURNAL_SETTINGS.equals(dataType)) {
			urlPath = PATH_JOURNAL_SETTINGS;
		} else if (ResourceState.CoziDataType.CARRIER_INFORMATION.equals(dataType)) {
			urlPath = PATH_PHONE_CARRIERS;
		} else if (ResourceState.CoziDataType.PHONE_SETTINGS.equals(dataType)) {
			urlPath = PATH_PHONE_SETTINGS;
		} else if (ResourceState.CoziDataType.SUBSCRIPTION.equals(dataType)) {
			urlPath = PATH_SUBSCRIPTION;
		} else if (ResourceState.CoziDataType.SUBSCRIPTION_OFFERING.equals(dataType)) {
			urlPath = PATH_SUBSCRIPTION_OFFERING;
		} else if (ResourceState.CoziDataType.DEVICE_NOTIFICATION_SETTINGS.equals(dataType)) {
			urlPath = PATH_DEVICE_NOTIFICATIONS_REGISTER;
		} else if (ResourceState.CoziDataType.CONTACT.equals(dataType) ||
				ResourceState.CoziDataType.CONTACT_CATEGORY.equals(dataType)) {
			urlPath = PATH_CONTACTS;
		} else if (ResourceState.CoziDataType.RECIPE.equals(dataType)) {
			urlPath = PATH_RECIPE_BOX;
		} else if (ResourceState.CoziDataType.CLIENT_CONFIGURATION.equals(dataType)) {
			urlPath = PATH_CLIENT_CONFIGURATION;
		} else if (ResourceState.CoziDataType.THEMES.equals(dataType)) {
			urlPath = PATH_THEMES;
		} else if (ResourceState.CoziDataType.CURATED_RECIPE.equals(dataType)) {
			urlPath = PATH_CURATED_RECIPE_BOX;
		}else if (ResourceState.CoziDataType.EXTERNAL_CALENDAR.equals(dataType)) {
			urlPath = PATH_EXTERNAL_CALENDARS;
		}else if (ResourceState.CoziDataType.EXTERNAL_AUTH.equals(dataType)) {
			urlPath = PATH_EXTERNAL_AUTHS;
		}
		
		return urlPath;
	}

	/**
	 * Fills the journal cursor template. Example: offset 20 and count 10 give
	 * .../journal/post/cursor/20/10.
	 */
	protected String getJournalCursorPath(int offset, int count)
	{
		String urlPath = PATH_JOURNAL_CURSOR.replace("$OFFSET$", String.valueOf(offset));
		urlPath = urlPath.replace("$COUNT$", String.valueOf(count));
		
		return urlPath;
	}
	
	
	/**
	 * Send an error to the server but suppress output
	 * 
	 * @throws IOException
	 */
	public void logError(Context context, String msg, String stack) throws IOException
	{
		// Goes through buildUri, so with no stored credentials the IOException is thrown before
		// anything is sent.
		String path = PATH_LOG_ERRORS;		
		String uri = buildUri(context, path);
		
		// buildUri returns null only when it has a null uri to return; this check skips sending in
		// that case.
		if (uri != null) {
			LogUtils.d(context, LOG_TAG, "logError: " + uri);
			HttpPostHC4 postMethod = new HttpPostHC4(uri);
			
			JSONObject json = new JSONObject();
			// If a put fails, the catch only logs it, and whatever fields were already added are
			// still posted.
			try {
				json.put("msg", msg);
				json.put("stack", stack);
			} catch (JSONException jsone) {
				LogUtils.log(LOG_TAG, "logError: Error creating error json", jsone);
			}
			String entity = json.toString();
			
			RestUtils.setJSONEntity(postMethod, entity);
			// The RestResponse is dropped; callers learn of failure only through an IOException.
			executeAPI(context, postMethod);
		}
	}
		
	/**
	 * Sends one queued change. The JSON stored on the resource becomes the body, sent to the path
	 * from getEditPath. The four types tested below are sent as POST, and every other type is sent
	 * as PUT to the same path.
	 */
	public RestResponse update(Context context, ResourceState resource) throws IOException
	{
		String path = getEditPath(resource);
		String uri = buildUri(context, path);
		
		LogUtils.d(context, LOG_TAG, "update: " + uri);
		
		HttpEntityEnclosingRequestBaseHC4 method = null;				
		if (ResourceState.CoziDataType.PHONE_SETTINGS.equals(resource.getDataType()) ||
			ResourceState.CoziDataType.SUBSCRIPTION.equals(resource.getDataType()) ||
			ResourceState.CoziDataType.SUBSCRIPTION_EVENT.equals(resource.getDataType()) ||
			ResourceState.CoziDataType.DEVICE_NOTIFICATION_SETTINGS.equals(resource.getDataType())) {
			method = new HttpPostHC4(uri);
		} else {
			method = new HttpPutHC4(uri);
		}
		
		// Trimmed because the stored JSON is sent as the raw body.
		String entity = resource.getJson().trim();

		// Each to-do item is rewritten before sending, with its due date cleared and its list id
		// nulled, since the list id is already in the URL. If the stored JSON does not parse, the
		// catch is empty and the original trimmed text is sent unchanged.
		if (resource.getDataType().equals(ResourceState.CoziDataType.TODO_LIST_ITEM)) {
			try {
				JSONObject json = new JSONObject(resource.getJson());
				entity = getStoreToDoListHack(json).toString();
			} catch (JSONException je) {}
		}
		RestUtils.setJSONEntity(method, entity);
		LogUtils.d(context, LOG_TAG, "update: " + entity);
		
		return executeAPI(context, method);
	}
	
	protected JSONObject getStoreToDoListHack(JSONObject json)
	{
		ToDoListItem item = new ToDoListItem(json);
		item.clearDueDate();
		item.setListId(null);
		
		return item.getJSONObject();
	}

	/**
	 * Uses the same path mapping as update, so a delete must carry a data type that getEditPath
	 * knows; external calendars get their id-specific path here.
	 */
	public RestResponse delete(Context context, ResourceState resource) throws IOException
	{
		String path = getEditPath(resource);
		String uri = buildUri(context, path);
		
		
		LogUtils.d(context, LOG_TAG, "delete: " + uri);
		HttpDeleteHC4 method = new HttpDeleteHC4(uri);
		return executeAPI(context, method);
	}
	
	/**
	 * Generic read for the types in getLoadPath. The eTag is passed through to the If-None-Match
	 * header.
	 */
	public RestResponse getData(Context context, ResourceState.CoziDataType type, String eTag) throws IOException
	{
		String loadPath = getLoadPath(type);
		return getData(context, loadPath, eTag);
	}
	
	public RestResponse getJournalPosts(Context context, int offset, int count, String eTag) throws IOException
	{
		String loadPath = getJournalCursorPath(offset, count);
		return getData(context, loadPath, eTag);
	}

	/**
	 * Sends a PUT with no body to the activation path, with the phone number key inserted as
	 * given.
	 */
	public RestResponse resendActivation(Context context, String phoneNumberKey) throws IOException
	{
		String phoneNumberKeyPath = PATH_PHONE_RESEND.replace("$PHONE_NUMBER_KEY$", phoneNumberKey);
		String uri = buildUri(context, phoneNumberKeyPath);
		
		LogUtils.d(context, LOG_TAG, "resendActivation: " + uri);
		HttpPutHC4 method = new HttpPutHC4(uri);
		return executeAPI(context, method);
	}
	
	/**
	 * Common GET path for every read. When eTag is non-null, it is sent as If-None-Match so the
	 * server can reply that nothing changed. A null eTag always asks for the full data.
	 */
	protected RestResponse getData(Context context, String loadPath, String eTag) throws IOException
	{
		String uri = buildUri(context, loadPath);
		LogUtils.d(context, LOG_TAG, "getData: " + uri);
		
		HttpGetHC4 method = new HttpGetHC4(uri);
		
		if (eTag != null) {
			LogUtils.d(context, LOG_TAG, "getData: ETag: " + eTag);
			method.addHeader(HEADER_IF_NONE_MATCH, eTag);
		}
		
		return executeAPI(context, method);
	}
	
	/**
	 * Only point where the request methods above reach the network. Any IOException from execute
	 * propagates after the finally block runs. The connection is released before this method
	 * returns, so the RestResponse constructor has to read everything it needs from the response.
	 */
	protected RestResponse executeAPI(Context context, HttpRequestBaseHC4 method) throws IOException
	{
		RestResponse restResponse = null;
		try {
			// If we're live-logging, add the tracing ID to the request.
			boolean enableLiveLogs = PreferencesUtils.getBoolean(context, PreferencesUtils.CoziPreference.DEBUGGING_TOOLS_ENABLE_LIVE_LOGS, false);
			// The trace id header is added only while the live-logs debug preference is on. An
			// empty stored id is still sent as an empty header.
			if (enableLiveLogs) {
				String traceId = PreferencesUtils.getString(context, PreferencesUtils.CoziPreference.DEBUGGING_TOOLS_TRACE_ID, "");
				method.addHeader("Cozi-Trace-Id", traceId);
			}
			
			CloseableHttpClient httpClient = RestUtils.getDefaultHttpClient();
			CloseableHttpResponse response = httpClient.execute(method);
			
			restResponse = new RestResponse(context, response);
		} finally {
			method.releaseConnection();	
		}
			
		return restResponse;
	}
	
	
	/**
	 * Fire-and-forget GET on an AsyncTask background thread. It needs no credentials or response
	 * handling, and it uses only the first parameter.
	 */
	protected class BackgroundUriTask extends AsyncTask<String, Integer, Integer> {
		
		private Context mContext;
		
		private BackgroundUriTask(Context context) {
			mContext = context;
		}
		
		/**
		 * Requests the URI and discards the response; always returns 0.
		 */
		@Override
		protected Integer doInBackground(String... params) {
			// Declared outside the try so that finally can release it; it stays null if building
			// the request throws first.
			HttpGetHC4 method = null;
			
			try {
				LogUtils.d(mContext, LOG_TAG, "BackgroundUriTask.doInBackground: Calling " + params[0] + " and discarding results.");
				
				CloseableHttpClient httpClient = RestUtils.getDefaultHttpClient();
				method = new HttpGetHC4(params[0]);
				CloseableHttpResponse response = httpClient.execute(method);
				
				LogUtils.d(mContext, LOG_TAG, "BackgroundUriTask.doInBackground: Result from background URI: " + response.getStatusLine().getStatusCode());
			} catch (Throwable e) {
				LogUtils.log(LOG_TAG, "Error sending tracking tracking url", e);
			} finally {
				if (method != null){
					method.releaseConnection();
				}
			}
			
			return 0;
		}
	}
	
	/**
	 * Calls the given URI in the background, replacing the random token with a random number.
	 */
	public void callBackgroundUri(Context context, String param) {
		String replaceToken = "%24RANDOM%24";
		if (param.contains(replaceToken)) {
			Random r = new Random();
			int num = r.nextInt(10000000);
			
			param = param.replace(replaceToken, String.format("%07d", num));
		}
		
		// A new task is created per call, since an AsyncTask instance can be executed only once.
		new BackgroundUriTask(context).execute(param);
	}
	
	/**
	 * Builds the URI for the specified path, building in the credentials for the current
	 * authenticated account.
	 * 
	 * This will throw an IOException if there are no credentials.
	 */
	protected String buildUri(Context context, String path) throws IOException
	{
		// Shorthand with no version parameter. The model class is only read when useETag is true,
		// so null is allowed here.
		return buildUri(context, path, false, null);	
	}
	
	/**
	 * Builds the URI for the specified path, building in the credentials for the current
	 * authenticated account.
	 * 
	 * This will throw an IOException if there are no credentials.
	 */
	protected String buildUri(Context context, String path, boolean useETag, Class<? extends Model> modelClass) throws IOException
	{
		// Three shapes of URI come out: account creation on the secure host, client status on the
		// main host, and everything else on a host chosen by path, with credentials added.
		LogUtils.d(context, LOG_TAG, "buildUri: path is [" + path + "]");
		
		String uri = null;
		
		// Account creation goes through the secure host.
		if (PATH_CREATE_ACCOUNT.equals(path)) {
			// No auth parameter, so these two calls work before sign-in. URLEncoder turns the pipe
			// into %7C and spaces into +. Example: key K, app version 120, SDK 28 and model "Pixel
			// 3" give apikey=K%7C120&devicekey=28%7CPixel+3.
			uri = getSecureServicesHost(context) + path + "?apikey=" + getAPIKey(context) + URLEncoder.encode("|" + LogUtils.getAppVersion(context), ENCODING) +
					"&devicekey=" + URLEncoder.encode(Build.VERSION.SDK_INT + "|" + Build.MODEL, ENCODING);
		} else if (PATH_CLIENT_STATUS.equals(path)) {
			uri = getServicesHost(context) + path + "?apikey=" + getAPIKey(context) + URLEncoder.encode("|" + LogUtils.getAppVersion(context), ENCODING) +
					"&devicekey=" + URLEncoder.encode(Build.VERSION.SDK_INT + "|" + Build.MODEL, ENCODING);
		} else {		
			// Host selection compares the raw template, before tokens are replaced, so only an
			// exact template constant selects the subscription or meals host.
			String server = getServicesHost(context);
			
			// Use the subscription services host for subscription paths.
			if (PATH_SUBSCRIPTION.equals(path) ||
				PATH_SUBSCRIPTION_OFFERING.equals(path) ||
				PATH_SUBSCRIPTION_EVENT.equals(path) ||
				PATH_SUBSCRIPTION_UPDATE.equals(path)) {
				
				server = getSubscriptionServicesHost(context);
			// Change meals services hostname
			} else if (PATH_RECIPE_BOX.equals(path) || PATH_CURATED_RECIPE_BOX.equals(path)) {
				server = getMealsServicesHost(context);
			}
			
			AccountFacade.Credentials creds = ActivityUtils.ACCOUNT_FACADE.getCredentials(context);
			if (creds == null) {
				// Every credentialed request fails here, before any network call, when no account
				// is signed in.
				throw new IOException("No credientials, unable to build URI");
			} else {
				
				String additionalParams = "";
				
				String currentTheme = ClientConfigurationProvider.getCurrentTheme(context);
				if (!StringUtils.isNullOrEmpty(currentTheme)) {
					additionalParams = "&theme=" + URLEncoder.encode(ClientConfigurationProvider.getCurrentTheme(context), ENCODING);
				}
				
				// Request the household data in detail
				if (PATH_HOUSEHOLD_MEMBERS.equals(path)) {
					// Assigns rather than appends, so household requests drop any theme parameter
					// set just above.
					additionalParams = "&detail=true";
				}
				
				// Adds the model's stored version to the query. The version is read from a private
				// preferences file named after modelClass; -1 means none is stored, and then the
				// parameter is left out. Example: a stored version of 7 appends &version=7.
				if (useETag){
					SharedPreferences sp = context.getSharedPreferences(modelClass.getName(),Context.MODE_PRIVATE);
					int etag = sp.getInt("version", -1);
					if(etag>=0){
						additionalParams=additionalParams+"&version="+etag;
					}
					LogUtils.d(context, LOG_TAG, "buildUri: eTag: [" + etag + "]");
				}
				
				// The account id is URL-encoded before it replaces $ACCT_ID$. Only that token is
				// filled here, so any other token must already be replaced by the caller. The auth
				// token, device key, screen density and layout are encoded as query values, and
				// additionalParams comes last.
				uri = server + path.replace("$ACCT_ID$",
						URLEncoder.encode(creds.getAccountId(), ENCODING)) +
						"?auth=" +
						URLEncoder.encode(creds.getAuthToken(), ENCODING) +
						"&apikey=" +
						getAPIKey(context) + URLEncoder.encode("|" + LogUtils.getAppVersion(context), ENCODING) +
						"&devicekey=" +
						URLEncoder.encode(Build.VERSION.SDK_INT + "|" + Build.MODEL, ENCODING) +
						"&screendensity=" +
						URLEncoder.encode(context.getString(R.string.resolution), ENCODING) +
						"&layout=" +
						URLEncoder.encode(context.getString(R.string.layout), ENCODING) +
						additionalParams;
			}
		}
		
		return uri;
	}	
	
	
	/**
	 * Only BIRTHDAYS_API selects the birthday template; every other API value, via default, uses
	 * the general calendar path. The date is formatted with the local-time formatter, unlike
	 * getPendingRemindersPath, which uses UTC.
	 */
	protected String getCalendarItemsPath(Date startDate, int numDays, CalendarProvider.SelectedCalendarAPI selectedAPIType) {
		String startDateStr = DateFormats.yearMonthNoDashesToString(startDate);
		
		String urlPath;
		switch (selectedAPIType) {
			case BIRTHDAYS_API:
				urlPath = PATH_CALENDAR_BIRTHDAY_ITEMS;
				break;
			default:
				urlPath = PATH_CALENDAR_ITEMS;
		}
		
		urlPath = urlPath.replace("$DATE$", startDateStr);
		urlPath = urlPath.replace("$DAYS$", String.valueOf(numDays));
		return urlPath;
	}
	
	/**
	 * Tokens are filled in a chain. The device id is inserted as given, without URL encoding, and
	 * the start date uses the UTC formatter.
	 */
	protected String getPendingRemindersPath(Date startDate, int numDays, String deviceId) {
		String startDateStr = DateFormats.yearMonthNoDashesUTCToString(startDate);
		String urlPath = PATH_PENDING_REMINDERS
				.replace("$START_DATE$", startDateStr)
				.replace("$NUM_DAYS$", String.valueOf(numDays))
				.replace("$DEVICE_ID$", deviceId);

		return urlPath;
	}
	
	
	/**
	 * Reads the same calendar path that batchUpdateAppointments posts to, and so also gets
	 * If-None-Match support from getData.
	 */
	public RestResponse getCalendarItems(Context context, Date startDate, int numDays, String eTag, CalendarProvider.SelectedCalendarAPI selectedAPIType) throws IOException {
		String urlPath = getCalendarItemsPath(startDate, numDays, selectedAPIType);
		return getData(context, urlPath, eTag);
	}

	public RestResponse getPendingReminders(Context context, Date startDate, int numDays, String deviceId, String eTag) throws IOException {	
		String urlPath = getPendingRemindersPath(startDate, numDays, deviceId);
		return getData(context, urlPath, eTag);
	}
	
	/**
	 * Parses the stored JSON into a CalendarItem and pairs it with the change type and batch
	 * details, so a single batch can mix creates, edits and deletes.
	 */
	protected CalendarBatchUpdate getObjectForBatchUpdate(ResourceState resource) throws JSONException {
		CalendarItem calendarItem = Model.parseObject(resource.getJson(), CalendarItem.class);	
		return new CalendarBatchUpdate(resource.getChangeType(), calendarItem, resource.getCalendarBatchUpdateDetails());
	}
	
	/**
	 * Posts all queued appointment changes in one request to the calendar range path for the given
	 * start date and day count. A JSONException from any one item aborts the whole batch before
	 * anything is sent.
	 */
	public RestResponse batchUpdateAppointments(Context context, List<ResourceState> aptList, Date startDate, int numDays,CalendarProvider.SelectedCalendarAPI selectedAPIType) throws IOException, JSONException{
		String calendarItemPath = getCalendarItemsPath(startDate, numDays, selectedAPIType);
		String uri = buildUri(context, calendarItemPath);

		LogUtils.d(context, LOG_TAG, "batchUpdateAppointments: " + uri);
		HttpPostHC4 httpPost = new HttpPostHC4(uri);

		List<CalendarBatchUpdate> updateList = new ArrayList<CalendarBatchUpdate>();
		
		for (ResourceState calItem  : aptList) {
			CalendarBatchUpdate batchUpdate = getObjectForBatchUpdate(calItem);
			// Null results are skipped, so a conversion that returns null leaves that item out of
			// the batch.
			if (batchUpdate != null) {
				updateList.add(batchUpdate);
			}
		}
		
		// An empty input list still posts, with the serialized empty list as the body.
		String jsonPayload = Model.getJSONStringOfObject(updateList); 
		
		RestUtils.setJSONEntity(httpPost, jsonPayload);

		LogUtils.d(context, LOG_TAG,
				"batchUpdateAppointments: " + jsonPayload);
		return executeAPI(context, httpPost);


	}

	/**
	 * Builds the JSON array by hand: each stored JSON string is inserted verbatim and separated by
	 * ", ". Example: items {a} and {b} give [{a}, {b}], and an empty list gives []. The stored
	 * strings must already be valid JSON objects, because nothing is parsed or checked.
	 */
	public RestResponse batchUpdateExternalCals(Context context, List<ResourceState> list) throws IOException, JSONException {
		String uri = buildUri(context, PATH_EXTERNAL_CALENDARS);

		LogUtils.d(context, LOG_TAG, "batchUpdateExternalCals: " + uri);
		HttpPostHC4 httpPost = new HttpPostHC4(uri);

		StringBuilder json = new StringBuilder("[");
		boolean first = true;
		for (ResourceState state : list) {
			if (!first) {
				json.append(", ");
			} else {
				first = false;
			}

			json.append(state.getJson());
		}
		json.append("]");

		String jsonPayload = json.toString();
		RestUtils.setJSONEntity(httpPost, jsonPayload);

		LogUtils.d(context, LOG_TAG,
				"batchUpdateExternalCals: " + jsonPayload);
		return executeAPI(context, httpPost);
	}

	/**
	 * Serializes the whole ContactsBatchUpdate as one body and posts it to the contacts collection
	 * path.
	 */
	public RestResponse batchUpdateContacts(Context context, ContactsBatchUpdate update) throws IOException, JSONException {
		String uri = buildUri(context, PATH_CONTACTS);

		LogUtils.d(context, LOG_TAG, "batchUpdateContacts: " + uri);
		HttpPostHC4 httpPost = new HttpPostHC4(uri);

		String jsonPayload = Model.getJSONStringOfObject(update);
		RestUtils.setJSONEntity(httpPost, jsonPayload);

		LogUtils.d(context, LOG_TAG,
				"batchUpdateContacts: " + jsonPayload);
		return executeAPI(context, httpPost);
	}
	
	/**
	 * Photo upload URIs carry only the auth token, with no API key or device parameters, and use
	 * the separate upload host. Unlike buildUri, nothing checks for missing credentials here, so
	 * the account must already be signed in.
	 */
	protected String buildPhotoUploadUri(Context context, String path) throws UnsupportedEncodingException {
		String uri = null;
		String server = getPhotoUploadHost(context);
		
		AccountFacade.Credentials creds = ActivityUtils.ACCOUNT_FACADE.getCredentials(context);
		String encodedAccountId = URLEncoder.encode(creds.getAccountId(), ENCODING);
		String encodedAuthToken = URLEncoder.encode(creds.getAuthToken(), ENCODING); 
		
		uri = server + path.replace("$ACCT_ID$",	encodedAccountId)
				+ "?auth=" + encodedAuthToken;
		
		return uri;
	}
	
	/**
	 * Sends one multipart POST with a single part named photopicker. Content URIs are read fully
	 * into memory through the content resolver, and the bytes are sent with the part name as the
	 * file name. Any other string is treated as a file system path.
	 */
	public RestResponse uploadPhoto(Context context, String filePath) throws IOException {
		String path = PATH_PHOTO_UPLOADER;
		String uri = buildPhotoUploadUri(context, path); 
		
		HttpPostHC4 method = new HttpPostHC4(uri);
		
		ByteArrayBody ba = null;
		MultipartEntity mp = new MultipartEntity();
		
		if (filePath.startsWith("content://")) {
			InputStream is = context.getContentResolver().openInputStream(Uri.parse(filePath));
			byte[] cArray = IOUtils.toByteArray(is);
			
			ba = new ByteArrayBody(cArray, "photopicker");													
			mp.addPart("photopicker", ba);
		} else {
			//This will attempt to open the path as a file.
			FileBody fb = new FileBody(new File(filePath));					
			mp.addPart("photopicker", fb);
		}
		
		method.setEntity(mp);
		return executeAPI(context, method);
	}
	
	/**
	 * Both the account id and the contact id are URL-encoded before they replace their tokens. The
	 * result uses the main services host, not the photo upload host, and carries only the auth
	 * parameter.
	 */
	protected String buildContactPhotoUploadUri(Context context, String path, String contactId) throws UnsupportedEncodingException {
		AccountFacade.Credentials creds = ActivityUtils.ACCOUNT_FACADE.getCredentials(context);
		String uri = path.replace("$ACCT_ID$",	URLEncoder.encode(creds.getAccountId(), ENCODING));
		uri = uri.replace("$CONTACT_ID$",	URLEncoder.encode(contactId, ENCODING));
		uri = getServicesHost(context) + uri + "?auth=" + URLEncoder.encode(creds.getAuthToken(), ENCODING);
		
		return uri;
	}
	
	/**
	 * The caller supplies the already encoded image bytes; they are sent as a multipart part named
	 * photo, with photo as the file name.
	 */
	public RestResponse uploadPhotoToContact(Context context, String contactId, byte[] image) throws IOException
	{
		String path = PATH_CONTACT_PHOTO_UPLOAD;
		String uri = buildContactPhotoUploadUri(context, path, contactId);
				
		HttpPostHC4 method = new HttpPostHC4(uri);
		ByteArrayBody ba = new ByteArrayBody(image, "photo");

		MultipartEntity mp = new MultipartEntity();
		mp.addPart("photo", ba);
		
		method.setEntity(mp);
		
		return executeAPI(context, method);
	}
	
	/**
	 * Sends free text to the server-side parser together with the selected day and the device's
	 * current time, both formatted with time zone, so that relative phrases can be resolved. The
	 * attendee field is always the fixed default constant.
	 */
	public RestResponse naturalLanguage(Context context, String entryString, Date selectedDay) throws JSONException, IOException
	{
		JSONObject json = new JSONObject();
		
		json.put(NATURAL_ENTRY_STRING, entryString);
		json.put(NATURAL_SELECTED_DAY, DateFormats.yearMonthTimeWithTZRealToString(selectedDay));
		json.put(NATURAL_CLIENT_NOW, DateFormats.yearMonthTimeWithTZRealToString(new Date()));
		json.put(NATURAL_SELECTED_ATTENDEE, NATURAL_SELECTED_ATTENDEE_DEFAULT);
		
		String uri = buildUri(context, PATH_NATURAL);
		LogUtils.d(context, LOG_TAG, "naturalLanguage: " + uri);
		HttpPostHC4 httpPost = new HttpPostHC4(uri);
		RestUtils.setJSONEntity(httpPost, json.toString());
		LogUtils.d(context, LOG_TAG, "naturalLanguage: " + json.toString());
		
		RestResponse response = executeAPI(context, httpPost);
		return response;
	}
	
	/**
	 * HMAC-SHA1 of the value, keyed with the private API key. Both strings are turned into bytes
	 * with the platform default charset. NO_WRAP keeps the Base64 output on one line so it can be
	 * sent as a header value.
	 */
	protected String signWithHMAC(Context context, String value) throws NoSuchAlgorithmException, InvalidKeyException {
		String privateApiKey = ConfigProvider.getApiKeyPrivate(context);
		
		SecretKeySpec key = new SecretKeySpec((privateApiKey).getBytes(), "HmacSHA1");
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(key);

		// Get the HMAC as bytes and Base64-encode the result into a string.
		byte[] bytes = mac.doFinal(value.getBytes());
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}
	
	/**
	 * The hash header is computed over the exact string that becomes the body, so the JSON must
	 * not be re-serialized or changed between signing and setEntity, or the two would no longer
	 * match.
	 */
	public RestResponse createAccount(Context context, HouseholdSignup signup) throws JSONException, IOException, InvalidKeyException, NoSuchAlgorithmException
	{
		String uri = buildUri(context, PATH_CREATE_ACCOUNT);
		LogUtils.d(context, LOG_TAG, "createAccount: " + uri);
		HttpPostHC4 httpPost = new HttpPostHC4(uri);
		
		String signupJsonStr = signup.getJSONString();
		String signupJsonStrHmac = signWithHMAC(context, signupJsonStr);
		
		String apiPublicKey = ConfigProvider.getApiKeyPublic(context);
		
		httpPost.addHeader("apiUserID", apiPublicKey);
		httpPost.addHeader("requestHash", signupJsonStrHmac);
		
		RestUtils.setJSONEntity(httpPost, signupJsonStr);
		LogUtils.d(context, LOG_TAG, "createAccount: apiUserID: " + apiPublicKey);
		LogUtils.d(context, LOG_TAG, "createAccount: " + signupJsonStr);
		
		RestResponse response = executeAPI(context, httpPost);
		return response;
	}
	
	/**
	 * Version reported in the client status body; buildUri reads the same value for the apikey
	 * parameter.
	 */
	public int getClientVersion(Context context) {
		return LogUtils.getAppVersion(context);		
	}
	
	/**
	 * Reports this client's API key, app version, OS level and model to the status endpoint, which
	 * needs no credentials. A debug preference file can replace the reported key. clientPreload is
	 * always false here.
	 */
	public RestResponse getClientStatus(Context context) throws JSONException, IOException
	{		
		final String DEVICE_KEY_FIELD = "apiKey";
		final String CLIENT_VRSION_FIELD = "clientVersion";
		final String CLIENT_PRELOAD_FIELD = "clientPreload";
		final String DEVICE_OS_FIELD = "deviceOS";
		final String DEVICE_MODEL_FIELD = "deviceModel";
		String deviceId = getAPIKey(context);

		//Check with debug update message settings to see whether we need to override device key.
		SharedPreferences prefs = context.getSharedPreferences(PreferencesUtils.CoziPreferenceFile.DEBUG_UPDATE_MESSAGE.getFileName(), Context.MODE_PRIVATE);
		// The override applies only when the key exists in the debug file, so an absent entry
		// keeps the real API key.
		if (prefs.contains(PreferencesUtils.CoziPreference.DEBUG_UPDATE_MESSAGE_DEVICE_KEY.getPreferenceKey())) {
			deviceId = prefs.getString(PreferencesUtils.CoziPreference.DEBUG_UPDATE_MESSAGE_DEVICE_KEY.getPreferenceKey(), deviceId);
		}
		
		int clientVersion = getClientVersion(context);
		boolean clientPreload = false;
		int deviceOS = Build.VERSION.SDK_INT;
		String deviceModel = Build.MODEL;
		
		JSONObject json = new JSONObject();
		json.put(DEVICE_KEY_FIELD, deviceId);
		json.put(CLIENT_VRSION_FIELD, clientVersion);
		json.put(CLIENT_PRELOAD_FIELD, clientPreload);
		json.put(DEVICE_OS_FIELD, deviceOS);
		json.put(DEVICE_MODEL_FIELD, deviceModel);
		
		String uri = buildUri(context, PATH_CLIENT_STATUS);
		LogUtils.d(context, LOG_TAG, "getClientStatus: " + uri);
		HttpPostHC4 httpPost = new HttpPostHC4(uri);
		RestUtils.setJSONEntity(httpPost, json.toString());
		LogUtils.d(context, LOG_TAG, "getClientStatus: " + json.toString());
				
		return executeAPI(context, httpPost);
	}
	
	/**
	 * Executes a request to authenticate the user with the specified username and password.
	 * 
	 * @return The credentials, if successful, otherwise null.
	 * @throws IOException 
	 */
	public AccountFacade.Credentials authenticate(Context context, String username, String password) throws IOException
	{
		// Stays null; it is returned only on the parse-failure path.
		AccountFacade.Credentials creds = null;
		
		CloseableHttpClient httpClient = RestUtils.getDefaultHttpClient();
		// Credentials go in the query string of a GET to the secure host, outside buildUri, so no
		// stored credentials are needed.
		HttpGetHC4 method = 
			new HttpGetHC4(getSecureServicesHost(context) + PATH_AUTH + "?username=" + URLEncoder.encode(username) + "&password=" + URLEncoder.encode(password));
		
		try {
			// The response body is parsed before finally releases the connection. An IOException
			// from execute or from reading propagates to the caller.
			return RestUtils.parseAuthentication(httpClient.execute(method).getEntity().getContent());
		} catch (XmlPullParserException xpe) {
			LogUtils.log(LOG_TAG, "authenticate: Problem parsing result", xpe);
		} finally {
			method.releaseConnection();
		}
		
		// The request URI carries the password, so it is not logged.
		LogUtils.log(LOG_TAG, "authenticate: HttpGet request resulted in exception", null);
		
		// Reached only after an XmlPullParserException, so a null result means the response could
		// not be parsed.
		return creds;
	}
	
	/**
	 * Fetches a raw text body from a caller-given host and path, with no credentials. Every
	 * exception is caught and logged, and null is returned in that case.
	 */
	public String getAddToCoziDetails(Context context, String addToCoziDataPath, String addToCoziDataHost) {
		HttpGetHC4 get = null;
		String ret = null;
		try {
			CloseableHttpClient httpClient = RestUtils.getDefaultHttpClient();
			// Decodes encoded slashes back to real separators and turns an encoded plus into an
			// encoded space. Example: a%2Fb%2Bc becomes a/b%20c. These are regex replacements, so
			// the percent sign is escaped.
			addToCoziDataPath = addToCoziDataPath.replaceAll("\\%2F", "/").replaceAll("\\%2B", "%20");
			
			get = new HttpGetHC4(addToCoziDataHost + addToCoziDataPath);
			CloseableHttpResponse httpResponse = httpClient.execute(get);
			
			// The body is read into a string inside the try, before finally releases the
			// connection.
			InputStream is = httpResponse.getEntity().getContent();
			ret = CoziIOUtils.convertStreamToString(is);
		} catch (Exception ex1) {
			LogUtils.log(LOG_TAG,"getAddToCoziDetails: Problem parsing add to Cozi data", ex1);
		} finally {
			if (get != null){
				get.releaseConnection();
			}
		}
		
		return ret;
	}
}
