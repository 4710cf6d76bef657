/*
 * Shows a web page whose URL and title arrive as intent extras, under a toolbar of buttons that
 * subclasses can relabel, hide or rewire through the protected hook methods. showWebView builds
 * the intent: it appends query values via addQueryStringValues and starts this class or a given
 * subclass, for a result when an upsell activity is passed. setupViews, run from onCreate, builds
 * the layout and disables the toolbar buttons; onStart loads the URL; CoziWebViewClient re-enables
 * the visible buttons when a page finishes. Back steps through web history before finishing with a
 * result.
 */
package com.cyrazo.androidfree.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.cyrazo.androidfree.CoziActivity;
import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.cache.ResourceState;
import com.cyrazo.androidfree.data.CobrandProvider;
import com.cyrazo.androidfree.data.HouseholdProvider;
import com.cyrazo.androidfree.model.Household;
import com.cyrazo.androidfree.util.ActionBarManager;
import com.cyrazo.androidfree.util.LogUtils;
import com.cyrazo.androidfree.util.StringUtils;

import java.util.Locale;
import java.util.Map;

/**
 * Used to display content web pages.
 */
public class CoziWebView extends CoziBaseActivity {

	private static final String LOG_TAG = "CoziWebView";
	
	/**
	 * Intent extra keys written by showWebView and read in onCreate and onStart.
	 */
	public static final String KEY_URL = "url";
	public static final String KEY_TITLE = "title";
	public static final String KEY_CUSTOM_WEB_VIEW = "custom_web_view";
	/**
	 * The value stored under this key is what getAdvertisingProductArea returns.
	 */
	public static final String EXTRA_ADVERTISING_PRODUCT_AREA = "advertising_site_id";

	public static final String TERMS_OF_USE_URL = "https://www.family-app.example/Mobile-iOS-Gold-IAP-Tou.htm";
	public static final String PRIVACY_POLICY_URL = "https://www.family-app.example/Mobile-iOS-Gold-IAP-Privacy-Policy.htm";
	
	
	protected static final int REFRESH_ITEM_ID= 1;
	protected static final int HOME_ITEM_ID = 2;
	
	/**
	 * When present, buttonDone puts this string into the result intent for the caller.
	 */
	public static final String EXTRA_CREATION_CONTEXT = "creation_context";
	protected int menuRefreshId = R.string.menu_refresh;
	protected int menuHomeId = R.string.menu_home;
	
	protected WebView mWebView;
	private String mAdvertisingProductArea = null;
	private String mCreationContext = null;
	/**
	 * Read in setupViews during onCreate, so a subclass must set it before then, for example in a
	 * field initializer; false keeps the default client without the link routing and button
	 * enabling below.
	 */
	protected boolean mOverrideWebViewClient = true;
	/**
	 * Same timing as above; true hides the whole toolbar wrapper instead of setting up its
	 * buttons.
	 */
	protected boolean mHideToolbar = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back navigates within the web view history first
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		mAdvertisingProductArea = bundle.getString(EXTRA_ADVERTISING_PRODUCT_AREA);
		setupViews();
		setupActionBar(-1, ActionBarManager.ActionBarType.TITLE_ONLY);
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onStart() {
		super.onStart();
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			setActionBarTitle(bundle.getString(KEY_TITLE), false);
			
			// JavaScript is switched on before every load in onStart.
			mWebView.getSettings().setJavaScriptEnabled(true);
			// Because loading happens in onStart, returning to the activity reloads the intent
			// URL; the reloading state is cleared in CoziWebViewClient.onPageFinished.
			mWebView.loadUrl(bundle.getString(KEY_URL));
			setReloading(true);
		}
		mCreationContext = bundle.getString(EXTRA_CREATION_CONTEXT);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Do not save current state
	}
	
	@Override
	protected void verifyAuthentication() {
		// Do not check authentication
	}
	
	@Override
	protected void showGoldWelcome() {
		// Do not show welcome message
	}
		
	@Override
	public String getAdvertisingProductArea() {
		return mAdvertisingProductArea;
	}
	
	@Override
	protected boolean useSponsorshipBar() {
		return true;
	}


	private void setupViews() {
		// The toolbar layout comes from the overridable getToolbarLayoutId and is passed to
		// setContentView.
		int toolbarLayout = getToolbarLayoutId();
		CobrandProvider cobrandProvider = CobrandProvider.getInstance(this);
		Household household = HouseholdProvider.getInstance(this).getHousehold();
		setContentView(R.layout.webview, R.layout.webview_content, toolbarLayout);

		ViewGroup toolbarWrapper = mPageLayout.getToolbarWrapper();
		if (mHideToolbar) {
			toolbarWrapper.setVisibility(View.GONE);
		} else {
			
	        // Every toolbar child is cast to Button, so a custom toolbar layout must hold only
	        // buttons. For each index, a null caption keeps the layout's text and a null listener
	        // keeps the layout's click handling.
	        for(int ii = 0; ii < toolbarWrapper.getChildCount(); ii++) {
	            Button button = (Button) toolbarWrapper.getChildAt(ii);
	            if(isButtonVisible(ii)) {
	            	String buttonCaption = getButtonCaption(ii, getResources(), cobrandProvider, household);
	            	if (buttonCaption != null) {
	            		button.setText(buttonCaption);
	            	}
	            	if(getButtonOnClickListener(ii) != null) {
	            		button.setOnClickListener(getButtonOnClickListener(ii));
	            	}
	                button.setVisibility(View.VISIBLE);
	            } else {
	                button.setVisibility(View.GONE);
	            }
	            // Buttons stay disabled until a page finishes loading.
	            button.setEnabled(false);
	        }
		}
		// Assigned after the toolbar setup; onKeyDown relies on this field being set.
		mWebView = (WebView) findViewById(R.id.webview);
		if (mOverrideWebViewClient) {
			mWebView.setWebViewClient(new CoziWebViewClient());
		}
		setupTitleBar();
	}

	/**
	 * Called from the toolbar and from onBackPressed with a null view; it always sets RESULT_OK
	 * and adds the creation context only when one was passed in.
	 */
	public void buttonDone(View view) {
		if (mCreationContext != null) {
			Intent intent = new Intent();
			intent.putExtra(EXTRA_CREATION_CONTEXT, mCreationContext);
			setResult(RESULT_OK, intent);
		} else {
			setResult(RESULT_OK);
		}
		finish();
	}
	
	public void buttonCancel(View v) {
	}

	/** Implement this to return a different layout for the toolbar */
	protected int getToolbarLayoutId() {
		return R.layout.done_toolbar;
	}

	/** Implement this to return different captions in button toolbar */
	protected String getButtonCaption(int buttonIndex, Resources resources, CobrandProvider cobrandProvider, Household household) {
		return null;
	}
	
	/** Implement this to choose which toolbar buttons are visible */
	protected boolean isButtonVisible(int buttonIndex) {
		return true;
	}

	/** Implement this to be able to re-direct the behavior of the toolbar buttons */
	protected View.OnClickListener getButtonOnClickListener(int buttonIndex) {
		return null;
	}
	
	
	/** Not needed for web views */
	@Override
	public ResourceState.CoziDataType[] getDataTypes() {
		return null;
	}

	/** Not needed for web views */
	@Override
	public void dataUpdated() {
	}
	
	/** Not needed for web views */
	@Override
	public void checkForErrors() {
	}
	
	/** Not needed for web views */
	@Override
	protected void updateErrorDialogDismissed() {
	}
	
    @Override
	protected int[] getButtonsToCobrand() {
		// Only the confirm button is returned as a button to cobrand.
		return new int[] { R.id.confirm };
	}
    
    /**
     * When onKeyDown has no web history to go back to, back ends here and finishes through
     * buttonDone.
     */
    @Override
    public void onBackPressed() {
    	buttonDone(null);
    }
	
	private class CoziWebViewClient extends WebViewClient {

		/**
		 * Set once a link is followed inside the view; after that, each finished page replaces the
		 * action bar title with the page's own title, while the first page keeps the title from
		 * the intent.
		 */
		private boolean mLoadTitle = false;
		
	    @Override
	    public void onPageFinished(WebView view, String url) {
	    	ViewGroup toolbarWrapper = mPageLayout.getToolbarWrapper();

	        // Uses the same isButtonVisible indices as setupViews, so hidden buttons stay
	        // disabled.
	        for(int ii = 0; ii < toolbarWrapper.getChildCount(); ii++) {
	            Button button = (Button) toolbarWrapper.getChildAt(ii);
	            if(isButtonVisible(ii)) {
	                button.setEnabled(true);
	            }
	        }
	        setReloading(false);
			if (mLoadTitle) {
				setActionBarTitle(view.getTitle(), false);
			}
	    }

	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    	// Lower-casing with Locale.US lets differences in case still match the fixed prefixes
	    	// and the two policy URLs.
	    	String urlLower = url.toLowerCase(Locale.US);
	    	if (   urlLower.startsWith("https://www.family-app.example/mobile-android")
	    		|| urlLower.equals(PRIVACY_POLICY_URL.toLowerCase(Locale.US)) 
	    		|| urlLower.equals(TERMS_OF_USE_URL.toLowerCase(Locale.US)) 
	    		|| urlLower.startsWith("https://www.family-app.example/help-mobile")) {
				setReloading(true);
	    		// The allowed pages load inside this view, with the reloading state shown until
	    		// onPageFinished.
	    		view.loadUrl(url);
	    		mLoadTitle = true;
	    	} else {
   			    // Any other URL, including other pages on the same host, is handed to the system
   			    // through ACTION_VIEW.
   			    Intent i = new Intent(Intent.ACTION_VIEW);
			    i.setData(Uri.parse(url));
			    startActivity(i);
	    	}
	        // Returning true in both branches stops the web view from loading the URL a second
	        // time on its own.
	        return true;
	    }
	}

	public static void showWebView(Activity activity, String url, String title) {
		// Uses no extras, the default class and no upsell activity, so the page starts without a
		// result.
		showWebView(activity, url, title, null,  null, null, null);
	}

	public static void showWebView(Activity activity, String url, String title, Map<String, String> extras, 
			Class<? extends CoziWebView> customWebView, CoziActivity upsellCoziActivity, String creationContext) {
		url = addQueryStringValues(url, activity);
		// A null customWebView falls back to this class.
		Class<? extends CoziWebView> webViewClassToDisplay = customWebView == null ? CoziWebView.class : customWebView;
		Intent i = new Intent(activity, webViewClassToDisplay);
		i.putExtra(KEY_URL, url);
		i.putExtra(KEY_TITLE, title);
		if (extras != null) {
			for (Map.Entry<String, String> e : extras.entrySet()) {
				i.putExtra(e.getKey(), e.getValue());
			}
		}
		LogUtils.d(activity, LOG_TAG, "WebView URL: ["+url+"]");
		// The creation context is attached only when an upsell activity is given, and that
		// activity's getId() serves as the request code.
		if (upsellCoziActivity != null) {
			if (!StringUtils.isNullOrEmpty(creationContext)) {
				i.putExtra(EXTRA_CREATION_CONTEXT, creationContext);
			}
			activity.startActivityForResult(i, upsellCoziActivity.getId());
		} else {
			activity.startActivity(i);
		}
	}
	
	public static String addQueryStringValues(String url, Context context) {
		
		// add mobile-client=1
		Household household = HouseholdProvider.getInstance(context).getHousehold();
        // For example, "x?a=1" becomes "x?a=1&mobile-client=1", and "x" becomes
        // "x?mobile-client=1".
        String ampOrQuestionMark = url.contains("?") ? "&" : "?";
        StringBuilder urlBuilder = new StringBuilder(url);
		urlBuilder.append(ampOrQuestionMark);
		urlBuilder.append("mobile-client=1");
		
		// add tier information
		if (household != null) {
			String tier = "&laf=0";  // 0 = Cozi Free
			if (household.isMlfoPlus()) {
				tier = "&laf=2"; // 2 = MLFO Plus
			} else if (household.isCoziGold()) {
				tier = "&laf=1"; // 1 = Cozi Gold
			}
			urlBuilder.append(tier);
		}
		

 		return urlBuilder.toString();
	}
}
