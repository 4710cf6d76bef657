/*
 * Keeps the account's authentication state in an encrypted preferences file and coordinates
 * sign-up, sign-in, token refresh and sign-out. createAccount calls the REST layer and stores the
 * returned tokens, while createAccountAsynch queues a SIGN_UP entry in the transaction cache and
 * starts the REST service worker. Each successful sign-in or refresh goes through
 * storeCredentials, which wipes the transaction cache when the account id differs from the stored
 * one. reAuthenticate is synchronized and compares the token in the failed URL with the stored
 * one, so a token another caller already replaced is not refreshed again. Sign-out runs in an
 * AsyncTask that clears preferences, deregisters device notifications, removes tokens and deletes
 * private files before optionally returning to the today screen.
 */
package com.cyrazo.android.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import androidx.work.Data;
import androidx.work.WorkManager;

import com.cyrazo.data.repository.cache.ResourceState;
import com.cyrazo.data.repository.cache.TransactionCache;
import com.cyrazo.android.data.rest.ResponseStatus;
import com.cyrazo.android.data.rest.RestCaller;
import com.cyrazo.android.data.rest.RestUtils;
import com.cyrazo.data.analytics.SegmentAnalyticsImpl;
import com.cyrazo.data.model.CreateAccount;
import com.cyrazo.data.model.Credentials;
import com.cyrazo.data.model.UpdateError;
import com.cyrazo.android.service.CoziRestService;
import com.cyrazo.android.home.home.TodayActivity;
import com.cyrazo.android.util.ActivityUtils;
import com.cyrazo.android.util.LogUtils;
import com.cyrazo.android.util.PreferencesUtils;
import com.cyrazo.android.util.SecurePreferences;
import com.iterable.iterableapi.IterableApi;
import com.cyrazo.data.repository.auth.AuthLocalDataSource;
import com.cyrazo.data.repository.auth.AuthRepository;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import dagger.hilt.EntryPoint;
import dagger.hilt.InstallIn;
import dagger.hilt.components.SingletonComponent;

/**
 * singleton facade whose methods generally delegates the bulk of the work to a RestCaller
 */
public class AccountFacade implements IAccountFacade {

    /**
     * Hilt entry point to the singleton AuthLocalDataSource.
     */
    @EntryPoint
    @InstallIn(SingletonComponent.class)
    public interface AuthLocalDataSourceEntryPoint {
        AuthLocalDataSource getAuthLocalSource();
    }

    /**
     * Hilt entry point to the singleton AuthRepository.
     */
    @EntryPoint
    @InstallIn(SingletonComponent.class)
    public interface AuthRepositoryEntryPoint {
        AuthRepository getAuthRepository();
    }

    private static final String LOG_TAG = "AccountFacade";
    public static final String AUTH_TOKEN = "accessToken";
    /**
     * This is the legacy token key. getCredentials falls back to it when AUTH_TOKEN is absent,
     * which yields credentials with no refresh token and zero expiry.
     */
    private static final String OLD_AUTH_TOKEN = "authToken";
    private static final String REFRESH_TOKEN = "refreshToken";
    private static final String EXPIRES_IN_TOKEN = "expiresIn";
    private static final String USERNAME = "username";
    private static final String PASSWORD = "password";
    private static final String ACCOUNT_ID = "accountId";
    private static final String ACCOUNT_PERSON_ID = "accountPersonId";
    /**
     * This value is read with Boolean.parseBoolean, so a missing entry reads as false.
     */
    private static final String IS_MAGIC_LINK_USER = "isMagicLinkuser";
    /**
     * This is the unencrypted preferences file that updatePreferencesToSecure copies into
     * ACCOUNT_PREFS.
     */
    private static final String ACCOUNT_PREFS_OLD = "account_prefs";

    public static final String ACCOUNT_PREFS = "account_prefs_secure";
    /**
     * Every SecurePreferences built in this class receives this value together with ACCOUNT_PREFS
     * and true, so all reads and writes here share one configuration.
     */
    public static final String PARAM = "SECURE_PREFERENCES_KEY_PLACEHOLDER";

    /**
     * Copies one string value and reports whether the key existed. The source entry is not removed
     * here.
     */
    private static boolean movePrefToSecure(String key, SharedPreferences sharedPreferences, SecurePreferences securePreferences) {
        if (sharedPreferences.contains(key)){
            String value = sharedPreferences.getString(key, null);
            securePreferences.put(key, value);
            return true;
        }
        return false;
    }

    public static void updatePreferencesToSecure(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(ACCOUNT_PREFS_OLD, Context.MODE_PRIVATE);
        SecurePreferences securePreferences = new SecurePreferences(context, context.getSharedPreferences(ACCOUNT_PREFS, Context.MODE_PRIVATE), PARAM, true);
        boolean changed = false;
        // The changed flag records whether any of the four keys was copied. Putting the call first
        // in each "|| changed" condition still runs movePrefToSecure for every key. Example: if
        // only USERNAME is present, the first two calls return false and the third returns true,
        // so the last condition holds and the old file is cleared.
        if (movePrefToSecure(OLD_AUTH_TOKEN, sharedPreferences, securePreferences)) {
            changed = true;
        }
        if (movePrefToSecure(ACCOUNT_ID, sharedPreferences, securePreferences) || changed) {
            changed = true;
        }
        if (movePrefToSecure(USERNAME, sharedPreferences, securePreferences) || changed) {
            changed = true;
        }
        if (movePrefToSecure(PASSWORD, sharedPreferences, securePreferences)  || changed) {
            // Once the old file is cleared, later calls find nothing to move, and the secure file
            // is left as it is.
            sharedPreferences.edit().clear().apply();
        }
    }

    @Override
    public void createAccountAsynch(Context context, CreateAccount account) {
        // The cache entry is keyed by the account's id and holds the full sign-up JSON.
        // getSignupError and clearSignup later read and delete SIGN_UP entries.
        ResourceState resourceState = new ResourceState(account.getId());
        resourceState.setChangeType(ResourceState.ChangeType.UPDATE);
        resourceState.setDataType(ResourceState.CoziDataType.SIGN_UP);
        resourceState.setJson(account.getJSONString());

        TransactionCache.getInstance(context).updateResource(resourceState);
        Data.Builder dataBuilder = new Data.Builder();
        dataBuilder.putString("Action","com.cyrazo.android.actions.DO_SIGNUP");
        CoziRestService.startServiceWorker(context, dataBuilder.build());
    }

    @Override
    public String getHouseHolderAccountId(Context context) {
        return new SecurePreferences(context, context.getSharedPreferences(ACCOUNT_PREFS, Context.MODE_PRIVATE), PARAM, true).getString(ACCOUNT_ID);
    }

    @Override
    public String getUserName(Context context) {
        return new SecurePreferences(context, context.getSharedPreferences(ACCOUNT_PREFS, Context.MODE_PRIVATE), PARAM, true).getString(USERNAME);
    }

    @Override
    public String getPassword(Context context) {
        return new SecurePreferences(context, context.getSharedPreferences(ACCOUNT_PREFS, Context.MODE_PRIVATE), PARAM, true).getString(PASSWORD);
    }

    @Override
    public void removePasswordAndAuth(Context context) {
        // Only the password and the legacy token are removed. The current access token, refresh
        // token and account id stay, so getCredentials can still return credentials.
        SecurePreferences securePreferences = new SecurePreferences(context, context.getSharedPreferences(ACCOUNT_PREFS, Context.MODE_PRIVATE), PARAM, true);
        if (securePreferences.getString(PASSWORD) != null) {
            securePreferences.removeValue(PASSWORD);
        }
        if (securePreferences.getString(OLD_AUTH_TOKEN) != null) {
            securePreferences.removeValue(OLD_AUTH_TOKEN);
        }
    }

    @Override
    public UpdateError getSignupError(Context context) {
        List<UpdateError> errorList = TransactionCache.getInstance(context)
                .getUpdateErrors(new ResourceState.CoziDataType[]{ResourceState.CoziDataType.SIGN_UP});
        // Returns the first SIGN_UP error, or null when the cache returns null or an empty list.
        return errorList != null && errorList.size() > 0 ? errorList.get(0) : null;
    }

    @Override
    public void clearSignup(Context context) {
        TransactionCache.getInstance(context).deleteAll(ResourceState.CoziDataType.SIGN_UP);
    }

    @Override
    public ResponseStatus createAccount(Context ctx, RestCaller restCaller, CreateAccount account) {
        ResponseStatus responseStatus;
        try {
            // Each of the four checked exceptions becomes a FAILED status carrying the exception
            // message, so callers always receive a non-null ResponseStatus.
            responseStatus = RestUtils.processResponseStatus(restCaller.createAccount(ctx, account, true));
        } catch (JSONException e) {
            responseStatus = new ResponseStatus();
            responseStatus.setErrorStatus(ResourceState.ErrorStatus.FAILED);
            responseStatus.setErrorMessage(e.getMessage());
            LogUtils.d(ctx, LOG_TAG, e.getMessage(), e);
        } catch (IOException e) {
            responseStatus = new ResponseStatus();
            responseStatus.setErrorStatus(ResourceState.ErrorStatus.FAILED);
            responseStatus.setErrorMessage(e.getMessage());
            LogUtils.d(ctx, LOG_TAG, e.getMessage(), e);
        } catch (InvalidKeyException e) {
            responseStatus = new ResponseStatus();
            responseStatus.setErrorStatus(ResourceState.ErrorStatus.FAILED);
            responseStatus.setErrorMessage(e.getMessage());
            LogUtils.d(ctx, LOG_TAG, e.getMessage(), e);
        } catch (NoSuchAlgorithmException e) {
            responseStatus = new ResponseStatus();
            responseStatus.setErrorStatus(ResourceState.ErrorStatus.FAILED);
            responseStatus.setErrorMessage(e.getMessage());
            LogUtils.d(ctx, LOG_TAG, e.getMessage(), e);
        }
        // On success the body must hold accessToken, account.accountId, expiresIn and
        // refreshToken. accountPersonId is optional, and optString yields "" when it is absent. A
        // JSON failure is only logged: the SUCCESS status is still returned and nothing is stored.
        if (ResourceState.ErrorStatus.SUCCESS.equals(responseStatus.getErrorStatus())) {
            try {
                JSONObject jsonResponse = new JSONObject(responseStatus.getRestResponse().getOutput());

                final String accessToken = jsonResponse.getString("accessToken");
                final JSONObject accountNode = jsonResponse.getJSONObject("account");
                final String accountId = accountNode.getString("accountId");
                final String expiresIn = jsonResponse.getString("expiresIn");
                final String refreshToken = jsonResponse.getString("refreshToken");
                final String accountPersonId = jsonResponse.optString("accountPersonId");
                // expiresIn arrives as a string and is parsed to an int. The first adult's email
                // becomes the stored username, and the magic-link flag is false.
                Credentials credentials = new Credentials(account.getAdult1Email(), accountId, accountPersonId, accessToken, Integer.parseInt(expiresIn), refreshToken, false);
                storeCredentials(ctx, credentials, account.getAdult1Email());
            } catch (JSONException e) {
                LogUtils.d(ctx, LOG_TAG, e.getMessage(), e);
            }
        }
        return responseStatus;
    }

    /**
     * authenticates the user with the username
     * @param context
     * @param restCaller
     * @param username
     * @param password
     * @return the credentials if authentication was successful, null otherwise
     * @throws IOException on errors writing to the back end
     */
    @Override
    public Credentials authenticate(Context context, RestCaller restCaller, String username, String password) throws IOException {
        // A null username or password returns null without a network call. Credentials are stored
        // only when the REST call returns them.
        if (username != null && password != null) {
            Credentials credentials = restCaller.authenticate(context, username, password);
            if (credentials != null) {
                storeCredentials(context, credentials, username);
                return credentials;
            }
        }
        return null;
    }

    /**
     * Get new credentials from the back end using the stored refresh token.
     * @param context
     * @param restCaller
     * @param username
     * @param refreshToken
     * @return the credentials if authentication was successful, null otherwise
     * @throws IOException on errors writing to the back end
     */
    private Credentials reAuthenticate(Context context, RestCaller restCaller, String username, String refreshToken) throws IOException {
        // An empty refresh token counts as missing, so the legacy credentials' "" never reaches
        // the REST call.
        if (username != null && refreshToken != null && !refreshToken.equals("")) {
            Credentials credentials = restCaller.reAuthenticate(context, username, refreshToken);
            if (credentials != null) {
                storeCredentials(context, credentials, username);
                return credentials;
            }
        }
        return null;
    }

    /**
     * Store the credentials for later use, clearing the cache when the account changes.
     *
     * @param context
     * @param credentials
     * @param username - the user name to store with the credentials
     */
    private void storeCredentials(Context context, Credentials credentials, String username) {
        if (credentials != null) {
            SecurePreferences securePreferences = new SecurePreferences(context, context.getSharedPreferences(ACCOUNT_PREFS,
                    Context.MODE_PRIVATE), PARAM, true);

            String currentAccountId = securePreferences.getString(ACCOUNT_ID);
            // A null stored id, as on a first sign-in, also counts as a change. The new
            // credentials must carry a non-null account id, and the comparison throws otherwise.
            boolean accountChanged = !credentials.getAccountId().equals(currentAccountId);
            if (accountChanged) {
                // cache is invalid, wipe it on account changes
                TransactionCache cache = TransactionCache.getInstance(context.getApplicationContext());
                // The cache is cleared before the new id is written, so the previous account's
                // cached data is not kept under the new account.
                cache.clearCache();
            }

            securePreferences.put(ACCOUNT_ID, credentials.getAccountId());
            securePreferences.put(AUTH_TOKEN, credentials.getAuthToken());
            securePreferences.put(EXPIRES_IN_TOKEN, String.valueOf(credentials.getExpiresIn()));
            securePreferences.put(REFRESH_TOKEN, credentials.getRefreshToken());
            securePreferences.put(USERNAME, username);
            // An empty person id leaves any previously stored person id in place.
            // getAccountPersonId must not return null here.
            if (!credentials.getAccountPersonId().isEmpty()) {
                securePreferences.put(ACCOUNT_PERSON_ID, credentials.getAccountPersonId());
            }
            ActivityUtils.notifyWidgets(context);
        }
    }

    /**
     * get the stored credentials
     * @param context
     * @return Credentials the object with the authentication, or null if no token is stored
     */
    @Override
    public Credentials getCredentials(Context context) {
        SecurePreferences securePreferences = new SecurePreferences(context, context.getSharedPreferences(ACCOUNT_PREFS,
                Context.MODE_PRIVATE), PARAM, true);
        String accountId = securePreferences.getString(ACCOUNT_ID);
        String authToken = securePreferences.getString(AUTH_TOKEN);
        String authTokenOld = securePreferences.getString(OLD_AUTH_TOKEN);
        String expiresIn = securePreferences.getString(EXPIRES_IN_TOKEN);
        String refreshToken = securePreferences.getString(REFRESH_TOKEN);

        // The current token is preferred over the legacy one. expiresIn must be stored together
        // with the token; if it is null or not numeric, parseInt throws here. Magic-link sign-ins
        // store no refresh token: it reads as "", as in the legacy branch below.
        if (authToken != null && accountId != null) {
            LogUtils.d("AccountFacade", "getting the new token");
            return new Credentials(getUserName(context), accountId, getLoggedInUserId(context), authToken,
                    Integer.parseInt(expiresIn), refreshToken != null ? refreshToken : "", isMagicLinkUser(context));
        } else if (authTokenOld != null && accountId != null) {
            LogUtils.d("AccountFacade", "getting the old token");
            return new Credentials(getUserName(context), accountId, "", authTokenOld, 0, "", isMagicLinkUser(context));
        } else {
            LogUtils.d("AccountFacade", "getting no token");
            return null;
        }
    }

    /**
     * get new credentials; this bundles together multiple steps performed when encountering an authentication error
     * @param context
     * @param usedUrl
     * @return whether there are credentials to retry with
     */
    @Override
    public synchronized boolean reAuthenticate(Context context, String usedUrl) {
        // Because the method is synchronized on this facade, requests that fail authentication at
        // the same time are handled one at a time.
        RestCaller restCaller = RestCaller.REST_CALLER;
        SecurePreferences securePreferences = new SecurePreferences(context, context.getSharedPreferences(ACCOUNT_PREFS,
                Context.MODE_PRIVATE), PARAM, true);
        String username = securePreferences.getString(USERNAME);
        String refreshToken = securePreferences.getString(REFRESH_TOKEN);

        Credentials credentials = null;
        try {
            // If the failed request carried the stored token, that token is refreshed using the
            // refresh token; otherwise the result only reflects whether credentials are stored.
            // Example: requests A and B both fail with token T. A refreshes and stores T2, then B
            // sees T differs from T2 and returns true without a refresh call.
            if (usedCurrentAuthToken(context, usedUrl)) {
                credentials = reAuthenticate(context, restCaller, username, refreshToken);
                if (credentials == null) {
                    // A failed refresh, or any exception, cancels the tagged background work, and
                    // the method then returns false.
                    cancelPendingWorkerThreads(context);
                }
            } else {
                credentials = getCredentials(context);
            }
        } catch (Exception e ) {
            cancelPendingWorkerThreads(context);
        }
        return credentials != null;
    }

    @Override
    public TransactionCache getTransactionCache(Context context) {
        return TransactionCache.getInstance(context);
    }

    @Override
    public SecurePreferences getAccountFacadeSecurePreferences(Context context) {
        return new SecurePreferences(context, context.getSharedPreferences(ACCOUNT_PREFS, Context.MODE_PRIVATE), PARAM, true);
    }

    @Override
    public String getLoggedInUserId(Context context) {
        return getAccountFacadeSecurePreferences(context).getString(ACCOUNT_PERSON_ID);
    }

    @Override
    public boolean isMagicLinkUser(Context context) {
        return Boolean.parseBoolean(getAccountFacadeSecurePreferences(context).getString(IS_MAGIC_LINK_USER));
    }

    @Override
    public IterableApi getIterableApiInstance() {
        return IterableApi.getInstance();
    }

    @Override
    public SegmentAnalyticsImpl getSegmentInstance(Context context) {
        return SegmentAnalyticsImpl.Companion.getInstance(context);
    }

    /**
     * Forgets the signed-in user in the messaging and analytics SDKs.
     */
    @Override
    public void resetIterableAndSegment(Context context) {
        // A null user id is passed to the messaging SDK's setUserId, and the analytics instance is
        // reset.
        getIterableApiInstance().setUserId(null);
        getSegmentInstance(context).reset();
    }

    /**
     * Clears what the signed-in user left on the device (preferences, notification registry,
     * cached files) and keeps the credentials.
     */
    @Override
    public void clearNonCredentialUserData(Activity activity, RestCaller restCaller) {
        // Performs the same steps as the sign-out task except destroyCredentials, and runs on the
        // calling thread, including the deregistration REST call.
        PreferencesUtils.clearOnSignOut(activity);
        destroyDeviceNotificationsRegistry(activity, restCaller);
        for (String file : activity.fileList()) {
            activity.deleteFile(file);
        }
    }

    private void cancelPendingWorkerThreads(Context context) {
        // This cancels all WorkManager work tagged with the REST worker tag or with the
        // subscription-update action.
        WorkManager.getInstance(context).cancelAllWorkByTag("CoziRestServiceWorker");
        WorkManager.getInstance(context).cancelAllWorkByTag("com.cyrazo.android.actions.UPDATE_SUBSCRIPTION");
    }

    /**
     * destroys the authentication
     * @param activity
     * @param restCaller
     * @param removeUsername
     */
    @Override
    public void performSignOut(Activity activity, RestCaller restCaller, boolean removeUsername) {
        // kick off an async task to handle the local data store cleanup
        DestroyAuthenticationTask task = new DestroyAuthenticationTask(activity, restCaller, removeUsername, true);
        task.execute();
    }

    /**
     * Same cleanup as performSignOut, but stays on the current screen afterwards.
     */
    @Override
    public void performSignOutWithOutNavigation(Activity activity, RestCaller restCaller, boolean removeUsername) {
        new DestroyAuthenticationTask(activity, restCaller, removeUsername, false).execute();
    }


    /**
     * clears the credentials
     *
     * @param context the context of the application
     * @param cleanUsername only clear the username if flagged to do so
     */
    @Override
    public void destroyCredentials(Context context, boolean cleanUsername) {
        SecurePreferences securePreferences = new SecurePreferences(context, context.getSharedPreferences(ACCOUNT_PREFS,
                Context.MODE_PRIVATE), PARAM, true);

        // the account id is not set to empty here so that we can continue to separate account cache content between multiple users

        securePreferences.removeValue(AUTH_TOKEN);
        // Both the current and the legacy tokens are removed. ACCOUNT_PERSON_ID and the magic-link
        // flag are also left in place, like the account id.
        securePreferences.removeValue(OLD_AUTH_TOKEN);
        if (cleanUsername) {
            securePreferences.removeValue(USERNAME);
        }
        securePreferences.removeValue(REFRESH_TOKEN);
        securePreferences.removeValue(EXPIRES_IN_TOKEN);
    }

    private boolean usedCurrentAuthToken(Context context, String usedUrl) {
        boolean foundAuthToken = false;
        // Extracts the auth query value: start points just past "auth=", and end is the next '&'
        // or the end of the URL. Example: ".../items?auth=abc123&page=2" gives the token "abc123".
        if(usedUrl != null && usedUrl.contains("auth=")) {
            int start = usedUrl.indexOf("auth=") + 5;
            int end = usedUrl.indexOf("&", start);
            if (end < 0) {
                // the auth parameter is the last one in the url
                end = usedUrl.length();
            }
            String usedAuthToken = usedUrl.substring(start, end);

            // The stored token is read through the shared ACCOUNT_FACADE instance, which uses the
            // same preferences file.
            Credentials credentials = ActivityUtils.ACCOUNT_FACADE.getCredentials(context);
            if (credentials == null) {
                LogUtils.d(LOG_TAG, "unable to get the current auth token, return false");
                return false;
            }
            String authToken = credentials.getAuthToken();

            // A URL that is null or lacks an auth parameter returns false, so reAuthenticate skips
            // the refresh and only checks the stored credentials.
            foundAuthToken = usedAuthToken.equals(authToken);
            LogUtils.d(LOG_TAG, "usedCurrentAuthToken returns " + foundAuthToken);
        } else {
            LogUtils.d(LOG_TAG, "unable to get the used auth token, return false");
        }
        return foundAuthToken;
    }

    private void destroyDeviceNotificationsRegistry(Context activity, RestCaller restCaller) {
        // Deregistration is tried only when device notifications are on and a member id is stored.
        // Both notification preference files are cleared in every case.
        if (PreferencesUtils.getBoolean(activity, PreferencesUtils.CoziPreference.DEVICE_NOTIFICATIONS_ON, false)) {
            String memberId = PreferencesUtils.getString(activity, PreferencesUtils.CoziPreference.DEVICE_NOTIFICATIONS_MEMBER_ID, null);
            if (memberId != null) {
                // notify the server first
                String deviceId = PreferencesUtils.getOrCreateAndGetDeviceId(activity);
                try {
                    ResourceState resourceState = DeviceNotificationSettingsProvider.createUpdateResourceState(deviceId, memberId, null, "deregister");
                    // An IOException is ignored, so sign-out continues even when the server cannot
                    // be reached.
                    restCaller.update(activity, resourceState, true);
                } catch (IOException e) {
                    // not a fatal error, the preference files are cleared below anyway
                }
            }
        }
        PreferencesUtils.clearPreferenceFile(activity, PreferencesUtils.CoziPreferenceFile.DEVICE_NOTIFICATIONS);
        PreferencesUtils.clearPreferenceFile(activity, PreferencesUtils.CoziPreferenceFile.PENDING_REMINDERS_ETAGS);
    }

    @Override
    public boolean hasSignedIn(Context activity) {
        // Only the presence of ACCOUNT_ID is checked, and no token is required.
        return new SecurePreferences(activity, activity.getSharedPreferences(ACCOUNT_PREFS, Context.MODE_PRIVATE), PARAM, true)
                .getString(ACCOUNT_ID) != null;
    }

    /**
     * Extend the Android async task library so that we can continue with the sign-out while the data cache cleanup occurs.
     */
    private class DestroyAuthenticationTask extends AsyncTask<Void, Void, Void> {

        private Activity mActivity;
        private RestCaller mRestCaller;
        private boolean mRemoveUsername;
        private boolean mNavigate;

        private DestroyAuthenticationTask(Activity activity, RestCaller restCaller, boolean removeUsername, boolean navigate) {
            mActivity = activity;
            mRestCaller = restCaller;
            mRemoveUsername = removeUsername;
            mNavigate = navigate;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs on a background thread in this order: preferences are cleared, deregistration
            // is tried, tokens are removed, and then every file in the app's private files
            // directory is deleted.
            PreferencesUtils.clearOnSignOut(mActivity);
            destroyDeviceNotificationsRegistry(mActivity, mRestCaller);
            destroyCredentials(mActivity, mRemoveUsername);

            // Having removed username and authentication elements, we remove anything we might have cached
            String[] fileList = mActivity.fileList();
            for (String file : fileList) {
                mActivity.deleteFile(file);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void nothing) {
            // Without navigation, the user stays on the current screen.
            if (!mNavigate) {
                return;
            }
            // return to the today list view after signing out
            Intent intent = new Intent(mActivity, TodayActivity.class);
            // With CLEAR_TOP, an existing TodayActivity in the task has the activities above it
            // finished, and this activity is then finished too.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mActivity.startActivity(intent);
            mActivity.finish();
        }
    }
}
