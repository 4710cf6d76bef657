/*
 * Builds authenticated web URLs for the remote host and opens them in an embedded web view, here
 * the Google calendar import page. One shared instance caches the host and API key strings, read
 * from app resources on first use. buildUrl takes the auth token from the stored account
 * credentials, so credentials must already be stored before showGoogleImport is called, or an
 * IOException is thrown.
 */
package com.cyrazo.androidfree.cob;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.activity.CoziWebView;
import com.cyrazo.androidfree.activity.ImportWebView;
import com.cyrazo.androidfree.data.AccountFacade;
import com.cyrazo.androidfree.util.ActivityUtils;
import com.cyrazo.androidfree.util.LogUtils;

import java.io.IOException;
import java.net.URLEncoder;

public class CobCaller {
    protected static final String PATH_GOOGLE_IMPORT = "import/google/";

    /**
     * The constructor is protected, so code outside this package and its subclasses reaches the
     * class only through this instance.
     */
    public static CobCaller COB_CALLER = new CobCaller();
    
    protected String mCobHost = null;
    protected String mApiKey = null;
    
    protected CobCaller() {
    }

    protected String getCobHost(Context context) {
        // Resolved once and then kept, so later calls ignore the context they are given.
        if (mCobHost == null) {
            mCobHost = context.getString(R.string.cob_host);
        }
        return mCobHost;
    }
    
    /**
     * Fetches the API key from the application resources
     */
    public String getAPIKey(Context context) {
        if (mApiKey == null) {
            mApiKey = context.getResources().getString(R.string.api_key);
        }
        return mApiKey;
    }
    
    protected String buildUrl(Context context, String path) throws IOException {
        AccountFacade.Credentials creds = ActivityUtils.ACCOUNT_FACADE.getCredentials(context);
        if (creds == null) {
            throw new IOException("No credientials, unable to build URI");
        }
        
        // Only the token, the version part and the device part are URL-encoded. With SDK_INT 30,
        // the device key "30|" plus the model becomes "30%7C" plus the model, since "|" encodes to
        // %7C. The version follows the API key directly inside the same apikey parameter.
        String urlString = this.getCobHost(context) + path +
            "?auth=" + URLEncoder.encode(creds.getAuthToken(), "utf-8") + 
            "&apikey=" + this.getAPIKey(context) + 
            URLEncoder.encode("|" + LogUtils.getAppVersion(context), "utf-8") + 
            "&devicekey=" +
            URLEncoder.encode(Build.VERSION.SDK_INT + "|" + Build.MODEL, "utf-8") +
            "&embedded=yes";
        return urlString;
    }

    public void showGoogleImport(Activity activity) throws IOException {
        String title = activity.getString(R.string.header_google_calendar_import);
        String url = buildUrl(activity, PATH_GOOGLE_IMPORT);

        CoziWebView.showWebView(activity, url, title, null, 
            ImportWebView.class, null, null);
    }
}
