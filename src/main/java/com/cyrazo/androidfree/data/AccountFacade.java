/*
 * Keeps the signed-in account's ID, auth token, user name and password in a SecurePreferences
 * store over the account_prefs_secure file, and runs sign-up, sign-in and sign-out around it.
 * Sign-in and sign-up results from RestCaller pass through storeCredentials, which clears the
 * transaction cache when the account changes. Other code reads the stored values through
 * getCredentials and getAccountId. Every accessor opens a new SecurePreferences over the same file
 * and key, so this object holds no account state between calls. Values still in the old plain file
 * stay invisible to these readers until updatePreferencesToSecure has moved them.
 */
package com.cyrazo.androidfree.data;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.cyrazo.androidfree.cache.ResourceState;
import com.cyrazo.androidfree.cache.TransactionCache;
import com.cyrazo.androidfree.data.rest.ResponseStatus;
import com.cyrazo.androidfree.data.rest.RestCaller;
import com.cyrazo.androidfree.data.rest.RestResponse;
import com.cyrazo.androidfree.data.rest.RestUtils;
import com.cyrazo.androidfree.model.HouseholdSignup;
import com.cyrazo.androidfree.notificationservice.CoziNotificationService;
import com.cyrazo.androidfree.service.CoziRestService;
import com.cyrazo.androidfree.today.CoziTodayListView;
import com.cyrazo.androidfree.util.ActivityUtils;
import com.cyrazo.androidfree.util.CoziIOUtils;
import com.cyrazo.androidfree.util.LogUtils;
import com.cyrazo.androidfree.util.PreferencesUtils;
import com.cyrazo.androidfree.util.SecurePreferences;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountFacade {
    private static final String LOG_TAG = "AccountFacade";
    
    private static final String ACCOUNT_PREFS = "account_prefs_secure";
    private static final String ACCOUNT_PREFS_OLD = "account_prefs";
    private static final String AUTH_TOKEN = "authToken";
    private static final String ACCOUNT_ID = "accountId";
    private static final String USERNAME = "username";
    private static final String PASSWORD = "password";
    private static final String EGUID = "eguid";
    
    private static final String PARAM = "SECURE_PREFERENCES_KEY_PLACEHOLDER";
    
    /**
     * Checks if prefName is in spOld, put the value in spNew under the same name and 
     * return true
     * 
     * @param prefName
     * @param spOld the old which may contain the value
     * @param spNew the new preferences, to store the value
     * @return true if the value was present and successfully moved, else false
     */
    private static boolean movePrefToSecure(String prefName, SharedPreferences spOld,
        SecurePreferences spNew)
    {
        // The contains check lets a stored null be told apart from a missing key; a present key is
        // copied even if its value is null.
        if (spOld.contains(prefName))
        {
            String value = spOld.getString(prefName, null);
            spNew.put(prefName, value);
            return true;
        }
        return false;
    }
    
    /**
     * This will handle the migration of the account prefs from a non-secured set to a
     * secured set.  If any prefs were migrated, the old prefs will be completely cleared.
     * 
     * @param context
     */
    public static void updatePreferencesToSecure(Context context)
    {
        SharedPreferences spOld =
            context.getSharedPreferences(ACCOUNT_PREFS_OLD, Context.MODE_PRIVATE);
        SecurePreferences spNew = new SecurePreferences(context, 
            context.getSharedPreferences(ACCOUNT_PREFS, Context.MODE_PRIVATE),
            PARAM, true);

        // The non-short-circuit |= makes every key get moved, even after an earlier one returns
        // true. Only these four keys are carried over.
        boolean dataFound = false;
        dataFound |= movePrefToSecure(AUTH_TOKEN, spOld, spNew);
        dataFound |= movePrefToSecure(ACCOUNT_ID, spOld, spNew);
        dataFound |= movePrefToSecure(USERNAME, spOld, spNew);
        dataFound |= movePrefToSecure(PASSWORD, spOld, spNew);
        if (dataFound)
        {
            // The old file is cleared only when at least one key was found, and commit writes it
            // synchronously before returning.
            spOld.edit().clear().commit();
        }
    }
    
    /**
     * The method that starts the account creation process asynchronously.
     * 
     * @param context - Application context
     * 
     */
    public void createAccountAsynch(Context context, HouseholdSignup signup) {
        
        // The signup is queued as an UPDATE resource of type SIGN_UP, keyed by the signup's ID. It
        // is written to the cache before the service is started, because the intent carries only
        // an action and a target class, not the signup data.
        ResourceState rs = new ResourceState(signup.getId());
        
        rs.setChangeType(ResourceState.ChangeType.UPDATE);
        rs.setDataType(ResourceState.CoziDataType.SIGN_UP);
        rs.setJson(signup.getJSONString());

        TransactionCache cache = TransactionCache.getInstance(context);
        cache.updateResource(rs);
        
        Intent signupIntent = new Intent();
        signupIntent.setAction("com.cyrazo.androidfree.actions.DO_SIGNUP");
        signupIntent.setClassName("com.cyrazo.androidfree", CoziRestService.class.getName());
        
        context.startService(signupIntent);
    }
    
    /**
     * Get the currently stored Account ID
     * 
     * @param context - Application Context
     * 
     * @return - the account id
     */
    public String getAccountId(Context context) {
        
        SecurePreferences sp = new SecurePreferences(context, 
                context.getSharedPreferences(ACCOUNT_PREFS, Context.MODE_PRIVATE), 
                PARAM, true);
                
        return sp.getString(ACCOUNT_ID);
    }

  
    /**
     * Allow access to the user name
     * 
     * @param context
     * @return
     */
    public String getUserName(Context context) {
        
        SecurePreferences sp = new SecurePreferences(context, 
                context.getSharedPreferences(ACCOUNT_PREFS, Context.MODE_PRIVATE), 
                PARAM, true);
        
        return sp.getString(USERNAME);
    }
    
    /**
     * 
     * Get any signup errors
     *  
     * @param context The Android Context
     * 
     * @return The UpdateError, null if none exists
     */
    public UpdateError getSignupError(Context context)
    {
        TransactionCache cache = TransactionCache.getInstance(context);
        // Only the first SIGN_UP error is returned. A null or empty list gives null.
        List<UpdateError> list = cache.getUpdateErrors(
            new ResourceState.CoziDataType[]{ResourceState.CoziDataType.SIGN_UP});
        
        if (list == null || list.size() == 0)
        {
            return null;
        }
 
        return list.get(0);
    }
    
    /**
     * 
     * Clear the signup error
     *  
     * @param context The Android Context
     */
    public void clearSignup(Context context)
    {
        TransactionCache cache = TransactionCache.getInstance(context);
        cache.deleteAll(ResourceState.CoziDataType.SIGN_UP);
    }

    /**
     * This method will do the actual work of signing up for an account. (i.e. It does 
     * the "heavy lifting".) It will send a job to the REST API and store the necessary
     * data for later use.
     * 
     * @param context - Application Context
     * 
     * @param restCaller
     * 
     * @param signup - the HousholdSignup model object
     */
    public ResponseStatus createAccount(Context context, RestCaller restCaller, HouseholdSignup signup) {
        // Every exception from the call or from response parsing maps to the same FAILED status,
        // with the exception message as its text. So the caller always gets a non-null status and
        // never a thrown exception.
        ResponseStatus rs; 
        
        try {
                RestResponse response = restCaller.createAccount(context, signup);
                rs  = RestUtils.processResponseStatus(response);
            }
             
        catch (JSONException e) {
            rs = new ResponseStatus();
            rs.setErrorStatus(ResourceState.ErrorStatus.FAILED);
            rs.setErrorMessage(e.getMessage());
            LogUtils.d(context, LOG_TAG, e.getMessage(), e);
        }
        
        catch (IOException e) {
            rs = new ResponseStatus();
            rs.setErrorStatus(ResourceState.ErrorStatus.FAILED);
            rs.setErrorMessage(e.getMessage());
            LogUtils.d(context, LOG_TAG, e.getMessage(), e);          
        }
        catch (InvalidKeyException e) {
            rs = new ResponseStatus();
            rs.setErrorStatus(ResourceState.ErrorStatus.FAILED);
            rs.setErrorMessage(e.getMessage());
            LogUtils.d(context, LOG_TAG, e.getMessage(), e);          
        }
        catch (NoSuchAlgorithmException e) {
            rs = new ResponseStatus();
            rs.setErrorStatus(ResourceState.ErrorStatus.FAILED);
            rs.setErrorMessage(e.getMessage());
            LogUtils.d(context, LOG_TAG, e.getMessage(), e);          
        }
        // On success, the response output must hold eguid, which is stored as the auth token, and
        // householdData.id, which is stored as the account ID. The signup email is stored as the
        // user name.
        if (ResourceState.ErrorStatus.SUCCESS.equals(rs.getErrorStatus()))
        {
            try {               
                
                JSONObject wrapper = new JSONObject(rs.getRestResponse().getOutput());
                String authToken = wrapper.getString(EGUID);
                String accountID = wrapper.getJSONObject("householdData").getString("id");
                Credentials creds = new Credentials(accountID, authToken);
                storeCredentials(context, creds, signup.getAdult1Email(), signup.getPassword());
            }
            catch (JSONException je) {
                LogUtils.d(context, LOG_TAG, je.getMessage(), je);          
            }           
            
        }
        
        return rs;
    }
    
    public Credentials authenticate(Context context, RestCaller restCaller, String username,
        String password) throws IOException
    {
        // A missing name or password returns null without a network call. An IOException from the
        // call is passed to the caller.
        if (username == null || password == null)
        {
            return null;
        }
        
        Credentials creds = restCaller.authenticate(context, username, password);
        if (creds != null) {
            
            storeCredentials(context, creds, username, password);
        }

        return creds;
    }
    
    /**
     * Stores the creds and username and password in the preferences for later use.
     * 
     * @param context
     * @param creds
     * @param username
     * @param password
     */
    private void storeCredentials(Context context, Credentials creds, String username, String password) {
        if (creds != null) {
            SecurePreferences sp = new SecurePreferences(context, 
                    context.getSharedPreferences(ACCOUNT_PREFS, Context.MODE_PRIVATE), 
                    PARAM, true);
            
            // When no account was stored before, oldAccountId is null, so the comparison fails and
            // the cache is cleared as well.
            String oldAccountId = sp.getString(ACCOUNT_ID);
            String newAccountId = creds.getAccountId();
            
            if (!newAccountId.equals(oldAccountId))
            {
                // Have different account.  Clear cache and purge old data.
                TransactionCache cache = 
                    TransactionCache.getInstance(context.getApplicationContext());
                cache.clearCache();
            }
            
            // All four values are overwritten together, and then widgets are told to refresh so
            // they show the new account.
            sp.put(ACCOUNT_ID, creds.getAccountId());
            sp.put(AUTH_TOKEN, creds.getAuthToken());
            sp.put(USERNAME, username);
            sp.put(PASSWORD, password);
            ActivityUtils.notifyWidgets(context);
        }
    }

    /**
     * Get the username that was previously stored in the preferences.
     * 
     * @param context - Application Context
     * 
     * @return - the user name, null if none found
     */
    public static String getStoredUsername(Context context) {
    
        SecurePreferences sp = new SecurePreferences(context,
            context.getSharedPreferences(ACCOUNT_PREFS, Context.MODE_PRIVATE), 
            PARAM, true);

        String userName = sp.getString(USERNAME);
        
        return userName;
    }
    
    /**
     * Retrieve the credentials that were previously stored in the shared preferences
     * 
     * @param context - Application Context
     * 
     * @return - the credentials. NULL if not previously stored.
     */
    public Credentials getCredentials(Context context) {
        
        SecurePreferences sp = new SecurePreferences(context, 
                context.getSharedPreferences(ACCOUNT_PREFS, Context.MODE_PRIVATE), 
                PARAM, true);
        
        String accountId = sp.getString(ACCOUNT_ID);
        String authToken = sp.getString(AUTH_TOKEN);
        
        // Both values are required. A stored account ID without a token, as left after
        // destroyCredentials, also returns null.
        if (authToken == null || accountId == null) {
            return null;
        }
        
        Credentials creds = new Credentials(accountId, authToken);
        return creds;
    }
    
    /**
     * Check that there is an internet connection and if there is one, re-authenticate.
     * Else, return the current credentials.
     * This is meant to be called before the actual call to the REST API, so that we 
     * don't waste the API call if we are unable to Re-authenticate.
     * 
     * @param context - Application Context
     * @param restCaller
     */
    public Credentials reAuthenticate(Context context, RestCaller restCaller) {
        Credentials creds = getCredentials(context);
        Credentials authCreds = creds;
        
        // With no stored credentials there is nothing to re-authenticate with, and the method
        // returns null.
        if (creds == null) {
            return authCreds;
        }
        
        SecurePreferences sp = new SecurePreferences(context, 
                context.getSharedPreferences(ACCOUNT_PREFS, Context.MODE_PRIVATE), 
                PARAM, true);
        
        boolean connected = CoziIOUtils.isConnected(context);
        
        // When offline, the stored credentials are returned unchanged. When online, the result is
        // whatever authenticate returns, so a failure, an IOException, or a missing stored user
        // name or password all give null, even though credentials were stored.
        if (connected) {
          
            String userName = sp.getString(USERNAME);
            String password = sp.getString(PASSWORD);
        
            authCreds = null;
            try {
                authCreds = authenticate(context, restCaller, userName, password);
                } 
            catch (IOException e) {
                // Authentication failure leaves no credentials
            }
        }
        
        return authCreds;
    }
    
    public void performSignOut(Activity activity, RestCaller restCaller) {
        // AsyncTask.execute must be called on the UI thread. The work then runs in the background
        // and the navigation in onPostExecute.
        DestroyAuthenticationTask task = new DestroyAuthenticationTask(activity, restCaller);

        task.execute();
    }
    
    /**
     * Performs the actual work of sign out asynchronously
     *
     */
    private class DestroyAuthenticationTask extends AsyncTask<Void, Void, Void> {
        private Activity mActivity = null;
        private RestCaller mRestCaller = null;

        private DestroyAuthenticationTask(Activity context, RestCaller restCaller) {
            mActivity = context;
            mRestCaller = restCaller;
        }

        /**
         * Runs off the UI thread. Deregistration needs the stored credentials' REST access, so it
         * runs before destroyCredentials. The local files are deleted last.
         */
        @Override
        protected Void doInBackground(Void... notUsed) {

            // Clear the shared prefs
            PreferencesUtils.clearOnSignout(mActivity);

            destroyDeviceNotificationsRegistry(mActivity, mRestCaller);
            destroyCredentials(mActivity);
            
            // Delete all local files
            String[] files = mActivity.fileList();
            
            // Every file in the app's private files directory is removed, not only account data.
            for (String file : files) {
                mActivity.deleteFile(file);
            }

            return null;
        }

        /**
         * Runs on the UI thread after the background work, so the Today view starts only once the
         * data is gone.
         */
        @Override
        protected void onPostExecute(Void result) {
            // Upon signing out, we want the user to go back to Today View
            Intent launchIntent = new Intent(mActivity, CoziTodayListView.class);
            // CLEAR_TOP removes activities above an existing Today view in the task. The extra
            // tells that view it was reached by signing out.
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            launchIntent.putExtra("EXTRA_SIGN_OUT_INTENT", true);
            
            mActivity.startActivity(launchIntent);
            mActivity.finish();
            
            ActivityUtils.notifyWidgets(mActivity);
        }
    }
    
    /**
     * Removes the authentication credentials from the stored preferences.
     */
    public void destroyCredentials(Context context) {
        // ACCOUNT_ID is kept, so hasSignedIn still reports true after sign-out. On the next
        // sign-in, storeCredentials can also compare against the previous account and clear the
        // cache only when a different account signs in.
        SecurePreferences sp = new SecurePreferences(context, 
                context.getSharedPreferences(ACCOUNT_PREFS, Context.MODE_PRIVATE),
                PARAM, true);
        
        sp.removeValue(AUTH_TOKEN);
        sp.removeValue(USERNAME);
        sp.removeValue(PASSWORD);
    }
    
    /**
     * Deregisters the device from push notifications and clears related preferences.
     */
    private void destroyDeviceNotificationsRegistry(Context context, RestCaller restCaller) {
        
        // Both settings are read before the preference files are cleared below; clearing first
        // would leave no member ID to deregister.
        boolean deviceNotificationsOn = PreferencesUtils.getBoolean(context,
            PreferencesUtils.CoziPreference.DEVICE_NOTIFICATIONS_ON, false);
        
        if(deviceNotificationsOn) {
            
            String memberGuid = PreferencesUtils.getString(context,
                    PreferencesUtils.CoziPreference.DEVICE_NOTIFICATIONS_MEMBER_ID, null);
            
            if(memberGuid != null) {
                
                String deviceKey = PreferencesUtils.getOrCreateAndGetDeviceId(context);

                // A failed deregistration call is ignored, and the preference files are still
                // cleared and the timer reset.
                try
                {
                    restCaller.update(context, DeviceNotificationSettingsProvider
                        .createUpdateResourceState(deviceKey, memberGuid, "deregister"));
                }
                catch (IOException e)
                {
                    // Deregistration failures are ignored
                }
                
            }
        }
     
        // then remove the device notification preferences
        PreferencesUtils.clearPreferenceFile(context, 
            PreferencesUtils.CoziPreferenceFile.DEVICE_NOTIFICATIONS);

        // Pending reminder ETags are dropped together with the notification settings, so the reset
        // timer starts with no per-account state.
        PreferencesUtils.clearPreferenceFile(context, 
                PreferencesUtils.CoziPreferenceFile.PENDING_REMINDERS_ETAGS);
        
        // now reset the notification service timer
        CoziNotificationService.initTimer(context);
    }

    public boolean hasSignedIn(Context context)
    {
        SecurePreferences sp = new SecurePreferences(context, 
                context.getSharedPreferences(ACCOUNT_PREFS, Context.MODE_PRIVATE), 
                PARAM, true);

        String oldAccountId = sp.getString(ACCOUNT_ID);
        
        // Only the account ID is checked, so this is true for any account that has ever stored
        // credentials and has not had that key removed.
        boolean signedIn = oldAccountId != null;
        return signedIn;
    }
    
    /**
     * Credentails is a local, immutable inner model class for storing the crednetias
     * as retrieved from the stored preferences.
     *
     */
    public static class Credentials {
       /**
        * Both fields are set only in the constructor and have no setters. Either value may be null
        * if the caller passes null.
        */
       private String mAccountId;
        private String mAuthToken;
        
        public Credentials(String accountId, String authToken) {
            this.mAccountId = accountId;
            this.mAuthToken = authToken;
        }

        public String getAccountId() {
            return mAccountId;
        }
        
        public String getAuthToken() {
            return mAuthToken;
        }
    }
}
