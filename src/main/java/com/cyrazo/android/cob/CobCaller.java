/*
 * Builds authenticated URLs to the COB host and opens the Google calendar import page in an
 * ImportWebView. The shared COB_CALLER instance reads the host and API key from resources on first
 * use and keeps them. buildUrl puts the account's auth token, the API key with the app version,
 * and an embedded flag into the query string, and throws IOException when no credentials are
 * available.
 */
package com.cyrazo.android.cob;

import android.app.Activity;
import android.content.Context;

import com.cyrazo.android.R;
import com.cyrazo.android.activity.CoziWebView;
import com.cyrazo.android.activity.ImportWebView;
import com.cyrazo.android.util.ActivityUtils;
import com.cyrazo.data.model.Credentials;
import com.cyrazo.data.util.LogUtils;

import java.io.IOException;
import java.net.URLEncoder;

/**
 * Go in search of the COB
 *
 */
public class CobCaller {
    
    /**
     * Appended straight after the host with no separator added, so the cob_host string must end
     * with any needed slash.
     */
    protected static final String PATH_GOOGLE_IMPORT = "import/google/";

    /**
     * Shared instance; the protected constructor leaves creation to this field or to subclasses.
     */
    public static CobCaller COB_CALLER = new CobCaller();

    protected String mCobHost = null;

    protected String mApiKey = null;

    protected CobCaller() {
    }

    protected String getCobHost(Context context) {
        // lazy instantiation
        if (mCobHost == null) {
            mCobHost = context.getString(R.string.cob_host);
        }
        return mCobHost;
    }

    public String getAPIKey(Context context) {
        // lazy instantiation
        if (mApiKey == null) {
            mApiKey = context.getResources().getString(R.string.api_key);
        }
        return mApiKey;
    }

    protected String buildUrl(Context context, String path) throws IOException {
        // Get the credentials and throw if not able
        Credentials creds = ActivityUtils.ACCOUNT_FACADE.getCredentials(context);
        if (creds == null) {
            throw new IOException("No credientials, unable to build URI");
        }
        // The token is URL-encoded as UTF-8 so characters such as & or = cannot split the query
        // string.
        String auth = URLEncoder.encode(creds.getAuthToken(), "utf-8");
        StringBuilder sb = new StringBuilder();
        sb.append(getCobHost(context));
        sb.append(path);
        sb.append("?auth=");
        sb.append(auth);
        sb.append("&apikey=");
        sb.append(getAPIKey(context));
        // The "|" and app version are encoded and added to the apikey value itself, not as their
        // own parameter, so the server receives the key and version as one value.
        sb.append(URLEncoder.encode("|" + LogUtils.getAppVersion(context), "utf-8"));
        sb.append("&embedded=yes");
        return sb.toString();
    }

    // Bring up the google import manager, passing in auth and other information
    public void showGoogleImport(Activity caller) throws IOException {
        String title = caller.getString(R.string.header_google_calendar_import);
        // Opens the built URL with the import title in ImportWebView, passing null for the other
        // options.
        CoziWebView.showWebView(
            caller,
            buildUrl(caller, PATH_GOOGLE_IMPORT),
            title,
            null,
            ImportWebView.class,
            null,
            null
        );        
    }
}
