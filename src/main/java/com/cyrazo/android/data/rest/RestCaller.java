/*
 * Builds and sends the app's REST requests over Apache HttpClient, with one shared instance in
 * REST_CALLER that keeps the resolved hosts and a lazily cached API key. Relative path templates
 * carry $NAME$ tokens. getEditPath and getLoadPath map a data type to a template, callers fill the
 * item tokens, and buildUri fills the account id and appends the auth, API key, device and display
 * parameters. The account and service calls go through executeAPI, which adds trace and device
 * headers, wraps the reply in a RestResponse and releases the connection. Calls that take
 * retryIfAuthenticationFails retry once on HTTP 401 after ACCOUNT_FACADE.reAuthenticate succeeds,
 * and they rebuild the URL so the new token is used.
 */
package com.cyrazo.android.data.rest;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;

import com.cyrazo.android.R;
import com.cyrazo.data.repository.cache.ResourceState;
import com.cyrazo.android.data.CalendarProvider;
import com.cyrazo.android.data.ClientConfigurationProvider;
import com.cyrazo.android.data.ConfigProvider;
import com.cyrazo.data.model.CalendarBatchUpdate;
import com.cyrazo.data.model.Credentials;
import com.cyrazo.data.model.CalendarItem;
import com.cyrazo.data.model.CreateAccount;
import com.cyrazo.data.model.Model;
import com.cyrazo.data.model.SubscribeICal;
import com.cyrazo.data.model.todo.ToDoListItem;
import com.cyrazo.android.util.ActivityUtils;
import com.cyrazo.android.util.CoziIOUtils;
import com.cyrazo.android.util.DateFormats;
import com.cyrazo.android.util.LogUtils;
import com.cyrazo.android.util.PreferencesUtils;
import com.cyrazo.android.util.StringUtils;
import com.cyrazo.data.util.domain.AppDomainResolver;
import com.google.api.client.util.DateTime;

import dagger.hilt.EntryPoint;
import dagger.hilt.InstallIn;
import dagger.hilt.android.EntryPointAccessors;
import dagger.hilt.components.SingletonComponent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpEntity;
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

/**
 * The constructor is protected, so code outside this package and its subclasses reaches an
 * instance only through REST_CALLER. The public request methods are blocking network calls that
 * throw IOException, and they run on whatever thread calls them. The exceptions are
 * callBackgroundUri, which hands its work to an AsyncTask, and the two add-to details fetches,
 * which catch every exception.
 */
public class RestCaller {

    /**
     * Hilt entry point that lets the static callers reach the singleton AppDomainResolver.
     */
    @EntryPoint
    @InstallIn(SingletonComponent.class)
    public interface DomainResolverEntryPoint {
        AppDomainResolver appDomainResolver();
    }

    /**
     * Looks the resolver up through the application context, so any Context works here, including
     * an Activity. The lookup runs again on every call, and nothing is cached in this class.
     */
    public static AppDomainResolver getAppDomainResolver(Context context) {
        return EntryPointAccessors.fromApplication(context.getApplicationContext(),
                DomainResolverEntryPoint.class).appDomainResolver();
    }

	/**
	 * The charset name passed to every URLEncoder.encode call here. UTF-8 is a charset that every
	 * Java platform must support.
	 */
	public static final String ENCODING = "utf-8";

	private static final String LOG_TAG = "RestCaller";

	/**
	 * Public and mutable. Code that keeps its own reference to the old instance keeps that
	 * instance's cached API key and ad details host after recreateRestCaller swaps in a new one.
	 */
	public static RestCaller REST_CALLER = new RestCaller();

	/**
	 * The four host fields are overwritten each time their getters run, so they only mirror the
	 * last resolved value. mApiKey and mAdDetailsHost below are lazy caches, where null means the
	 * value has not been read yet.
	 */
	protected String mServicesHost = null;
	protected String mSecureServicesHost = null;
	protected String mSubscriptionServicesHost = null;
	protected String mPhotoUploadHost = null;
	protected String mApiKey = null;
    protected String mAdDetailsHost = null;

	/**
	 * Replaces the shared instance so that cached hosts and the API key are read again. Services,
	 * secure, subscription and photo upload hosts are re-read from preferences on every call anyway.
	 */
	public static void recreateRestCaller() {
		REST_CALLER = new RestCaller();
	}

	// don't create this class, allow it only to be created by the 'recreater'
	// above
	protected RestCaller() {
	}

	public String getServicesHost(Context context) {
		String overrideHost = PreferencesUtils.getString(context, PreferencesUtils.CoziPreference.SERVICES_OVERRIDE, "");
		if (StringUtils.isNullOrEmpty(overrideHost)) {
			mServicesHost = context.getString(R.string.services_host);
		} else {
			mServicesHost = overrideHost;
		}
		return mServicesHost;
	}

	/**
	 * Follows the same override-then-resource rule. The secure host serves account creation, auth
	 * and reauth in buildUri, and also the calendar search, recipe share and iCal load URLs.
	 */
	protected String getSecureServicesHost(Context context) {
		String overrideSecureHost = PreferencesUtils.getString(context, PreferencesUtils.CoziPreference.SECURE_SERVICES_OVERRIDE, "");
		if (StringUtils.isNullOrEmpty(overrideSecureHost)) {
			mSecureServicesHost = context.getString(R.string.secure_services_host);
		} else {
			mSecureServicesHost = overrideSecureHost;
		}
		return mSecureServicesHost;
	}

	/**
	 * Follows the same override-then-resource rule. buildUri switches to this host only for the
	 * four subscription paths.
	 */
	protected String getSubscriptionServicesHost(Context context) {
		String overrideSubscriptionHost = PreferencesUtils.getString(context, PreferencesUtils.CoziPreference.SUBSCRIPTION_SERVICES_OVERRIDE, "");
		if (StringUtils.isNullOrEmpty(overrideSubscriptionHost)) {
			mSubscriptionServicesHost = context.getString(R.string.subscription_services_host);
		} else {
			mSubscriptionServicesHost = overrideSubscriptionHost;
		}
		return mSubscriptionServicesHost;
	}

	/**
	 * Follows the same override-then-resource rule. Only buildPhotoUploadUri uses this host.
	 * Contact and recipe photo uploads go to the services host instead.
	 */
	protected String getPhotoUploadHost(Context context) {
		String overridePhotoUploadHost = PreferencesUtils.getString(context, PreferencesUtils.CoziPreference.PHOTO_UPLOAD_OVERRIDE, "");
		if (StringUtils.isNullOrEmpty(overridePhotoUploadHost)) {
			mPhotoUploadHost = context.getString(R.string.photo_upload_host);
		} else {
			mPhotoUploadHost = overridePhotoUploadHost;
		}
		return mPhotoUploadHost;
	}

	/**
	 * The ad details host is cached after the first read and has no override.
	 * recreateRestCaller is the only way to refresh it.
	 */
    public String getAdDetailsHost(Context context) {
        if (mAdDetailsHost == null) {
            mAdDetailsHost = context.getString(R.string.ad_details_host);
        }
        return mAdDetailsHost;
    }

	/**
	 * The key is read from resources once per instance. buildUri sends it as the start of the
	 * apikey parameter, followed by an encoded "|" and the app version.
	 */
	public String getAPIKey(Context context) {
		if (mApiKey == null) {
			mApiKey = context.getResources().getString(R.string.api_key);
		}
		return mApiKey;
	}

	/**
	 * Builds the URL on the secure host. It replaces the account token with the encoded account id
	 * and then appends the encoded auth token and query. URLEncoder turns spaces into '+', so the
	 * query "school play" becomes "&q=school+play". With no credentials, or with a null token or
	 * query, encode or the getter throws a NullPointerException inside the try, and the method
	 * returns null.
	 */
	public String getCalendarSearchUrl(Context context, String query) {
		String baseUrl = getSecureServicesHost(context) + PATH_CALENDAR_SEARCH;
		Credentials credentials = ActivityUtils.ACCOUNT_FACADE.getCredentials(context);
		try {
			return baseUrl.replace("$ACCT_ID$", URLEncoder.encode(credentials.getAccountId(), ENCODING)) + "?auth=" + URLEncoder.encode(credentials.getAuthToken(), ENCODING) + "&q=" + URLEncoder.encode(query, ENCODING);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			LogUtils.d(LOG_TAG, "no creds available");
		}
		return null;
	}

	/**
	 * The recipe token is replaced last, after the query string is appended. This is still
	 * correct, because the encoded auth token has every '$' turned into %24 and so cannot contain
	 * the token text. The recipe id goes into the path without encoding. A null id makes replace
	 * throw a NullPointerException, which is caught, and the method returns null.
	 */
	public String getRecipeShareUrl(Context context, String id) {
		String baseUrl = getSecureServicesHost(context) + PATH_RECIPE_SHARE;
		Credentials credentials = ActivityUtils.ACCOUNT_FACADE.getCredentials(context);
		try {
			return (baseUrl.replace("$ACCT_ID$", URLEncoder.encode(credentials.getAccountId(), ENCODING)) + "?auth=" + URLEncoder.encode(credentials.getAuthToken(), ENCODING)).replace("$RECIPE_ID$", id);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			LogUtils.d(LOG_TAG, "no creds available");
		}
		return null;
	}

	/**
	 * Relative templates with no leading slash, each appended to a host. $ACCT_ID$ is filled only
	 * in buildUri, while the other $NAME$ tokens must be replaced by the caller first.
	 * getEditPath, getLoadPath and buildUri compare these strings with equals and startsWith, so
	 * the constants have to stay exactly as they are.
	 */
	protected static final String PATH_TO_DO_LISTS = "api/ext/1004/$ACCT_ID$/lists/todo/";
	protected static final String PATH_TO_DO_LIST_ITEM = "api/ext/1004/$ACCT_ID$/lists/todo/$LIST_ID$/item/$ITEM_ID$";
	protected static final String PATH_TO_DO_LIST = "api/ext/1004/$ACCT_ID$/lists/todo/$LIST_ID$";
	protected static final String PATH_SHOPPING_LISTS = "api/ext/1004/$ACCT_ID$/lists/shopping/";
	protected static final String PATH_SHOPPING_LIST = "api/ext/1004/$ACCT_ID$/lists/shopping/$LIST_ID$";
	protected static final String PATH_SHOPPING_LIST_ITEM = "api/ext/1004/$ACCT_ID$/lists/shopping/$LIST_ID$/item/$ITEM_ID$";
	/**
	 * The $DAYS$ token sits directly before "days.json". A span of 14 therefore produces
	 * ".../14days.json".
	 */
	protected static final String PATH_CALENDAR_ITEMS = "api/ext/1508/$ACCT_ID$/calendar/$DATE$/$DAYS$days.json";
	protected static final String PATH_CALENDAR_BIRTHDAY_ITEMS = "api/ext/1301/$ACCT_ID$/calendar/appointment/birthday/$DATE$/$DAYS$days.json";
	protected static final String PATH_CREATE_ACCOUNT = "api/ext/1708/account/";
	protected static final String PATH_ACCOUNT_PERSONS = "api/ext/2004/$ACCT_ID$/account/person/";
	protected static final String PATH_ACCOUNT_PERSONS_EDIT = "api/ext/2004/$ACCT_ID$/account/person/$PERSON_ID$";
	protected static final String PATH_ACCOUNT_INFO = "api/ext/2004/$ACCT_ID$/account/";
	protected static final String PATH_CLIENT_STATUS = "api/ext/1104/client/status/";
	protected static final String PATH_AUTH = "api/ext/1707/auth/";
	protected static final String PATH_REAUTH = "api/ext/1707/reauth/";
	protected static final String PATH_PHONE_CARRIERS = "api/ext/1101/phone/carriers";
	protected static final String PATH_PHONE_SETTINGS = "api/ext/1101/$ACCT_ID$/phone/settings";
	protected static final String PATH_PHONE_RESEND = "api/int/1101/$ACCT_ID$/phone/$PHONE_NUMBER_KEY$/activate";
	protected static final String PATH_SUBSCRIPTION_OFFERING = "api/ext/1402/$ACCT_ID$/subscription/product/";
	protected static final String PATH_SUBSCRIPTION = "api/ext/1402/$ACCT_ID$/subscription/";
	protected static final String PATH_SUBSCRIPTION_EVENT = "api/ext/1402/$ACCT_ID$/subscription-event/";
	/**
	 * Used for subscription edits, while loads use PATH_SUBSCRIPTION. buildUri sends both to the
	 * subscription host.
	 */
	protected static final String PATH_SUBSCRIPTION_UPDATE = "api/int/1112/$ACCT_ID$/subscription/";
	protected static final String PATH_CLIENT_CONFIGURATION = "api/ext/2004/$ACCT_ID$/config/";
	protected static final String PATH_DEVICE_NOTIFICATIONS_REGISTER = "api/ext/1304/$ACCT_ID$/notification/registry/";
	/**
	 * All three item tokens are filled by getPendingRemindersPath before buildUri adds the account
	 * id.
	 */
	protected static final String PATH_PENDING_REMINDERS = "api/ext/1304/$ACCT_ID$/notification/reminders/$DEVICE_ID$/$START_DATE$/$NUM_DAYS$";
	protected static final String PATH_THEMES = "api/ext/1405/$ACCT_ID$/theme/";
	protected static final String PATH_CURATED_MENUS = "api/ext/1505/$ACCT_ID$/food/curated/menu/";
	protected static final String PATH_CURATED_RECIPE_BOX = "api/ext/1505/$ACCT_ID$/food/curated/recipe/";
	protected static final String PATH_RECIPE_BOX = "api/ext/1505/$ACCT_ID$/food/recipe/";
	protected static final String PATH_RECIPE_BOX_EDIT = "api/ext/1505/$ACCT_ID$/food/recipe/$RECIPE_ID$";
	protected static final String PATH_RECIPE_BOX_MENUS = "api/ext/1505/$ACCT_ID$/food/menu/";
	protected static final String PATH_RECIPE_BOX_MENU_EDIT = "api/ext/1505/$ACCT_ID$/food/menu/$RECIPE_ID$";
	protected static final String PATH_RECIPE_SCRAPER = "api/ext/1601/$ACCT_ID$/food/scrape/recipe/";
	/**
	 * $RECIPE_OR_MENU$ becomes "menu" or "recipe" in buildRecipePhotoUploadUri. For example, a
	 * menu with box id B gives ".../food/menu/B/photo".
	 */
	protected static final String PATH_RECIPE_PHOTO_UPLOAD = "api/ext/1601/$ACCT_ID$/food/$RECIPE_OR_MENU$/$RECIPE_BOX_ID$/photo";
	protected static final String PATH_PHOTO_UPLOADER = "api/ext/1003/$ACCT_ID$/photo/uploader.json";
	/**
	 * This template is sent to the services host with only an auth parameter, because
	 * buildContactPhotoUploadUri does not use buildUri.
	 */
	protected static final String PATH_CONTACT_PHOTO_UPLOAD = "api/upload/1306/$ACCT_ID$/contact/$CONTACT_ID$/photo";
	protected static final String PATH_FAMILY_MSG = "api/ext/1010/$ACCT_ID$/message/";
	protected static final String PATH_FAMILY_MSG_CREATE = "api/ext/1010/$ACCT_ID$/message/$MSG_ID$";
	protected static final String PATH_EXTERNAL_AUTHS = "api/ext/1308/$ACCT_ID$/auth/";
	protected static final String PATH_EXTERNAL_CALENDARS = "api/ext/1308/$ACCT_ID$/calendar/import/";
	protected static final String PATH_EXTERNAL_CALENDARS_DELETE = "api/ext/1308/$ACCT_ID$/calendar/import/$EX_CAL_ID$";
	protected static final String PATH_EMAIL_NOTIFICATIONS = "api/ext/1606/$ACCT_ID$/messaging/settings";
    protected static final String PATH_SUBSCRIBE_ICAL_LOAD = "api/calendar/sharedcalendar/internetcalendar/";
    protected static final String PATH_SUBSCRIBE_ICAL_UPDATE = "api/calendar/sharedcalendar/$ACCT_ID$/$CALENDAR_ID$/";
    protected static final String PATH_SUBSCRIBE_ICAL_GET = "api/calendar/sharedcalendar/$ACCT_ID$/";
	protected static final String PATH_CALENDAR_SEARCH = "api/ext/1612/$ACCT_ID$/search/calendar/";
	protected static final String PATH_RECIPE_SHARE = "api/ext/1702/$ACCT_ID$/food/share/recipe/$RECIPE_ID$";

	/**
	 * A complete URL with its own query string. getData requests it as is when no services
	 * override is set and never passes it through buildUri.
	 */
	protected static final String DINNER_TONIGHT_ONEBOT_URL = "https://feeds.example/feeds/recipes/dinnertonight.json?Policy=POLICY_PLACEHOLDER&Signature=SIGNATURE_PLACEHOLDER&Key-Pair-Id=KEY_PAIR_ID_PLACEHOLDER";

	/**
	 * Public, and uses two %s slots for String.format rather than $NAME$ tokens, so it must not be
	 * passed through replace-based builders.
	 */
	public static final String PATH_ITERABLE = "api/ext/2307/%s/iterable/%s/token";
	protected static final String PATH_LOG_ERRORS = "api/ext/1010/$ACCT_ID$/track/error/";
	protected static final String PATH_CALENDAR_PARSER = "api/ext/2307/$ACCT_ID$/calendar/parse/";

	/**
	 * Maps a pending change to the path that the update or delete request targets. It returns null
	 * for any type not listed here. buildUri dereferences the path once credentials exist, so
	 * update and delete must only receive mapped types. Item ids are inserted as they are, without
	 * URL encoding.
	 */
	protected String getEditPath(ResourceState resourceState) {
		if (ResourceState.CoziDataType.TODO_LIST.equals(resourceState.getDataType())) {
			return PATH_TO_DO_LIST.replace("$LIST_ID$", resourceState.getId());
		} else if (ResourceState.CoziDataType.SHOPPING_LIST.equals(resourceState.getDataType())) {
			return PATH_SHOPPING_LIST.replace("$LIST_ID$", resourceState.getId());
		} else if (ResourceState.CoziDataType.TODO_LIST_ITEM.equals(resourceState.getDataType())) {
			return PATH_TO_DO_LIST_ITEM.replace("$LIST_ID$", resourceState.getParentId()).replace("$ITEM_ID$", resourceState.getId());
		} else if (ResourceState.CoziDataType.SHOPPING_LIST_ITEM.equals(resourceState.getDataType())) {
			return PATH_SHOPPING_LIST_ITEM.replace("$LIST_ID$", resourceState.getParentId()).replace("$ITEM_ID$", resourceState.getId());
		} else if (ResourceState.CoziDataType.SHOPPING_LISTS_ORDER.equals(resourceState.getDataType())) {
			// List-order changes target the collection path itself rather than a single list.
			return PATH_SHOPPING_LISTS;
		} else if (ResourceState.CoziDataType.TODO_LISTS_ORDER.equals(resourceState.getDataType())) {
			return PATH_TO_DO_LISTS;
		} else if (ResourceState.CoziDataType.ACCOUNT_INFO.equals(resourceState.getDataType())) {
			return PATH_ACCOUNT_INFO;
		} else if (ResourceState.CoziDataType.PHONE_SETTINGS.equals(resourceState.getDataType())) {
			return PATH_PHONE_SETTINGS;
		} else if (ResourceState.CoziDataType.RECIPE.equals(resourceState.getDataType())) {
			return PATH_RECIPE_BOX_EDIT.replace("$RECIPE_ID$", resourceState.getId());
		} else if (ResourceState.CoziDataType.RECIPE_URL.equals(resourceState.getDataType())) {
			return PATH_RECIPE_SCRAPER;
		} else if (ResourceState.CoziDataType.MENU.equals(resourceState.getDataType())) {
			return PATH_RECIPE_BOX_MENU_EDIT.replace("$RECIPE_ID$", resourceState.getId());
		} else if (ResourceState.CoziDataType.SUBSCRIPTION.equals(resourceState.getDataType())) {
			return PATH_SUBSCRIPTION_UPDATE;
		} else if (ResourceState.CoziDataType.SUBSCRIPTION_EVENT.equals(resourceState.getDataType())) {
			return PATH_SUBSCRIPTION_EVENT;
		} else if (ResourceState.CoziDataType.FAMILY_MESSAGE.equals(resourceState.getDataType())) {
			return PATH_FAMILY_MSG_CREATE.replace("$MSG_ID$", resourceState.getId());
		} else if (ResourceState.CoziDataType.DEVICE_NOTIFICATION_SETTINGS.equals(resourceState.getDataType())) {
			return PATH_DEVICE_NOTIFICATIONS_REGISTER;
		} else if (ResourceState.CoziDataType.EXTERNAL_AUTH.equals(resourceState.getDataType())) {
			return PATH_EXTERNAL_AUTHS;
		} else if (ResourceState.CoziDataType.EXTERNAL_CALENDAR.equals(resourceState.getDataType())) {
			// Only a delete addresses one imported calendar by id. Adds and changes post to the
			// collection path.
			if (ResourceState.ChangeType.DELETE.equals(resourceState.getChangeType())) {
				return PATH_EXTERNAL_CALENDARS_DELETE.replace("$EX_CAL_ID$", resourceState.getId());
			} else {
				return PATH_EXTERNAL_CALENDARS;
			}
		} else if (ResourceState.CoziDataType.AGENDA_EMAIL_SETTINGS.equals(resourceState.getDataType())) {
			return PATH_EMAIL_NOTIFICATIONS;
		} else if (ResourceState.CoziDataType.ACCOUNT_PERSON.equals(resourceState.getDataType())) {
			return PATH_ACCOUNT_PERSONS_EDIT.replace("$PERSON_ID$", resourceState.getId());
        } else if (ResourceState.CoziDataType.SUBSCRIBE_ICAL.equals(resourceState.getDataType())) {
            // Only the calendar id is filled here. The account id token stays in place for
            // buildUri.
            return PATH_SUBSCRIBE_ICAL_UPDATE.replace("$CALENDAR_ID$", resourceState.getId());
		}
		return null;
	}

	/**
	 * Maps a data type to the collection path that is fetched. Some types differ from getEditPath:
	 * SUBSCRIPTION loads PATH_SUBSCRIPTION but edits PATH_SUBSCRIPTION_UPDATE, and RECIPE loads
	 * the whole box but edits one recipe. It returns null for unlisted types, including
	 * DINNER_TONIGHT, which getData handles before reaching this method.
	 */
	protected String getLoadPath(ResourceState.CoziDataType dataType) {
		if (ResourceState.CoziDataType.TODO_LIST.equals(dataType)) {
			return PATH_TO_DO_LISTS;
		} else if (ResourceState.CoziDataType.SHOPPING_LIST.equals(dataType)) {
			return PATH_SHOPPING_LISTS;
		} else if (ResourceState.CoziDataType.ACCOUNT_INFO.equals(dataType)) {
			LogUtils.d(LOG_TAG, "upgradeSub returning the account info path");
			return PATH_ACCOUNT_INFO;
		} else if (ResourceState.CoziDataType.CARRIER_INFORMATION.equals(dataType)) {
			return PATH_PHONE_CARRIERS;
		} else if (ResourceState.CoziDataType.PHONE_SETTINGS.equals(dataType)) {
			return PATH_PHONE_SETTINGS;
		} else if (ResourceState.CoziDataType.SUBSCRIPTION.equals(dataType)) {
			LogUtils.d(LOG_TAG, "upgradeSub returning the subscription path");
			return PATH_SUBSCRIPTION;
		} else if (ResourceState.CoziDataType.SUBSCRIPTION_OFFERING.equals(dataType)) {
			return PATH_SUBSCRIPTION_OFFERING;
		} else if (ResourceState.CoziDataType.DEVICE_NOTIFICATION_SETTINGS.equals(dataType)) {
			return PATH_DEVICE_NOTIFICATIONS_REGISTER;
		} else if (ResourceState.CoziDataType.RECIPE.equals(dataType)) {
			return PATH_RECIPE_BOX;
		} else if (ResourceState.CoziDataType.MENU.equals(dataType)) {
			return PATH_RECIPE_BOX_MENUS;
		} else if (ResourceState.CoziDataType.CURATED_RECIPE.equals(dataType)) {
			return PATH_CURATED_RECIPE_BOX;
		} else if (ResourceState.CoziDataType.CURATED_MENU.equals(dataType)) {
			return PATH_CURATED_MENUS;
		} else if (ResourceState.CoziDataType.CLIENT_CONFIGURATION.equals(dataType)) {
			LogUtils.d(LOG_TAG, "upgradeSub returning the client config path");
			return PATH_CLIENT_CONFIGURATION;
		} else if (ResourceState.CoziDataType.THEMES.equals(dataType)) {
			return PATH_THEMES;
		} else if (ResourceState.CoziDataType.EXTERNAL_CALENDAR.equals(dataType)) {
			return PATH_EXTERNAL_CALENDARS;
		} else if (ResourceState.CoziDataType.EXTERNAL_AUTH.equals(dataType)) {
			return PATH_EXTERNAL_AUTHS;
		} else if (ResourceState.CoziDataType.AGENDA_EMAIL_SETTINGS.equals(dataType)) {
			return PATH_EMAIL_NOTIFICATIONS;
		} else if (ResourceState.CoziDataType.ACCOUNT_PERSON.equals(dataType)) {
			return PATH_ACCOUNT_PERSONS;
        } else if (ResourceState.CoziDataType.SUBSCRIBE_ICAL.equals(dataType)) {
            return PATH_SUBSCRIBE_ICAL_GET;
        }

		return null;
	}

	/**
	 * Sends one pending change. The URL comes from getEditPath, the verb is POST for the six types
	 * listed below and PUT for all others, and the body is the stored JSON, rewritten for two
	 * types. On a 401 with retry allowed, it calls itself with retry off, so there is at most one
	 * retry. The recursive call also runs buildUri again, so the URL carries the refreshed auth
	 * token.
	 */
	public RestResponse update(Context context, ResourceState resourceState, boolean retryIfAuthenticationFails) throws IOException {
		String url = buildUri(context, getEditPath(resourceState));

		LogUtils.d(context, LOG_TAG, "update: " + url);
		HttpEntityEnclosingRequestBaseHC4 update;

		// Some changes we have to issue as POST instead of PUT
		if (ResourceState.CoziDataType.PHONE_SETTINGS.equals(resourceState.getDataType())
				|| ResourceState.CoziDataType.SUBSCRIPTION.equals(resourceState.getDataType())
				|| ResourceState.CoziDataType.SUBSCRIPTION_EVENT.equals(resourceState.getDataType())
				|| ResourceState.CoziDataType.RECIPE_URL.equals(resourceState.getDataType())
				|| ResourceState.CoziDataType.DEVICE_NOTIFICATION_SETTINGS.equals(resourceState.getDataType())
				|| ResourceState.CoziDataType.AGENDA_EMAIL_SETTINGS.equals(resourceState.getDataType())) {
			update = new HttpPostHC4(url);
		} else {
			update = new HttpPutHC4(url);
		}

		// Trimmed before use. The to-do branch below parses the untrimmed original, and if that
		// parse throws a JSONException, the trimmed original is sent unchanged.
		String json = resourceState.getJson().trim();

		// To-do items are sent without their due date and list id. See getStoreToDoListHack.
		if (resourceState.getDataType().equals(ResourceState.CoziDataType.TODO_LIST_ITEM)) {
			try {
				JSONObject obj = new JSONObject(resourceState.getJson());
				json = getStoreToDoListHack(obj).toString();
			} catch (JSONException e) {
				LogUtils.e(LOG_TAG, "todo list item parsing error " + e);
			}
		} else if (resourceState.getDataType().equals(ResourceState.CoziDataType.SUBSCRIBE_ICAL)) {
            // Only the attendees object is sent
            SubscribeICal subscribeICal = Model.parseObject(json, SubscribeICal.class);
            json = subscribeICal.getAttendeesJsonString();
        }
		// Each attempt builds its own request and entity. The first request's connection has
		// already been released by executeAPI, so it is not reused.
		RestUtils.setJSONEntity(update, json);

		LogUtils.d(context, LOG_TAG, "update: " + json);
		RestResponse response = executeAPI(context, update, true);
		// The failing URL is passed to reAuthenticate. When reAuthenticate returns false, the
		// original 401 response goes back to the caller unchanged.
		if (response.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED && retryIfAuthenticationFails) {
			if (ActivityUtils.ACCOUNT_FACADE.reAuthenticate(context, url)) {
				return update(context, resourceState, false);
			}
		}
		return response;
	}

	/**
	 * Clears the due date and the list id of a to-do list item before it is stored.
	 *
	 * @param obj
	 * @return the cleaned object, or null if it could not be rebuilt
	 */
	protected JSONObject getStoreToDoListHack(JSONObject obj) {
		ToDoListItem toDoListItem = Model.parseObject(obj.toString(), ToDoListItem.class);
		toDoListItem.clearDueDate();
		toDoListItem.setListId(null);
		try {
			return new JSONObject(toDoListItem.getJSONString());
		} catch (Exception e) {
			LogUtils.log(LOG_TAG, "problem parsing object on hack", e);
			return null;
		}
	}

	/**
	 * Uses the same URL as update for the same resource, sends no body, and follows the same
	 * single 401 retry.
	 */
	public RestResponse delete(Context context, ResourceState resourceState, boolean retryIfAuthenticationFails) throws IOException {
		String url = buildUri(context, getEditPath(resourceState));

		LogUtils.d(context, LOG_TAG, "delete: " + url);
		HttpDeleteHC4 delete = new HttpDeleteHC4(url);
		RestResponse response = executeAPI(context, delete, true);
		if (response.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED && retryIfAuthenticationFails) {
			if (ActivityUtils.ACCOUNT_FACADE.reAuthenticate(context, url)) {
				return delete(context, resourceState, false);
			}
		}
		return response;
	}

	public RestResponse getData(Context context, ResourceState.CoziDataType dataType, String eTag, boolean returnBinaryStream, boolean retryIfAuthenticationFails) throws IOException {
		String url;
		// DINNER_TONIGHT skips buildUri entirely, so this request carries no auth token or account
		// id, and the 401 retry goes through reAuthenticate with the feed URL. The services override
		// (a test or debug server) serves the feed too.
		if (ResourceState.CoziDataType.DINNER_TONIGHT == dataType){
			String overrideHost = PreferencesUtils.getString(context, PreferencesUtils.CoziPreference.SERVICES_OVERRIDE, "");
			url = overrideHost.isEmpty() ? DINNER_TONIGHT_ONEBOT_URL : overrideHost + "feeds/recipes/dinnertonight.json";
		} else {
			url = buildUri(context, getLoadPath(dataType));
		}
		LogUtils.d(context, LOG_TAG, "getData: " + url);
		HttpGetHC4 get = new HttpGetHC4(url);
		// With a stored ETag, the server can answer 304 Not Modified instead of resending
		// unchanged data.
		if (eTag != null) {
			LogUtils.d(context, LOG_TAG, "getData: ETag: " + eTag);
			get.addHeader(HEADER_IF_NONE_MATCH, eTag);
		}
		// returnBinaryStream is passed to RestResponse as its readOutputStream flag.
		RestResponse response = executeAPI(context, get, returnBinaryStream);
		if (response.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED && retryIfAuthenticationFails) {
			if (ActivityUtils.ACCOUNT_FACADE.reAuthenticate(context, url)) {
				return getData(context, dataType, eTag, returnBinaryStream, false);
			}
		}
		return response;
	}

	/**
	 * The phone key is inserted before buildUri, which then fills the account id. The key is not
	 * URL-encoded. The request is a PUT with no body.
	 */
	public RestResponse resendActivation(Context context, String phoneNumberKey, boolean retryIfAuthenticationFails) throws IOException {
		String url = PATH_PHONE_RESEND.replace("$PHONE_NUMBER_KEY$", phoneNumberKey);
		url = buildUri(context, url);
		LogUtils.d(context, LOG_TAG, "resendActivation: " + url);
		HttpPutHC4 put = new HttpPutHC4(url);
		RestResponse response = executeAPI(context, put, true);
		if (response.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED && retryIfAuthenticationFails) {
			if (ActivityUtils.ACCOUNT_FACADE.reAuthenticate(context, url)) {
				return resendActivation(context, phoneNumberKey, false);
			}
		}
		return response;
	}

	/**
	 * Same flow as the type-based getData, but the caller supplies a ready path. getCalendarItems
	 * and getPendingReminders use this form.
	 */
	protected RestResponse getData(Context context, String path, String eTag, boolean returnBinaryStream, boolean retryIfAuthenticationFails) throws IOException {
		String url = buildUri(context, path);
		LogUtils.d(context, LOG_TAG, "getData: " + url);
		HttpGetHC4 get = new HttpGetHC4(url);
		if (eTag != null) {
			LogUtils.d(context, LOG_TAG, "getData: ETag: " + eTag);
			get.addHeader(HEADER_IF_NONE_MATCH, eTag);
		}
		RestResponse response = executeAPI(context, get, returnBinaryStream);
		if (response.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED && retryIfAuthenticationFails) {
			if (ActivityUtils.ACCOUNT_FACADE.reAuthenticate(context, url)) {
				return getData(context, path, eTag, returnBinaryStream, false);
			}
		}
		return response;
	}

	/**
	 * Reports an error message and its stack trace to the server's error log.
	 */
	public void logError(Context context, String msg, String stack) throws IOException {
		// buildUri either returns a string or throws IOException, for example when there are no
		// credentials. The server's reply is read, because readOutputStream is true, and then
		// discarded.
		String uri = buildUri(context, PATH_LOG_ERRORS);
		if (uri != null) {
			LogUtils.d(context, LOG_TAG, "logError: " + uri);
			HttpPostHC4 postMethod = new HttpPostHC4(uri);
			JSONObject json = new JSONObject();
			try {
				json.put("msg", msg);
				json.put("stack", stack);
			} catch (JSONException jsone) {
				LogUtils.log(LOG_TAG, "logError: Error creating error json", jsone);
			}
			RestUtils.setJSONEntity(postMethod, json.toString());
			executeAPI(context, postMethod, true);
		}
	}

	/**
	 * Applies the shared headers, runs the request and wraps the reply. releaseConnection in the
	 * finally block runs whether or not execute or the RestResponse constructor throws. Because it
	 * runs before the caller sees the response, anything the caller needs from the body has to be
	 * taken inside the RestResponse constructor. Exceptions pass through to the caller after the
	 * release.
	 */
	protected RestResponse executeAPI(Context context, HttpRequestBaseHC4 method, boolean readOutputStream) throws IOException {
		RestResponse response;

		LogUtils.d(LOG_TAG, "entering executeAPI");
		try {
			boolean liveLogsEnabled = PreferencesUtils.getBoolean(context, PreferencesUtils.CoziPreference.DEBUGGING_TOOLS_ENABLE_LIVE_LOGS, false);
			LogUtils.d(LOG_TAG, "liveLogsEnabled is " + liveLogsEnabled);
			if (liveLogsEnabled) {
				LogUtils.d(LOG_TAG, "adding the trace id header");
				// The trace id header is sent only while live logs are enabled. Its value is the
				// stored trace id preference.
				method.addHeader("Cozi-Trace-Id", PreferencesUtils.getString(context, PreferencesUtils.CoziPreference.DEBUGGING_TOOLS_TRACE_ID, ""));
			} else {
				LogUtils.d(LOG_TAG, "skipping the trace id header");
			}

			LogUtils.d(LOG_TAG, "getting the device id");
			// The device id is created on first use and then stored. It is sent on every request
			// that passes through here whenever it is non-null.
			String deviceId = PreferencesUtils.getOrCreateAndGetDeviceId(context);

			if (deviceId != null) {
				LogUtils.d(LOG_TAG, "adding the device id header");
				method.addHeader("X-COZI-DEVICE-ID", deviceId);
			} else {
				LogUtils.d(LOG_TAG, "skipping the device id header");
			}

			LogUtils.d(LOG_TAG, "getting the http client");
			CloseableHttpClient httpClient = RestUtils.getDefaultHttpClient();
			CloseableHttpResponse httpResponse;

			LogUtils.d(LOG_TAG, "executing the request");
			httpResponse = httpClient.execute(method);

			LogUtils.d(LOG_TAG, "got a response");
			response = new RestResponse(context, httpResponse, readOutputStream);
			LogUtils.d(LOG_TAG, "parsed a response");
		} finally {
			LogUtils.d(LOG_TAG, "releasing the connection");
			method.releaseConnection();
		}

		LogUtils.d(LOG_TAG, "returning the response");
		return response;
	}

	/**
	 * Fires a GET whose result is ignored. nextInt(10000000) yields 0 to 9999999, and %07d pads it
	 * to seven digits, so 4821 becomes "0004821". Every occurrence of the percent-encoded $RANDOM$
	 * token gets the same number.
	 */
	public void callBackgroundUri(Context context, String url) {
		// Replace the random placeholder with a zero-padded random number
		if (url.contains("%24RANDOM%24")) {
			int random = new Random().nextInt(10000000);
			url = url.replace("%24RANDOM%24", String.format(Locale.US, "%07d", random));
		}
		new BackgroundUriTask(context).execute(url);
	}

	/**
	 * An inner class, so each task also holds the enclosing RestCaller. It keeps the Context only
	 * for logging.
	 */
	protected class BackgroundUriTask extends AsyncTask<String, Integer, Integer> {
		private Context mContext;

		private BackgroundUriTask(Context context) {
			mContext = context;
		}

		@Override
		protected Integer doInBackground(String... params) {
			HttpGetHC4 httpGet = null;
			try {
				LogUtils.d(mContext, LOG_TAG, "BackgroundUriTask.doInBackground: Calling " + params[0] + " and discarding results.");
				CloseableHttpClient httpClient = RestUtils.getDefaultHttpClient();
				httpGet = new HttpGetHC4(params[0]);
				CloseableHttpResponse resp = httpClient.execute(httpGet);
				LogUtils.d(mContext, LOG_TAG, "BackgroundUriTask.doInBackground: Result from background URI: " + resp.getStatusLine().getStatusCode());
			} catch (Throwable e) {
				LogUtils.log(LOG_TAG, "Error sending tracking tracking url", e);
			} finally {
				if (httpGet != null)
					httpGet.releaseConnection();
			}

			return 0;
		}
	}

	/**
	 * Uploads a photo for a contact as a multipart POST.
	 *
	 * @param contactId ID of the contact
	 * @param photo     the photo to upload
	 * @return RestResponse from the server
	 * @throws IOException
	 */
	public RestResponse uploadPhotoToContact(Context context, String contactId, byte[] photo, boolean retryIfAuthenticationFails) throws IOException {
		String url = buildContactPhotoUploadUri(context, PATH_CONTACT_PHOTO_UPLOAD, contactId);
		HttpPostHC4 postPhotoRequest = new HttpPostHC4(url);
		ByteArrayBody photoBody = new ByteArrayBody(photo, "photo");
		MultipartEntity entity = new MultipartEntity();
		entity.addPart("photo", photoBody);
		postPhotoRequest.setEntity(entity);
		RestResponse response = executeAPI(context, postPhotoRequest, true);
		if (response.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED && retryIfAuthenticationFails) {
			if (ActivityUtils.ACCOUNT_FACADE.reAuthenticate(context, url)) {
				return uploadPhotoToContact(context, contactId, photo, false);
			}
		}
		return response;
	}

	/**
	 * Uploads a photo as a multipart POST.
	 *
	 * @param photo     path or content URI of the photo to upload
	 * @return RestResponse from the server
	 * @throws IOException
	 */
	public RestResponse uploadPhoto(Context context, String photo, boolean retryIfAuthenticationFails) throws IOException {
		String url = buildPhotoUploadUri(context, PATH_PHOTO_UPLOADER);
		HttpPostHC4 postPhotoRequest = new HttpPostHC4(url);
		MultipartEntity entity = new MultipartEntity();
		String formDataPartName = "photopicker";
		addFileAtFilePathToEntity(photo, entity, formDataPartName, context);
		postPhotoRequest.setEntity(entity);
		RestResponse response = executeAPI(context, postPhotoRequest, true);
		if (response.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED && retryIfAuthenticationFails) {
			if (ActivityUtils.ACCOUNT_FACADE.reAuthenticate(context, url)) {
				return uploadPhoto(context, photo, false);
			}
		}
		return response;
	}

	/**
	 * Content URIs go through the ContentResolver and are copied fully into memory in 4 KB reads
	 * before becoming a ByteArrayBody, with the part name also used as the file name. File paths
	 * are streamed through FileBody. The file is opened when the request body is written, not
	 * here.
	 */
	private void addFileAtFilePathToEntity(String photo, MultipartEntity entity, String formDataPartName, Context context) throws IOException {
		if (photo.startsWith("content://")) {
			InputStream in = context.getContentResolver().openInputStream(Uri.parse(photo));
			ByteArrayOutputStream byos = new ByteArrayOutputStream();
			byte[] buff = new byte[4096];
			int bytesRead;
			while (-1 != (bytesRead = in.read(buff))) {
				byos.write(buff, 0, bytesRead);
			}
			entity.addPart(formDataPartName, new ByteArrayBody(byos.toByteArray(), formDataPartName));
		} else {
			// For example, if "/storage/x/img.jpg" does not exist, the method tries
			// cacheDir/img.jpg. The fallback itself is not checked, so a missing file only shows
			// up when the request is sent.
			File photoFile = new File(photo);
			if (!photoFile.exists()) {
				// Fall back to a file of the same name in the cache directory
				photoFile = new File(context.getCacheDir(), photoFile.getName());
			}
			entity.addPart(formDataPartName, new FileBody(photoFile));
		}
	}

	/**
	 * Uploads a photo for a recipe or menu as a multipart POST.
	 *
	 * @param recipeBoxId ID of the recipe box this recipe is associated with.
	 * @param fileUri     URI of the new file.
	 * @return RestResponse from the server
	 * @throws IOException
	 */
	public RestResponse uploadPhotoToRecipe(Context context, String recipeBoxId, String fileUri, Boolean isMenu, boolean retryIfAuthenticationFails) throws IOException {
		String url = buildRecipePhotoUploadUri(context, PATH_RECIPE_PHOTO_UPLOAD, recipeBoxId, isMenu);
		HttpPostHC4 postPhotoRequest = new HttpPostHC4(url);
		MultipartEntity entity = new MultipartEntity();
		String formDataPartName = "file";
		addFileAtFilePathToEntity(fileUri, entity, formDataPartName, context);
		postPhotoRequest.setEntity(entity);
		RestResponse response = executeAPI(context, postPhotoRequest, true);
		if (response.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED && retryIfAuthenticationFails) {
			if (ActivityUtils.ACCOUNT_FACADE.reAuthenticate(context, url)) {
				return uploadPhotoToRecipe(context, recipeBoxId, fileUri, isMenu, false);
			}
		}
		return response;
	}

	/**
	 * Sends free text to the server's calendar parser. "now" is the current time as an RFC 3339
	 * string with the local offset, and "locale" is the default locale, for example "en_US".
	 * Together they let the server resolve relative phrases. It follows the same single 401 retry.
	 */
	public RestResponse smartAddCalendarParser(Context context, String text, boolean retryIfAuthenticationFails) throws JSONException, IOException {
		String now = new DateTime(new Date()).toString();
		String locale = Locale.getDefault().toString();
		LogUtils.d(LOG_TAG, "text " + text + ", now " + now + ", locale " + locale);
		JSONObject object = new JSONObject();
		object.put("text", text);
		object.put("now", now);
		object.put("locale", locale);
		String url = buildUri(context, PATH_CALENDAR_PARSER);
		HttpPostHC4 parsePost = new HttpPostHC4(url);
		RestUtils.setJSONEntity(parsePost, object.toString());
		RestResponse response = executeAPI(context, parsePost, true);
		if (response.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED && retryIfAuthenticationFails) {
			if (ActivityUtils.ACCOUNT_FACADE.reAuthenticate(context, url)) {
				return smartAddCalendarParser(context, text, false);
			}
		}
		return response;
	}

	/**
	 * Always reads the body and always allows one 401 retry. The path depends on the source API.
	 */
	public RestResponse getCalendarItems(Context context, Date startDate, int days, String eTag, CalendarProvider.SelectedCalendarAPI source) throws IOException {
		return getData(context, getCalendarItemsPath(startDate, days, source), eTag, true, true);
	}

	/**
	 * BIRTHDAYS_API selects the birthday template, and every other source uses the regular one.
	 * The start date uses the local-time formatter. For example, with a span of 7 the path ends in
	 * "/7days.json".
	 */
	protected String getCalendarItemsPath(Date startDate, int days, CalendarProvider.SelectedCalendarAPI source) {
		String startDateString = DateFormats.yearMonthNoDashesToString(startDate);
		String calendarItemsPath = null;
		switch (source) {
			case BIRTHDAYS_API:
				calendarItemsPath = PATH_CALENDAR_BIRTHDAY_ITEMS;
				break;
			default:
				calendarItemsPath = PATH_CALENDAR_ITEMS;
				break;
		}
		calendarItemsPath = calendarItemsPath.replace("$DATE$", startDateString).replace("$DAYS$", String.valueOf(days));
		return calendarItemsPath;
	}

	public RestResponse getPendingReminders(Context context, Date startDate, int days, String deviceId, String eTag) throws IOException {
		return getData(context, getPendingRemindersPath(startDate, days, deviceId), eTag, true, true);
	}

	/**
	 * Unlike getCalendarItemsPath, this uses the UTC date formatter. deviceId must be non-null,
	 * because String.replace throws a NullPointerException on a null replacement.
	 */
	protected String getPendingRemindersPath(Date startDate, int days, String deviceId) {
		String startDateString = DateFormats.yearMonthNoDashesUTCToString(startDate);
		String pendingRemindersPath = PATH_PENDING_REMINDERS;
		pendingRemindersPath = pendingRemindersPath.replace("$START_DATE$", startDateString).replace("$NUM_DAYS$", String.valueOf(days)).replace("$DEVICE_ID$", deviceId);
		return pendingRemindersPath;
	}

	/**
	 * Posts all changes for one date range to the same path that fetches that range. Each resource
	 * becomes a CalendarBatchUpdate, and a null result is dropped rather than serialized. A retry
	 * rebuilds the whole list from the resources.
	 */
	public RestResponse batchUpdateAppointments(Context context, List<ResourceState> resources, Date startDate, int days, CalendarProvider.SelectedCalendarAPI source, boolean retryIfAuthenticationFails) throws IOException, JSONException {
		String url = buildUri(context, getCalendarItemsPath(startDate, days, source));
		LogUtils.d(context, LOG_TAG, "batchUpdateAppointments: " + url);
		HttpPostHC4 update = new HttpPostHC4(url);

		List<CalendarBatchUpdate> updates = new ArrayList<CalendarBatchUpdate>();

		for (ResourceState resourceState : resources) {
			CalendarBatchUpdate batchUpdateObject = getObjectForBatchUpdate(resourceState);
			if (batchUpdateObject != null) {
				updates.add(batchUpdateObject);
			}
		}

		String json = Model.getJSONStringOfObject(updates);

		RestUtils.setJSONEntity(update, json);
		LogUtils.d(context, LOG_TAG, "batchUpdateAppointments: " + json);
		RestResponse response = executeAPI(context, update, true);
		if (response.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED && retryIfAuthenticationFails) {
			if (ActivityUtils.ACCOUNT_FACADE.reAuthenticate(context, url)) {
				return batchUpdateAppointments(context, resources, startDate, days, source, false);
			}
		}
		return response;
	}

	/**
	 * Joins each resource's stored JSON into an array by string concatenation, with no parsing or
	 * validation. For example, two resources {a} and {b} give "[{a}, {b}]", and an empty list
	 * gives "[]".
	 */
	public RestResponse batchUpdateExternalCals(Context context, List<ResourceState> resources, boolean retryIfAuthenticationFails) throws IOException, JSONException {
		String url = buildUri(context, PATH_EXTERNAL_CALENDARS);
		LogUtils.d(context, LOG_TAG, "batchUpdateExternalCals: " + url);
		HttpPostHC4 update = new HttpPostHC4(url);
		boolean first = true;
		StringBuilder builder = new StringBuilder();
		builder.append("[");
		for (ResourceState resourceState : resources) {
			if (!first) {
				builder.append(", ");
			}
			builder.append(resourceState.getJson());
			first = false;
		}
		builder.append("]");
		String json = builder.toString();
		RestUtils.setJSONEntity(update, json);
		LogUtils.d(context, LOG_TAG, "batchUpdateExternalCals: " + json);
		RestResponse response = executeAPI(context, update, true);
		if (response.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED && retryIfAuthenticationFails) {
			if (ActivityUtils.ACCOUNT_FACADE.reAuthenticate(context, url)) {
				return batchUpdateExternalCals(context, resources, false);
			}
		}
		return response;
	}

    /**
     * Uses the secure host with only the encoded auth token. The load path has no account id
     * token. It returns null when credentials or the token are missing.
     */
    public String getSubscribeICalLoadUrL(Context context) {
        String baseUrl = getSecureServicesHost(context) + PATH_SUBSCRIBE_ICAL_LOAD;
        Credentials credentials = ActivityUtils.ACCOUNT_FACADE.getCredentials(context);
        try {
            return baseUrl + "?auth=" + URLEncoder.encode(credentials.getAuthToken(), ENCODING);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            LogUtils.d(LOG_TAG, "no creds available");
        }
        return null;
    }

	/**
	 * Combines the change type, the parsed calendar item and the batch details into the object
	 * that is serialized for the batch post.
	 */
	protected CalendarBatchUpdate getObjectForBatchUpdate(ResourceState resourceState) throws JSONException {
		CalendarItem calendarItem = Model.parseObject(resourceState.getJson(), CalendarItem.class);
		return new CalendarBatchUpdate(resourceState.getChangeType(), calendarItem, resourceState.getCalendarBatchUpdateDetails());
	}

	protected String buildUri(Context context, String path) throws IOException {
		return buildUri(context, path, false, null);
	}

	/**
	 * Turns a relative path into a full URL. Create account, client status and auth or reauth
	 * return early with only the apikey and devicekey parameters, so they need no credentials. For
	 * example, SDK 30 and model "ABC 1" give devicekey=30%7CABC+1. The apikey value is the raw key
	 * followed by the encoded "|" and version, such as %7C123 for version 123.
	 */
	protected String buildUri(Context context, String path, boolean autoVersion, Class<? extends Model> modelClass) throws IOException {
		LogUtils.d(context, LOG_TAG, "buildUri: path is [" + path + "]");
		if (PATH_CREATE_ACCOUNT.equals(path)) {
			return getSecureServicesHost(context) + path + "?apikey=" + getAPIKey(context) + URLEncoder.encode("|" + LogUtils.getAppVersion(context), ENCODING) + "&devicekey=" + URLEncoder.encode(android.os.Build.VERSION.SDK_INT + "|" + android.os.Build.MODEL, ENCODING);
		}
		if (PATH_CLIENT_STATUS.equals(path)) {
			// Client status uses the regular services host, not the secure one
			return getServicesHost(context) + path + "?apikey=" + getAPIKey(context) + URLEncoder.encode("|" + LogUtils.getAppVersion(context), ENCODING) + "&devicekey=" + URLEncoder.encode(android.os.Build.VERSION.SDK_INT + "|" + android.os.Build.MODEL, ENCODING);
		}
		if (PATH_AUTH.equals(path) || PATH_REAUTH.equals(path)) {
			return getSecureServicesHost(context) + path + "?apikey=" + getAPIKey(context) + URLEncoder.encode("|" + LogUtils.getAppVersion(context), ENCODING) + "&devicekey=" + URLEncoder.encode(android.os.Build.VERSION.SDK_INT + "|" + android.os.Build.MODEL, ENCODING);
		}
		// All other paths use the services host, except the four subscription paths, which switch
		// to the subscription host.
		String urlPattern = getServicesHost(context);
		if (PATH_SUBSCRIPTION.equals(path) || PATH_SUBSCRIPTION_OFFERING.equals(path) || PATH_SUBSCRIPTION_EVENT.equals(path) || PATH_SUBSCRIPTION_UPDATE.equals(path)) {
			urlPattern = getSubscriptionServicesHost(context);
		}
		// Any other path requires credentials. Without them, the failure is reported to callers as
		// an IOException rather than a null URL.
		Credentials credentials = ActivityUtils.ACCOUNT_FACADE.getCredentials(context);
		if (credentials == null) {
			throw new IOException("No credentials, unable to build URI");
		}
		String theme = "";
		if (!StringUtils.isNullOrEmpty(ClientConfigurationProvider.getCurrentTheme(context))) {
			theme = "&" + "theme=" + URLEncoder.encode(ClientConfigurationProvider.getCurrentTheme(context), ENCODING);
		}
		// startsWith also matches the single-list and item templates, because they share the
		// collection prefix. List requests replace the theme parameter with merge=True instead of
		// adding both.
		if (path.startsWith(PATH_SHOPPING_LISTS) || path.startsWith(PATH_TO_DO_LISTS)) {
			theme = "&merge=True";
		}

		// When autoVersion is true, modelClass must be non-null. The stored version is read from a
		// preferences file named after the model class, and the default of -1 means no version is
		// stored. A stored 5 appends "&version=5". The theme variable carries every trailing
		// parameter.
		if (autoVersion) {
			SharedPreferences prefs = context.getSharedPreferences(modelClass.getName(), Context.MODE_PRIVATE);
			int version = prefs.getInt("version", -1);
			if (version >= 0) {
				theme += "&version=" + version;
			}
			LogUtils.d(context, LOG_TAG, "buildUri: eTag: [" + version + "]");
		}

		// Parameter order: host, then the path with the encoded account id, then auth, apikey,
		// devicekey, screendensity, layout, and finally the extras built above.
		return urlPattern + path.replace("$ACCT_ID$", URLEncoder.encode(credentials.getAccountId(), ENCODING)) + "?auth=" + URLEncoder.encode(credentials.getAuthToken(), ENCODING) + "&apikey=" + getAPIKey(context) + URLEncoder.encode("|" + LogUtils.getAppVersion(context), ENCODING) + "&devicekey=" + URLEncoder.encode(android.os.Build.VERSION.SDK_INT + "|" + android.os.Build.MODEL, ENCODING) + "&screendensity=" + URLEncoder.encode(context.getString(R.string.resolution), ENCODING)
				+ "&layout=" + URLEncoder.encode(context.getString(R.string.layout), ENCODING) + theme;
	}

	/**
	 * A NullPointerException from missing credentials or a null contact id is rethrown as
	 * UnsupportedEncodingException. Because that is an IOException, uploadPhotoToContact's callers
	 * handle it like other I/O failures. Only the auth parameter is appended.
	 */
	protected String buildContactPhotoUploadUri(Context context, String path, String contactId) throws UnsupportedEncodingException {
		Credentials credentials = ActivityUtils.ACCOUNT_FACADE.getCredentials(context);

		try {
			path = path.replace("$ACCT_ID$", URLEncoder.encode(credentials.getAccountId(), ENCODING));
			path = path.replace("$CONTACT_ID$", URLEncoder.encode(contactId, ENCODING));
			return getServicesHost(context) + path + "?auth=" + URLEncoder.encode(credentials.getAuthToken(), ENCODING);
		} catch (NullPointerException e) {
			throw new UnsupportedEncodingException("no creds available");
		}
	}

	/**
	 * Fills the account, box and kind tokens, all URL-encoded, and appends only the auth token.
	 * Any NullPointerException, including one from unboxing a null isMenu, becomes
	 * UnsupportedEncodingException.
	 */
	protected String buildRecipePhotoUploadUri(Context context, String path, String recipeBoxId, Boolean isMenu) throws UnsupportedEncodingException {
		Credentials credentials = ActivityUtils.ACCOUNT_FACADE.getCredentials(context);

		try {
			path = path.replace("$ACCT_ID$", URLEncoder.encode(credentials.getAccountId(), ENCODING));
			path = path.replace("$RECIPE_BOX_ID$", URLEncoder.encode(recipeBoxId, ENCODING));
			if (isMenu) {
				path = path.replace("$RECIPE_OR_MENU$", URLEncoder.encode("menu", ENCODING));
			} else {
				path = path.replace("$RECIPE_OR_MENU$", URLEncoder.encode("recipe", ENCODING));
			}
			String uri = getServicesHost(context) + path + "?auth=" + URLEncoder.encode(credentials.getAuthToken(), ENCODING);

			LogUtils.d("HOLLIS", "This is the URI: " + getServicesHost(context) + path);

			return uri;
		} catch (NullPointerException e) {
			throw new UnsupportedEncodingException("creds not available");
		}
	}

	/**
	 * The same pattern as the other upload builders, but on the photo upload host, with only the
	 * account token to fill.
	 */
	protected String buildPhotoUploadUri(Context context, String path) throws UnsupportedEncodingException {
		Credentials credentials = ActivityUtils.ACCOUNT_FACADE.getCredentials(context);

		try {
			path = path.replace("$ACCT_ID$", URLEncoder.encode(credentials.getAccountId(), ENCODING));
			return getPhotoUploadHost(context) + path + "?auth=" + URLEncoder.encode(credentials.getAuthToken(), ENCODING);
		} catch (NullPointerException e) {
			throw new UnsupportedEncodingException("no creds available");
		}
	}

	private static final String HEADER_IF_NONE_MATCH = "If-None-Match";

	/**
	 * Fetches the add to Cozi details from the given host and resource.
	 *
	 * @param resource
	 * @param testHost
	 * @return the response body, or null on failure
	 */
	public String getAddToCoziDetails(String resource, String testHost) {
		// Both add-to-Cozi fetches swallow every exception and return null. When the GET is never
		// created, httpGet is still null and the finally block skips releasing the connection.
		CloseableHttpClient httpClient = RestUtils.getDefaultHttpClient();
		HttpGetHC4 httpGet = null;
		try {
			// Decode encoded slashes
			resource = resource.replaceAll("\\%2F", "/");
			// Treat encoded '+' characters as spaces
			resource = resource.replaceAll("\\%2B", "%20");

			httpGet = new HttpGetHC4(testHost + resource);

			CloseableHttpResponse resp = httpClient.execute(httpGet);
			HttpEntity entity = resp.getEntity();
			InputStream is = entity.getContent();

			// The whole body is read into a string here, before the finally block releases the
			// connection.
			String details = CoziIOUtils.convertStreamToString(is);

			return details;
		} catch (Exception e) {
			LogUtils.log(LOG_TAG, "getAddToCoziDetails: Problem parsing add to Cozi data", e);
		} finally {
			if (httpGet != null)
				httpGet.releaseConnection();
		}

		return null;
	}

	/**
	 * Fetches the add to Cozi details as JSON from the given URL.
	 *
	 * @param resource
	 * @return the response body, or null on failure
	 */
	public String getAddToCoziDetailsV3(String resource) {
		// Same rewriting and reading as getAddToCoziDetails, but the resource is already the full
		// URL. On failure it logs the rewritten URL and returns null.
		CloseableHttpClient httpClient = RestUtils.getDefaultHttpClient();
		HttpGetHC4 httpGet = null;
		try {
			// Decode encoded slashes
			resource = resource.replaceAll("\\%2F", "/");
			// Treat encoded '+' characters as spaces
			resource = resource.replaceAll("\\%2B", "%20");

			httpGet = new HttpGetHC4(resource);

			CloseableHttpResponse resp = httpClient.execute(httpGet);

			HttpEntity entity = resp.getEntity();
			InputStream is = entity.getContent();

			String details = CoziIOUtils.convertStreamToString(is);

			return details;
		} catch (Exception e) {
			LogUtils.log(LOG_TAG, "getAddToCoziDetails: Problem parsing add to Cozi data from URL: [" + resource + "]", e);
		} finally {
			if (httpGet != null)
				httpGet.releaseConnection();
		}

		return null;
	}

	public int getClientVersion(Context context) {
		return LogUtils.getAppVersion(context);
	}

	/**
	 * Posts the client version and device details to the client status endpoint.
	 *
	 * @param context
	 * @param retryIfAuthenticationFails
	 * @return RestResponse from the server
	 * @throws JSONException
	 * @throws IOException
	 */
	public RestResponse getClientStatus(Context context, boolean retryIfAuthenticationFails) throws JSONException, IOException {
		String defaultApiKey = getAPIKey(context);
		SharedPreferences prefs = context.getSharedPreferences(PreferencesUtils.CoziPreferenceFile.DEBUG_UPDATE_MESSAGE.getFileName(), Context.MODE_PRIVATE);
		String apiKey;
		if (prefs.contains(PreferencesUtils.CoziPreference.DEBUG_UPDATE_MESSAGE_DEVICE_KEY.getPreferenceKey())) {
			apiKey = prefs.getString(PreferencesUtils.CoziPreference.DEBUG_UPDATE_MESSAGE_DEVICE_KEY.getPreferenceKey(), defaultApiKey);
		} else {
			apiKey = defaultApiKey;
		}
		int clientVersion = getClientVersion(context);
		int deviceOS = android.os.Build.VERSION.SDK_INT;
		String deviceModel = android.os.Build.MODEL;
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("apiKey", apiKey);
		jsonObject.put("clientVersion", clientVersion);
		jsonObject.put("clientPreload", false);
		jsonObject.put("deviceOS", deviceOS);
		jsonObject.put("deviceModel", deviceModel);
		String url = buildUri(context, PATH_CLIENT_STATUS);
		LogUtils.d(context, LOG_TAG, "getClientStatus: " + url);
		HttpPostHC4 postOp = new HttpPostHC4(url);
		RestUtils.setJSONEntity(postOp, jsonObject.toString());
		LogUtils.d(context, LOG_TAG, "getClientStatus: " + jsonObject.toString());
		RestResponse response = executeAPI(context, postOp, true);
		if (response.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED && retryIfAuthenticationFails) {
			if (ActivityUtils.ACCOUNT_FACADE.reAuthenticate(context, url)) {
				return getClientStatus(context, false);
			}
		}
		return response;
	}

	/**
	 * Computes HMAC-SHA1 over the text with the private key from ConfigProvider and returns it
	 * Base64-encoded with no line breaks. Both getBytes calls use the platform default charset.
	 * The caller must sign exactly the string it sends.
	 */
	protected String signWithHMAC(Context context, String encrypt) throws NoSuchAlgorithmException, InvalidKeyException {
		String keyString = ConfigProvider.getApiKeyPrivate(context);
		SecretKeySpec key = new SecretKeySpec(keyString.getBytes(), "HmacSHA1");
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(key);
		byte[] bytes = mac.doFinal(encrypt.getBytes());
		return Base64.encodeToString(bytes, Base64.NO_WRAP);
	}

	/**
	 * Signs the exact JSON string that becomes the body and sends the signature with the public
	 * key id as headers. A retry recomputes both headers on a new request. buildUri returns early
	 * for this path, so no credentials are needed.
	 */
	public RestResponse createAccount(Context context, CreateAccount createAccount, boolean retryIfAuthenticationFails) throws JSONException, IOException, InvalidKeyException, NoSuchAlgorithmException {
		String url = buildUri(context, PATH_CREATE_ACCOUNT);
		LogUtils.d(context, LOG_TAG, "createAccount: " + url);
		HttpPostHC4 createOp = new HttpPostHC4(url);
		String json = createAccount.getJSONString();
		String hashedJson = signWithHMAC(context, json);
		String apiUserID = ConfigProvider.getApiKeyPublic(context);
		createOp.addHeader("apiUserID", apiUserID);
		createOp.addHeader("requestHash", hashedJson);
		RestUtils.setJSONEntity(createOp, json);
		LogUtils.d(context, LOG_TAG, "createAccount: apiUserID: " + apiUserID);
		LogUtils.d(context, LOG_TAG, "createAccount: " + json);
		RestResponse response = executeAPI(context, createOp, true);
		if (response.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED && retryIfAuthenticationFails) {
			if (ActivityUtils.ACCOUNT_FACADE.reAuthenticate(context, url)) {
				return createAccount(context, createAccount, false);
			}
		}
		return response;
	}

	/**
	 * Posts the username and password to the auth path. This call has no 401 retry. The response
	 * output is parsed whatever the status, and parseAuthentication decides the result. A
	 * JSONException returns null, while I/O failures propagate as IOException.
	 */
	public Credentials authenticate(Context context, String userName, String password) throws IOException {
		String url = buildUri(context, PATH_AUTH);
		HttpPostHC4 authPost = new HttpPostHC4(url);
		JSONObject object = new JSONObject();
		try {
			object.put("username", userName);
			object.put("password", password);
			RestUtils.setJSONEntity(authPost, object.toString());
			RestResponse response = executeAPI(context, authPost, true);
			Credentials credentials = RestUtils.parseAuthentication(response.getOutput(), userName);
			return credentials;
		} catch (JSONException e) {
			LogUtils.log(LOG_TAG, "authenticate: Problem parsing result", e);
			LogUtils.log(LOG_TAG, "authenticate: HttpPost request that resulted in exception: " + authPost, null);
		}
		return null;
	}

	/**
	 * Exchanges a refresh token for new credentials. A 401 clears the stored credentials through
	 * ACCOUNT_FACADE and returns null. Any other status is handed to parseAuthentication. buildUri
	 * returns early for the reauth path, so the call does not depend on the expired credentials
	 * being usable.
	 */
	public Credentials reAuthenticate(Context context, String userName, String refreshToken) throws IOException {
		String url = buildUri(context, PATH_REAUTH);
		HttpPostHC4 authPost = new HttpPostHC4(url);
		JSONObject object = new JSONObject();
		try {
			object.put("refreshToken", refreshToken);
			RestUtils.setJSONEntity(authPost, object.toString());
			RestResponse response = executeAPI(context, authPost, true);
			if (response.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {
				ActivityUtils.ACCOUNT_FACADE.destroyCredentials(context, false);
				return null;
			} else {
				Credentials credentials = RestUtils.parseAuthentication(response.getOutput(), userName);
				return credentials;
			}
		} catch (JSONException e) {
			LogUtils.log(LOG_TAG, "reAuthenticate: Problem parsing result", e);
			LogUtils.log(LOG_TAG, "reAuthenticate: HttpPost request that resulted in exception: " + authPost, null);
		}
		return null;
	}
}
