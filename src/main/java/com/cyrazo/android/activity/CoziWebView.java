/*
 * Shows a web page inside the app and decides which URLs stay in the in-app WebView. showWebView
 * is the entry point. It appends client query parameters and sends URLs outside the allowed site
 * to an external viewer. Otherwise it starts this activity, or a subclass, with the URL and title
 * as extras. onCreate builds the views and installs a client that applies the same shouldLoadUrl
 * filter to every in-page navigation, while onStart loads the URL from the extras. Closing through
 * Done or back returns RESULT_OK, and passes back any creation context the caller supplied.
 */
package com.cyrazo.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.cyrazo.android.CoziActivity;
import com.cyrazo.android.R;
import com.cyrazo.android.data.SubscriptionProvider;
import com.cyrazo.android.util.ActionBarManager;
import com.cyrazo.data.repository.cache.ResourceState;
import com.cyrazo.data.util.LogUtils;
import com.cyrazo.android.util.StringUtils;

import java.util.Locale;
import java.util.Map;

public class CoziWebView extends CoziBaseActivity {
    private static final String LOG_TAG = "CoziWebView";

    public static final String ICAL_HELP_LINK = "https://www.planner.example/othercal/";
    public static final String RECIPE_SHARE_HELP_LINK = "https://www.planner.example/blog/new-in-recipe-box-add-recipes-from-other-sites/";
    public static final String PRIVACY_POLICY_URL = "https://www.planner.example/privacy-policy";
    public static final String APP_PRIVACY_URL = "https://www.planner.example/app-privacy";
    public static final String PRIVACY_RESOURCES_URL = "https://www.planner.example/privacy-and-legal";
    public static final String EU_DATA_SUBJECTS_REQUESTS_URL = "https://app-de.onetrust.com/app/#/webform/0c410d51-8e85-4308-9bb9-37c24a461ccb";
    public static final String TERMS_AND_CONDITIONS_URL = "https://www.planner.example/terms-of-use/";
    /**
     * Passed in by showWebView only when a requesting activity is given, then echoed back in the
     * result by buttonDone.
     */
    public static final String EXTRA_CREATION_CONTEXT = "creation_context";
    public static final String EXTRA_ADVERTISING_PRODUCT_AREA = "advertising_site_id";

    /**
     * Compares in lower case using Locale.US, so the result does not depend on the device locale.
     * A null url would throw here.
     */
    private static boolean shouldLoadUrl(String url) {
        String urlLower = url.toLowerCase(Locale.US);
        String site = "https://www.planner.example";
        // The prefix must end the URL or be followed by '/', '?' or '#'. So a host that merely
        // extends the prefix, such as the prefix plus "x.com", is rejected. The prefix followed by
        // "?mobile-client=1" is accepted.
        boolean siteMatch = urlLower.startsWith(site)
                && (urlLower.length() == site.length() || "/?#".indexOf(urlLower.charAt(site.length())) >= 0);
        return siteMatch
                || urlLower.equals("https://www.planner.example/privacy-policy")
                || urlLower.equals("https://www.planner.example/app-privacy")
                || urlLower.startsWith("https://www.planner.example/help-mobile");
    }

    /**
     * Routes every in-page navigation: allowed URLs stay in this WebView, and all others leave it.
     */
    private class CoziWebViewClient extends WebViewClient {
        /**
         * Starts false and is reset to false on each allowed navigation, so page titles replace
         * the action bar title only while it is set.
         */
        private boolean mLoadTitle = false;

        @Override
        public void onPageFinished(WebView view, String url) {
            // Clears the loading state set before each load, whether it came from onStart or from
            // shouldOverrideUrlLoading.
            setReloading(false);
            if (mLoadTitle) {
                setActionBarTitle(view.getTitle(), false);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (shouldLoadUrl(url)) {
                setReloading(true);
                // The URL is loaded explicitly because the method returns true, which stops the
                // WebView from loading it itself.
                view.loadUrl(url);
                mLoadTitle = false;
            } else {
                //check if we are activating a cross-device ad
                if (url.contains("my.planner.example/addtoplanner")) {
                    // A link containing the add-to-planner path is handed to launchAddToCozi, and
                    // this screen then closes.
                    Uri adUri = Uri.parse(url);
                    launchAddToCozi(adUri);
                    finish();
                } else {
                    // Any other disallowed URL goes to whatever app handles ACTION_VIEW, and this
                    // screen stays open.
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(url));
                    startActivity(i);
                }
            }
            // Always true, so every navigation is handled by this client and none falls through to
            // the WebView's default loading.
            return true;
        }
    }

    public static final String KEY_URL = "url";
    public static final String KEY_TITLE = "title";

    private String mAdvertisingProductArea = null;

    private String mCreationContext = null;

    protected WebView mWebView;
    protected boolean mOverrideWebViewClient = true;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the page has history, the back key is consumed here to step back a page rather
        // than to close the screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected boolean useSponsorshipBar() {
        return true;
    }

    /**
     * Uses "&" if the URL already has a "?", otherwise "?". For example, a URL ending "/help"
     * becomes "/help?mobile-client=1&laf=0" when no subscription is found, and "page?x=1" becomes
     * "page?x=1&mobile-client=1&laf=1" when one is found.
     */
    public static String addQueryStringValues(String url, Context context) {
        String seperator = url.contains("?") ? "&" : "?";

        // A pending Mobile Life Plus purchase is reported as laf=2,
        // an existing gold subscription as laf=1, otherwise laf=0.
        String laf;
        if (SubscriptionProvider.getInstance(context).isMobileLifePlusPurchasePending()) {
            laf = "&laf=2";
        } else {
            laf = SubscriptionProvider.getInstance(context).getGoldSubscription() != null ? "&laf=1" : "&laf=0";
        }

        return new StringBuilder(url)
                .append(seperator)
                .append("mobile-client=1")
                .append(laf)
                .toString();
    }

    public static void showWebView(Activity context, String url, String title) {
        // Uses the default class, adds no extra parameters, and requests no result.
        showWebView(context, url, title, null, null, null, null);
    }

    public static void showWebView(Activity context, String url, String title, Map<String, String> extraParams,
                                   Class<? extends CoziWebView> clazz, CoziActivity requestingActivity, String creationContext) {
        // The query values are added before the allow check, so the check sees the final URL.
        url = addQueryStringValues(url, context);

        // A disallowed URL leaves at once. No extras, result request or logging apply to it.
        if (!shouldLoadUrl(url)) {
            // Open URLs outside the allowed set in an external browser
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));

            context.startActivity(i);
            return;
        }

        if (clazz == null) {
            clazz = CoziWebView.class;
        }

        // Starts the given subclass if one is passed, otherwise CoziWebView itself.
        Intent i = new Intent(context, clazz);
        i.putExtra(KEY_URL, url);
        i.putExtra(KEY_TITLE, title);

        if (null != extraParams) {
            // These extras are written after the URL and title, so a key "url" or "title" in
            // extraParams replaces them.
            for (Map.Entry<String, String> k : extraParams.entrySet()) {
                i.putExtra(k.getKey(), k.getValue());
            }
        }

        LogUtils.d(context, LOG_TAG, "WebView URL: [" + url + "]");
        if (null != requestingActivity) {
            if (!StringUtils.isNullOrEmpty(creationContext)) {
                i.putExtra(EXTRA_CREATION_CONTEXT, creationContext);
            }

            // The requester's getId value is used as the request code, so the result reaches
            // onActivityResult with that code.
            context.startActivityForResult(i, requestingActivity.getId());
        } else {
            context.startActivity(i);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stays null when the extra is absent. This is the value getAdvertisingProductArea
        // returns.
        mAdvertisingProductArea = getIntent().getExtras().getString(EXTRA_ADVERTISING_PRODUCT_AREA);

        // Runs before setupActionBar because it sets the content view the action bar is placed in.
        setupViews();

        setupActionBar(ActionBarManager.ActionBarType.UP);
    }

    @Override
    public void onStart() {
        super.onStart();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            setActionBarTitle(extras.getString(KEY_TITLE), false);
            // Runs on every start, so the page is reloaded from the extras each time the screen
            // returns to the foreground.
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.loadUrl(extras.getString(KEY_URL));
            setReloading(true);
        }
        mCreationContext = extras.getString(EXTRA_CREATION_CONTEXT);
    }

    public String getAdvertisingProductArea() {
        return mAdvertisingProductArea;
    }

    /**
     * Skips the superclass call, so this screen writes nothing to the saved state bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle instanceState) {
        // Intentionally saves no state
    }

    private void setupViews() {
        setContentView(R.layout.webview, R.layout.webview_content);

        mWebView = findViewById(R.id.webview);
        final ProgressBar progressBar = findViewById(R.id.progressBar);

        // A subclass must clear this flag before this class's onCreate runs, since setupViews
        // reads it there. When it is false, neither the URL filter nor the progress updates are
        // installed.
        if (mOverrideWebViewClient) {
            mWebView.setWebViewClient(new CoziWebViewClient());

            mWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int progress) {
                    // Progress runs from 0 to 100; the bar shows while a load is under way and
                    // hides once it reaches 100.
                    if (progress < 100) {
                        progressBar.setVisibility(View.VISIBLE);
                    } else {
                        progressBar.setVisibility(View.GONE);
                    }
                    progressBar.setProgress(progress);
                }
            });
        }

        setupTitleBar();
    }

    /**
     * Cancel button click event handler.
     */
    public void buttonCancel(View view) {
        // Intentionally does nothing
    }

    /**
     * Done button click event handler.
     */
    public void buttonDone(View view) {
        // Always returns RESULT_OK, and adds the creation context only when one arrived with the
        // launching intent.
        if (mCreationContext != null) {
            Intent i = new Intent();
            i.putExtra(EXTRA_CREATION_CONTEXT, mCreationContext);
            setResult(RESULT_OK, i);
        } else {
            setResult(RESULT_OK);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back presses that reach this method close the screen with the same result as Done.
        buttonDone(null);
    }

    @Override
    public void checkForErrors() {
        // No-op
    }

    @Override
    public ResourceState.CoziDataType[] getDataTypes() {
        return null;
    }

    @Override
    protected void updateErrorDialogDismissed() {
        // No-op
    }
}
