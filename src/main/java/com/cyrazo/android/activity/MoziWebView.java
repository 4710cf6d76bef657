/*
 * Hosts the settings web page in a WebView and keeps it supplied with account data and in sync
 * with native screens. On each page start, on resume and after most bridge messages,
 * callInjectedJavaScript builds a window.CoziUser object in moziJSString and posts it to the
 * WebView's thread for evaluation. The page talks back through postMessage, registered in onStart
 * under JAVASCRIPT_INTERFACE, which matches substrings to open native screens, refresh data
 * providers, change the theme or start a photo upload. Photo picking and capture go through
 * mPhotoUploader, created in onCreate; its result comes back in photoUploadComplete and is fed
 * into the next injected script.
 */
package com.cyrazo.android.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.cyrazo.android.CoziActivity;
import com.cyrazo.android.CoziApplication;
import com.cyrazo.android.R;
import com.cyrazo.android.activity.settings.CalendarIntegrationManager;
import com.cyrazo.android.data.AccountInfoProvider;
import com.cyrazo.android.data.AccountPersonProvider;
import com.cyrazo.android.data.AgendaEmailSettingsProvider;
import com.cyrazo.android.data.CalendarProvider;
import com.cyrazo.android.data.ClientConfigurationProvider;
import com.cyrazo.android.data.ClientStatusProvider;
import com.cyrazo.android.data.ThemesProvider;
import com.cyrazo.android.home.home.TodayActivity;
import com.cyrazo.android.util.ActionBarManager;
import com.cyrazo.android.util.ActivityUtils;
import com.cyrazo.android.util.AppsFlyerUtils;
import com.cyrazo.android.util.GDPRUtils;
import com.cyrazo.android.widget.PhotoUploader;
import com.cyrazo.android.kotlin.AccountInfo;
import com.cyrazo.data.model.AccountPerson;
import com.cyrazo.data.model.Credentials;
import com.cyrazo.data.model.Photo;
import com.cyrazo.data.model.Themes;
import com.cyrazo.data.model.UploadedPhoto;
import com.cyrazo.data.repository.cache.ResourceState;
import com.cyrazo.data.util.LogUtils;
import com.cyrazo.data.util.sharedPreferences.CoziPreferenceKey;
import com.cyrazo.data.util.sharedPreferences.PreferencesUtils;

import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Mozi WebView
 */
public class MoziWebView extends CoziBaseActivity  implements PhotoUploader.PhotoUploadComplete {

	/**
	 * Name of the bridge object the page calls, so page script reaches postMessage as
	 * window.ReactNativeWebView.postMessage(...).
	 */
	protected static final String JAVASCRIPT_INTERFACE = "ReactNativeWebView";
	public static final String KEY_URL = "url";
	public static final String KEY_TITLE = "title";
	public static final String EXTRA_DEEPLINK_URL = "deeplink_url";
	private static final String LOG_TAG = "MoziWebView";
	public static final String MOZI_URL = "https://settings.cyrazo.com";
	public static final String MOZI_DIRTY_URL = "https://settings-dirty.cyrazo.com";
	public static final String DEBUG_MOZI_URL = "http://localhost:3000";
	public static final String EXTRA_CREATION_CONTEXT = "creation_context";
	public static final String EXTRA_ADVERTISING_PRODUCT_AREA = "advertising_site_id";
	/**
	 * Context-menu item ids; onContextItemSelected switches on them.
	 */
	private static final int GALLERY_PHOTO = 1;
	private static final int CAMERA_PHOTO = 2;

	public static final Boolean USE_RELEASE_MOZI_URL_IN_DEBUG_BUILD = false;

	protected WebView mWebView;
	private AccountInfo mAccountInfo = null;
	private String mAdvertisingProductArea = null;
	private String mCreationContext = null;
	/**
	 * Photo URL sent to the page as choosePhoto; moziJSString turns null or empty into "true"
	 * before use, and photoUploadComplete sets the real URL.
	 */
	private String mPhotoURL = "";
	/**
	 * Extra key/value text appended unchanged inside legacyInfo; it stays empty until a photo
	 * upload succeeds.
	 */
	private String mPhotoSize = "";
	private String mDeeplinkURL = null;
    /**
     * Two seconds, that is 2000 ms, used by refreshWithDelay.
     */
    private final int DELAY_FOR_FETCH = (int) TimeUnit.SECONDS.toMillis(2);
	private PhotoUploader mPhotoUploader;

	/**
	 * When false, setupViews installs neither the custom WebViewClient nor the progress-tracking
	 * WebChromeClient. Without the client, page starts no longer inject the script, and the
	 * progress bar is never updated.
	 */
	protected boolean mOverrideWebViewClient = true;

	public MoziWebView() {
		super();
	}

	@Override
	public void checkForErrors() {
	}

	@Override
	public void updateConfirmState() {
	}

	/**
	 * The Mozi URL that the android client uses.
	 * @return String.
     */
	public static String getMoziURL() {
		// Always returns MOZI_URL, whatever the build type; onCreate prefixes deep-link paths with
		// it.
		return MOZI_URL;
	}

	@Override
	protected void updateErrorDialogDismissed() {
	}

	// turn on and off the sponsorship bar
	@Override
	protected boolean useSponsorshipBar() {
		return true;
	}

	/**
	 * Receives the uploader's result: a non-null photo is saved into the account and pushed to the
	 * page, and null shows the failure dialog built in onCreateDialog.
	 */
	@Override
	public void photoUploadComplete(UploadedPhoto person) {

		if (person != null) {
			// uploaded a new photo with success

			// store the photo and pass its size on to the web page
			mAccountInfo.setPhoto((Photo) person);
			AccountInfoProvider.getInstance(this).updateAccountInfo(mAccountInfo);
			mPhotoURL = person.getUploadedPhotoUrl();
			// For a 640x480 photo this gives photoWidth:"640",photoHeight:"480", which
			// moziJSString appends as the last fields of legacyInfo.
			mPhotoSize = String.format("photoWidth:\"%d\",photoHeight:\"%d\"", ((Photo) person).getWidth(), ((Photo) person).getHeight());
			callInjectedJavaScript();

		} else {
			// photo upload failed, dialog to notify the user to try again.
			doDialogShow( DIALOG__PHOTO_UPLOAD_FAILED );
		}
	}

	// This function will load up the agenda email settings.
	private String getAgendaEmailString() {
		// Builds the send_to text followed by the recipients' names, which are matched by id
		// against the refreshed household list. With members X and Y selected, the text continues
		// " X, Y". With no recipients, it continues with a space and the lower-case "none" text.
		String mAgendaSettings = null;
		StringBuilder agendaRecipients;
		AgendaEmailSettingsProvider agendaEmailSettingsProvider = AgendaEmailSettingsProvider.getInstance(this);

		boolean hasMoreMembers = false;
		List<String> agendaRecipientsIds = agendaEmailSettingsProvider.getAgendaEmailRecipients();

		agendaRecipients = new StringBuilder(getString(R.string.send_to));

		if (!agendaRecipientsIds.isEmpty()) {

			// collect the names of the household members that receive the agenda
			for (AccountPerson person : AccountPersonProvider.getInstance(this).getAccountPersonsAndRefresh()) {
				if (agendaRecipientsIds.contains(person.getId())) {
					// A comma goes before every name except the first, so separators never lead or
					// trail.
					if (hasMoreMembers)
						agendaRecipients.append(",");
					agendaRecipients.append(" ").append(person.mName);
					hasMoreMembers = true;
				}
			}

		} else {
			agendaRecipients.append(" ").append(getString(R.string.none_lowe_case));
		}

		mAgendaSettings = agendaRecipients.toString();
		return mAgendaSettings;
	}

	// moziJSString - This will build up the webview's Javascript
	private String moziJSString() {
		// Gathers credentials, email, device user, theme colours, agenda recipients and photo data
		// into one script assigning window.CoziUser. Every quoted text value except the
		// pre-formatted colours, the reload flag, the consent value and mPhotoSize passes through
		// escapeForJs, so quotes or newlines in names cannot end the JavaScript string early.
		String web_user = "";
		String web_pass = "";
		String device_user = "";
		String web_mail = "";

		String  cobrand_theme_name;
		String  title_bar_color;
		String  header_color;
		String  accent_color;

		String versionCodeString;

		String agendaEmailString;

		// Always true here, so the page always receives reload:"true".
		boolean reload = true;

		// get the current version code
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
			// The version sent to the page is the version name plus a fixed suffix; if the package
			// lookup throws, a placeholder is sent and the error is logged.
			versionCodeString = pInfo.versionName+" (production)";
		} catch (Exception ex) {
			LogUtils.e(this, LOG_TAG, "problem retrieving package info", ex);
			versionCodeString = "X.X";
		}

		Credentials credentials = ActivityUtils.ACCOUNT_FACADE.getCredentials(this);
		web_user = "";
		web_pass = "";
		// With no stored credentials, the token and account id are sent as empty strings.
		if (credentials != null) {
			web_user = credentials.getAccountId();
			web_pass = credentials.getAuthToken();
		}

		web_mail = ActivityUtils.ACCOUNT_FACADE.getUserName(this);

		// Device user is the name of the member whose id is saved in preferences; it stays empty
		// if no id is saved or no member has that id.
		String id = PreferencesUtils.getString(this, CoziPreferenceKey.DEVICE_NOTIFICATIONS_MEMBER_ID, null);
		device_user = "";
		if (id != null) {
			AccountPerson member = AccountPersonProvider.getInstance(this).getAccountPerson(id);
			if (member != null) {
				device_user = member.mName;
			}
		}

		cobrand_theme_name =  ClientConfigurationProvider.getInstance(this).getThemeDisplayName();
		// Masking with 0xFFFFFF drops the alpha byte before formatting six hex digits; for
		// example, 0xFF3366CC becomes "#3366CC".
		title_bar_color = String.format("#%06X", 0xFFFFFF & ClientConfigurationProvider.getInstance(this).getTitleBarColor());
		header_color = String.format("#%06X", 0xFFFFFF & ClientConfigurationProvider.getInstance(this).getHeaderColor());
		accent_color = String.format("#%06X", 0xFFFFFF & ClientConfigurationProvider.getInstance(this).getAccentColor());

		// setup the agenda email setting.
		agendaEmailString = getAgendaEmailString();

		// Writes back to the field, so once set to "true" it stays "true" until a successful
		// upload replaces it.
		if (mPhotoURL == null) {
			mPhotoURL = "true";
		} else if (mPhotoURL.isEmpty()) {
			mPhotoURL = "true";
		}

		String authString = String.format("noziToken:{expiresIn:90000,accessToken:\"%s\",accountId:\"%s\"}", escapeForJs(web_pass), escapeForJs(web_user));
		String emailString = String.format("emailAddress:\"%s\"", escapeForJs(web_mail));
		String legasyString = String.format("legacyInfo:{version:\"%s\",deviceUser:\"%s\",theme:\"%s\",agendaEmails:\"%s\","
				+ "titleBarColor:\"%s\",headerColor:\"%s\",accentColor:\"%s\",reload:\"%s\","
                + "gdprConsent:\"%s\",choosePhoto:\"%s\",%s}",
                escapeForJs(versionCodeString), escapeForJs(device_user), escapeForJs(cobrand_theme_name), escapeForJs(agendaEmailString), title_bar_color,
                header_color, accent_color, (reload ? "true" : "false"), GDPRUtils.consentAvailable(this),
                escapeForJs(mPhotoURL),mPhotoSize);

		String windowCoziJS = String.format("window.CoziUser={%s,%s,%s}; true;", authString, emailString, legasyString);

		return windowCoziJS;
	}

	// escapes a value so it stays inside a double-quoted JavaScript string
	private static String escapeForJs(String value) {
		// Backslashes are doubled first; otherwise the backslashes added for quotes and newlines
		// would be doubled again. Example: a"b becomes a\"b, and a line break becomes \n. The line
		// separators U+2028 and U+2029 are escaped as well. Null is passed through, so
		// String.format later prints it as "null".
		if (value == null) {
			return null;
		}
		return value.replace("\\", "\\\\")
				.replace("\"", "\\\"")
				.replace("\n", "\\n")
				.replace("\r", "\\r")
				.replace("\u2028", "\\u2028")
				.replace("\u2029", "\\u2029");
	}

	/**
	 * Decides which URLs stay inside this activity; showWebView, onCreate and the WebViewClient
	 * all send every other URL to an outside ACTION_VIEW handler. The URL is trimmed before
	 * parsing, and null is rejected.
	 */
	private static boolean shouldLoadUrl(String url) {
		// only the Mozi hosts are loaded inside the app
		if (url == null) {
			return false;
		}
		Uri uri = Uri.parse(url.trim());
		return isSameOrigin(uri, MOZI_URL) || isSameOrigin(uri, MOZI_DIRTY_URL) || isSameOrigin(uri, DEBUG_MOZI_URL);
	}

	// compares scheme, host and port of the uri with those of the base url
	private static boolean isSameOrigin(Uri uri, String base) {
		// Origin match needs equal scheme, host and port. The scheme and host of the candidate are
		// lower-cased before comparing. A URL with no explicit port reports -1, which matches the
		// two https constants. An explicit port such as 3000 only matches DEBUG_MOZI_URL.
		Uri baseUri = Uri.parse(base);
		String scheme = uri.getScheme();
		String host = uri.getHost();
		return scheme != null && host != null
				&& scheme.toLowerCase(Locale.US).equals(baseUri.getScheme())
				&& host.toLowerCase(Locale.US).equals(baseUri.getHost())
				&& uri.getPort() == baseUri.getPort();
	}

	/**
	 * Back walks the page history first. Only when there is no history does the default handling
	 * run, which ends in onBackPressed and therefore buttonDone.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Check if the key event was the Back button and if there's history
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Opens the Mozi settings page.
	 * @param context Context.
     */
	public static void showWebView(Activity context, String extraUrl) {
		// Opens MOZI_URL with the settings title and the default activity class; the second
		// argument is passed through as the creation context.
		showWebView(context, getMoziURL(), context.getString(R.string.header_settings), null, null, extraUrl);
	}

	/**
	 * Launch an url in an activity.
	 * 
	 * @param context
	 *            the activity
	 * @param url
	 *            the url
	 * @param title
	 * @param intentExtras
	 * @param activityClass
	 *            default is MoziWebview, but could be any subclass
     */
	public static void showWebView(Activity context, String url, String title, Map<String, String> intentExtras,
								   Class<? extends MoziWebView> activityClass, String creationContext) {
		// if we're supposed to load this URL on the device, not in our app
		if (!shouldLoadUrl(url)) {
			// Rejected URLs never reach this activity; they are handed to whatever app handles
			// ACTION_VIEW for them.
			Intent marketIntent = new Intent(Intent.ACTION_VIEW);
			marketIntent.setData(Uri.parse(url));
			context.startActivity(marketIntent);

			return;
		}

		// A null class defaults to this activity, so callers may pass null when no subclass is
		// needed.
		if (null == activityClass) {
			activityClass = MoziWebView.class;
		}

		Intent intent = new Intent(context, activityClass);
		intent.putExtra(KEY_URL, url);
		intent.putExtra(KEY_TITLE, title);
		intent.putExtra(EXTRA_CREATION_CONTEXT, creationContext);
		// add the intent parameters that were passed in
		if (intentExtras != null) {
			// Extra values are added after the url, title and creation context, so an entry using
			// one of those keys overwrites it.
			for (Map.Entry<String, String> entry : intentExtras.entrySet()) {
				intent.putExtra(entry.getKey(), entry.getValue());
			}
		}
		LogUtils.d(context, LOG_TAG, "MoziWebView URL: [" + url + "]");

		context.startActivity(intent);
	}

	/**
	 * Only successful camera or gallery results are forwarded to the uploader; other request
	 * codes, and cancelled results, are ignored here after the base class sees them.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

		if (resultCode == RESULT_OK) {

			// hand picked or captured photos to the uploader
			final CoziActivity coziActivity = CoziActivity.getCoziActivity(requestCode);
			if (coziActivity != null) {
				switch (coziActivity) {
				case ACTIVITY_CAPTURE_IMAGE:
				case ACTIVITY_PHOTO_PICKED_WITH_DATA:
					mPhotoUploader.doOnActivityResult(requestCode, imageReturnedIntent);
					break;
				default:
					break;
				}
			}
		}
    }

    /**
     * Runs on the WebView's JavaScript thread, so each UI step below is posted to the WebView.
     * Dispatch is by substring, and the first matching branch wins. For example, a message
     * containing both "refresh" and "no_user" takes the refresh branch and also logs the
     * member-save event, because it contains "user".
     */
    @JavascriptInterface
	public void postMessage(String message) {
		LogUtils.d(LOG_TAG,"postMessage:[" + message + "]");

		if (message.contains("DBG") ) {
			LogUtils.d(this, LOG_TAG, "postMessage:[" + message + "]");
		}  else if (message.contains("goldUpsell")) {
			performGoldUpsellClick();
		}  else if (message.contains("cobrand")) {
			// save the color theme
			boolean theme_defined = false;
			// The message is lower-cased so theme names match regardless of case. The first theme
			// whose lower-cased name occurs anywhere in the message is applied.
			String name = message.toLowerCase();
			Themes themes = ThemesProvider.getInstance(this).getThemes();

			// check that there is a theme defined in the message
			for (Themes.Theme theme : themes.mThemes) {
				if (theme != null) {
					if (name.contains(theme.mName.toLowerCase())) {
						ClientConfigurationProvider.getInstance(this).setTheme(theme);
						theme_defined = true;
						break;
					}
				}
			}

			// if no theme was found used the cozi theme, 
			if (!theme_defined) {
				// setup the cozi theme
				for (Themes.Theme theme : themes.mThemes) {
					if (theme != null) {
						if ("cozi".contains(theme.mName.toLowerCase())) {
							ClientConfigurationProvider.getInstance(this).setTheme(theme);
							break;
						}
					}
				}
			}

			// Providers are refreshed right away here, unlike the delayed refresh branch. The
			// posted block then re-applies the cobrand and re-injects the updated data.
			AccountPersonProvider.getInstance(this).refresh();
			AgendaEmailSettingsProvider.getInstance(this).refresh();
			AccountInfoProvider.getInstance(this).refresh();
			ClientConfigurationProvider.getInstance(this).refresh();
            ClientStatusProvider.getInstance(this).refresh();

			// send back the updated data
			mWebView.post(new Runnable()
			{
				public void run()
				{
					setupCobrand();
					callInjectedJavaScript();
				}
			});

		} else if (message.contains("refresh")) {    // delay before response to allow member save to work.
			if (message.contains("user")){
				AppsFlyerUtils.Companion.logEvent(this, "save_fam_member");
			}
			// The script is re-injected at once with the current data; the provider refreshes only
			// start after the two-second delay.
			refreshWithDelay();
			callInjectedJavaScript();

		} else if (message.contains("error")) {
			loadError(599);

		} else if (message.contains("logout")) {
			boolean wantsPush = true;
			onSignOutClick(wantsPush, true);

		} else if (message.contains("chooseDeviceUser")) {
			startActivityForResult(new Intent(this, SettingsEditDeviceNotifications.class),
					CoziActivity.ACTIVITY_UPDATE_DEVICE_SETTINGS.getId());

		} else if (message.contains("chooseTheme")) {
			performThemesClick();

		} else if (message.contains("chooseManageCalendars")) {
			startActivity(new Intent(this, CalendarIntegrationManager.class));

		} else if (message.contains("chooseAgendaEmail")) {
			// Opens the Agendas emails activity
			startActivityForResult(new Intent(this, SettingsEditEmailNotifications.class),
					CoziActivity.ACTIVITY_UPDATE_EMAIL_SETTINGS.getId());

		} else if (message.contains("choosePhoto")) {
			mPhotoUploader.addNewPhoto();// This will bring up the photo option dialog

		} else if (message.contains("gdprConsent")) {
			GDPRUtils.clearStatus(this);// Clear the previous call Status
			GDPRUtils.startGDPRDialog(this);// Invoke GDPR consent

		} else if (message.contains("ccpa")) {
			GDPRUtils.settingCCPAFlag(message, this);

		} else if (message.contains("no_user")) {
			callInjectedJavaScript();
		} else if (message.contains("hideStatusBar")) {
			mWebView.post(new Runnable()
			{
				public void run()
				{
					hideActionBar();
				}
			});
		} else if (message.contains("showStatusBar")) {
			mWebView.post(new Runnable()
			{
				public void run()
				{
					showActionBar();
					setupCobrand();
					callInjectedJavaScript();
				}
			});
		}
	}

	/**
	 * Schedules one batch of provider refreshes after DELAY_FOR_FETCH milliseconds, including a
	 * birthday cleanup relative to the current date. Nothing here re-sends data to the page
	 * afterwards.
	 */
	private void refreshWithDelay(){
		// Give time for the call to settings to post and response to return before refreshing
		Handler h = new Handler();

		h.postDelayed(() -> {
			// refresh the providers
			AccountPersonProvider.getInstance(MoziWebView.this).refresh();
			final Date today = new Date();
			CalendarProvider.getInstance(MoziWebView.this).cleanUpAndRefreshBirthdays(MoziWebView.this, today);
			AgendaEmailSettingsProvider.getInstance(MoziWebView.this).refresh();
			AccountInfoProvider.getInstance(MoziWebView.this).refresh();
			ClientConfigurationProvider.getInstance(MoziWebView.this).refresh();
            ClientStatusProvider.getInstance(MoziWebView.this).refresh();
		}, DELAY_FOR_FETCH);
	}

	/**
	 * Can be called from any thread: the script is built inside the posted Runnable, so it always
	 * reflects the field values at run time. It is wrapped in a function expression so its
	 * statements run in their own scope.
	 */
	public void callInjectedJavaScript() {
		mWebView.post(new Runnable() {
			public void run() {
				String moziJSString = moziJSString();
				String inlineJSString = ("(function() {\n" +
						moziJSString +
						";\n})();");
				evaluateJavascriptWithFallback(inlineJSString);
			}
		});

	}

	// runs the script in the web view
	protected void evaluateJavascriptWithFallback(String script) {
		// Passes a null callback, so any result of the script is discarded.
		mWebView.evaluateJavascript(script, null);
	}

	// This class allow us to override how URL's are treated. By default, the
	// webview will ask the Android system to open
	// a web browser outside of the application. Here we control which URL's are
	// left inside the application and which
	// are open within a web browser using the Intent URL open command.
	private class MoziWebViewClient extends WebViewClient {

		/**
		 * Set by setupViews; while null, page starts do not trigger the script injection.
		 */
		public MoziWebView mParent = null;
		private boolean mLoadTitle = false;

		/**
		 * Clears the reloading indicator that shouldOverrideUrlLoading and onCreate turn on.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {

			setReloading(false);

			if (mLoadTitle) {
				setActionBarTitle(view.getTitle(), false);
			}
		}

		/**
		 * Injects the user data as each page begins loading, so a newly navigated page also
		 * receives window.CoziUser.
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
				if (mParent != null) {
					mParent.callInjectedJavaScript();
				}

		}

		/**
		 * Always returns true, so the WebView never navigates on its own. Allowed hosts are loaded
		 * explicitly with the reloading indicator on. Links to the deep-link host are passed to
		 * the app's deep-link handling through a TodayActivity intent. Everything else goes to an
		 * outside ACTION_VIEW handler.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Mozi pages are loaded within the app, showing the "reloading" icon in the action bar
			if (shouldLoadUrl(url)) {
				setReloading(true);
				view.loadUrl(url);
				mLoadTitle = false;

			}else if (url.contains("cozi.onelink.me")){
				// deep links are handled by the app itself
				Intent intent = new Intent(getApplicationContext(), TodayActivity.class);
				intent.setAction(android.content.Intent.ACTION_VIEW);
				intent.setPackage("com.cyrazo.androidfree");
				Uri data = Uri.parse(url);
				intent.setData(data);
				CoziApplication.performOnDeepLinking(intent, getApplicationContext());

			} else {
				// any other page is opened by an external web browser

				Intent marketIntent = new Intent(Intent.ACTION_VIEW);
				marketIntent.setData(Uri.parse(url));
				startActivity(marketIntent);
			}

			return true;

		} // end shouldOverrideUrlLoading()

	}

	/**
	 * Builds the photo-source menu; the camera entry appears only when the device reports a
	 * camera.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, view, menuInfo);

		// offer the gallery as a photo source
		menu.add(0, GALLERY_PHOTO, 0, R.string.menu_gallery_photo);

		// do not show the camera option for devices without a camera
		if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			menu.add(0, CAMERA_PHOTO, 0, R.string.menu_camera_photo);
		}

	}

	/**
	 * Below API level R, the camera goes through the uploader's permission check. From R on, the
	 * static camera action is called directly. Unknown item ids fall through to the base class.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// handle the request for opening a photo/image
		switch (item.getItemId()) {
			case GALLERY_PHOTO:
				mPhotoUploader.doGalleryActionWithPermissionCheck();
				return true;
			case CAMERA_PHOTO:
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
					mPhotoUploader.doCameraActionWithPermissionCheck();
				} else {
					PhotoUploader.doCameraAction();
				}
				return true;
			default:
				break;
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Forwards every permission result to the uploader after the base class, since the uploader
	 * owns the gallery and camera permission requests.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		mPhotoUploader.doOnRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * The launching intent must carry extras, as they are read without a null check. A deep-link
	 * path is appended to MOZI_URL; for example, "/account" loads that path on the settings host
	 * instead of KEY_URL. A URL that fails shouldLoadUrl is opened outside the app and never
	 * loaded here.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Bundle extras = getIntent().getExtras();

		mAdvertisingProductArea = extras.getString(EXTRA_ADVERTISING_PRODUCT_AREA);
		mDeeplinkURL = extras.getString(EXTRA_DEEPLINK_URL);

		mAccountInfo = AccountInfoProvider.getInstance(this).getAccount();

		setupViews();
		setupActionBar(ActionBarManager.ActionBarType.UP);

		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		// we do not want a variable adjusting font size
		mWebView.getSettings().setTextZoom(100);

		if (!extras.isEmpty()) {

			setActionBarTitle(extras.getString(KEY_TITLE), false);

			// add the javascript enable
			final WebSettings webSettings = mWebView.getSettings();
			webSettings.setJavaScriptEnabled(true);

			// build up the URL that will be loaded
			final String url;
			if(mDeeplinkURL!=null) {
				url = getMoziURL() + mDeeplinkURL;
			}else{
				url = extras.getString(KEY_URL);
			}
			if (shouldLoadUrl(url)) {
				mWebView.loadUrl(url);
			} else if (url != null) {
				// any other page is opened by an external web browser
				Intent marketIntent = new Intent(Intent.ACTION_VIEW);
				marketIntent.setData(Uri.parse(url));
				startActivity(marketIntent);
			}

			// indicate that the page is being reloaded
			setReloading(true);
		}

        // The uploader is created last and needs mAccountInfo loaded above; onResume and the
        // permission and result callbacks use it without a null check.
        setUpBroadcastReceiver(extras);
	}

    //This is called from onCreate to set up callbacks to the proper UI for image uploads
	private void setUpBroadcastReceiver(final Bundle instanceState) {
		// The uploader gets the account photo as its current photo, except when the account uses
		// the default household photo, in which case it gets null.
		Photo person = mAccountInfo.getPhoto();

		// no person if we are the default household group
		if (mAccountInfo.isDefaultHouseholdPhoto() == true) {
			person = null;
		}

		// allow this activity to get the photo upload complete message
		mPhotoUploader = new PhotoUploader(MoziWebView.this, instanceState, person, R.id.webview, false );
		// Registered on the application context; onDestroy removes it from the same context.
		mPhotoUploader.addReceiver(getApplicationContext());
	}

    /**
     * Creation context is read here, not in onCreate, and buttonDone returns it to the caller. The
     * bridge is registered on every start; buttonDone removes it before finishing.
     */
    @Override
	public void onStart() {
		super.onStart();
		final Bundle extras = getIntent().getExtras();
		mCreationContext = extras.getString(EXTRA_CREATION_CONTEXT);
		mWebView.addJavascriptInterface(this, JAVASCRIPT_INTERFACE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removal failures are logged rather than thrown, so teardown always completes.
		try {
			if (mPhotoUploader != null) {
				mPhotoUploader.removeReceiver(getApplicationContext());
			}
		} catch (Exception ex) {
			LogUtils.e(LOG_TAG, ex.getMessage());
		}
	}

	/**
	 * Re-sends user data on every resume, since screens opened from postMessage may have changed
	 * it, then lets the uploader deliver any upload that finished while paused.
	 */
	@Override
	public void onResume() {
		super.onResume();

		// return from notification settings, notification settings may be changed.
		callInjectedJavaScript();

        mPhotoUploader.checkForUploadComplete();

	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	if (mPhotoUploader != null) {
	    	mPhotoUploader.doOnSaveInstanceState(outState);
    	}
    }

	/**
	 * Builds the dialog requested when photoUploadComplete receives null; other ids go to the base
	 * class.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		if (id == DIALOG__PHOTO_UPLOAD_FAILED) { // photo upload failed, as photoUploadComplete shows it
			return mPhotoUploader.dialogPhotoUploadFailed();
		}
		return super.onCreateDialog(id);
	}

    @Override
	public ResourceState.CoziDataType[] getDataTypes() {
		return null;
	}

	@Override
	public String getAdvertisingProductArea() {
		return mAdvertisingProductArea;
	}

	/**
	 * Must run before any use of mWebView, since it is the only place the view is looked up.
	 */
	private void setupViews() {
		final int menuResId = R.layout.webview;
		final int contentResId = R.layout.webview_content;
		setContentView(menuResId, contentResId);

		// Set a custom WebViewClient
		mWebView = findViewById(R.id.webview);
		final ProgressBar progressBar = findViewById(R.id.progressBar);

		if (mOverrideWebViewClient) {
			final MoziWebViewClient webClient = new MoziWebViewClient();
			webClient.mParent = this;
			mWebView.setWebViewClient(webClient);
			mWebView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int progress) {
					// showing and hiding the progress bar to reflect the state
					if (progress < 100) {
						progressBar.setVisibility(View.VISIBLE);
					} else {
						progressBar.setVisibility(View.GONE);
					}
					progressBar.setProgress(progress);
				}
			});
		}
		// setup the unified actionBar title
		setupTitleBar();

		final WebSettings webSettings = mWebView.getSettings();

		// JavaScript and DOM storage are required for the page and for the injected
		// window.CoziUser script.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDisplayZoomControls(false);
		webSettings.setDomStorageEnabled(true);

        CookieManager.getInstance().setAcceptCookie(true);
		// Cookies, including third-party ones, are accepted for this WebView.
		CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);

		webSettings.setMediaPlaybackRequiresUserGesture(false);
		webSettings.setAllowFileAccess(true);
		webSettings.setAllowFileAccessFromFileURLs(true);
		webSettings.setDefaultTextEncodingName("UTF-8");

		webSettings.setDatabaseEnabled(true);
	}

	public void buttonCancel(View view) {
		// nothing to cancel

	}

	/**
	 * Returns RESULT_OK, carrying the creation context when one was supplied, and detaches the
	 * bridge so the page can no longer call into this activity before it finishes.
	 */
	public void buttonDone(View view) {
		// this will pass the settings back to the caller
		if (mCreationContext != null) {
			final Intent intent = new Intent();
			intent.putExtra(EXTRA_CREATION_CONTEXT, mCreationContext);
			setResult(Activity.RESULT_OK, intent);
		} else {
			setResult(Activity.RESULT_OK);
		}
		// unreferencing the JavascriptInterface
		mWebView.removeJavascriptInterface(JAVASCRIPT_INTERFACE);
		finish();
	}

	/**
	 * Back with no page history finishes through the same path as the Done button, so the caller
	 * always gets RESULT_OK.
	 */
	@Override
	public void onBackPressed() {
		buttonDone(null);
	}

}
