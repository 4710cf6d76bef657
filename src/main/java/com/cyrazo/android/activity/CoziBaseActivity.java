/*
 * Base activity that the app's screens extend: it wires the action bar, cobrand colors, bottom
 * navigation, data broadcasts, deep links, managed dialogs, ads and upsell launches into the
 * Android lifecycle. onCreate reads the client status and launch intent, onStart applies colors
 * and consumes any pending deep link, onResume registers the broadcast receiver and refreshes
 * status, connectivity and error state, and onPause stops ads and unregisters the receiver. Errors
 * and status changes reach the user through doDialogShow, which feeds showDialog, onCreateDialog
 * and onPrepareDialog. The pending launch URI is static and shared by every instance. mPageLayout
 * is set only by setContentView(int, int) or setupTitleBar, and the ad and keyboard methods that
 * use it without a null check need one of those to have run first.
 */
package com.cyrazo.android.activity;

import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.activity.EdgeToEdge;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.comscore.Analytics;
import com.cyrazo.android.CoziApplication;
import com.cyrazo.android.R;
import com.cyrazo.android.activity.settings.FamilySettingActivity;
import com.cyrazo.android.data.AccountInfoProvider;
import com.cyrazo.android.data.AccountPersonProvider;
import com.cyrazo.android.data.ClientConfigurationProvider;
import com.cyrazo.android.data.ClientStatusProvider;
import com.cyrazo.android.data.ConfigProvider;
import com.cyrazo.android.data.ExternalCalendarProvider;
import com.cyrazo.android.data.SubscriptionProvider;
import com.cyrazo.android.deeplink.DeepLinkHandler;
import com.cyrazo.android.home.calendar.CalendarActivity;
import com.cyrazo.android.home.calendar.CalendarActivity.SelectedCalViewEnum;
import com.cyrazo.android.home.home.TodayActivity;
import com.cyrazo.android.home.lists.chore.invite.ChoresInviteAlertHandler;
import com.cyrazo.android.home.lists.edit.SelectShoppingList;
import com.cyrazo.android.home.lists.edit.SelectToDoList;
import com.cyrazo.android.home.mealplanner.screen.invite.MealPlannerInviteAlertHandler;
import com.cyrazo.android.activity.fragment.NavigationFragment;
import com.cyrazo.android.home.recipes.RecipeAddActivity;
import com.cyrazo.android.purchase.BillingManager;
import com.cyrazo.android.purchase.theme.ThemePickerActivity;
import com.cyrazo.android.purchase.upsell.regular.DailyInterstitialHandler;
import com.cyrazo.android.purchase.upsell.regular.UpsellActivity;
import com.cyrazo.android.rate.LoveDialogHandler;
import com.cyrazo.android.rate.LoveDialogViews;
import com.cyrazo.android.receiver.CoziActivityInterface;
import com.cyrazo.android.receiver.CoziBroadcastReceiver;
import com.cyrazo.android.service.RatingAppRestService;
import com.cyrazo.android.util.ActionBarManager;
import com.cyrazo.android.util.ActivityUtils;
import com.cyrazo.android.util.AdvertisingThread;
import com.cyrazo.android.util.AlertUtils;
import com.cyrazo.android.util.AppsFlyerUtils;
import com.cyrazo.android.util.ClientUpdateUtils;
import com.cyrazo.android.util.ColorUtils;
import com.cyrazo.android.util.CoziIOUtils;
import com.cyrazo.android.util.EdgeToEdgeUtilsKt;
import com.cyrazo.android.util.GDPRUtils;
import com.cyrazo.android.util.SessionUtils;
import com.cyrazo.android.widget.CoziAlertDialog;
import com.cyrazo.android.widget.CoziAlertWithNeutral;
import com.cyrazo.android.widget.EditDialog;
import com.cyrazo.android.widget.PageLayout;
import com.cyrazo.data.analytics.ChoresAnalytics;
import com.cyrazo.data.analytics.MealPlannerAnalytics;
import com.cyrazo.data.model.CalendarItem;
import com.cyrazo.data.model.ClientConfiguration;
import com.cyrazo.data.model.ClientStatus;
import com.cyrazo.data.model.Day;
import com.cyrazo.data.model.Subscription;
import com.cyrazo.data.model.UpdateError;
import com.cyrazo.data.repository.cache.ResourceState.CoziDataType;
import com.cyrazo.data.repository.config.ClientConfigRepository;
import com.cyrazo.data.repository.featureflags.FeatureFlagRepository;
import com.cyrazo.data.util.DateUtils;
import com.cyrazo.data.util.LogUtils;
import com.cyrazo.data.util.sharedPreferences.CoziPreferenceKey;
import com.cyrazo.data.util.sharedPreferences.PreferencesUtils;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.iterable.iterableapi.IterableApi;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.net.HttpURLConnection;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

/**
 * Subclasses must implement updateErrorDialogDismissed. Hooks such as getActiveArea,
 * getAdvertisingProductArea, useMediumRect, useSponsorshipBar and isEligibleForRedirectToCoziToday
 * return fixed defaults here, and screens override them to change navigation, ads and redirects.
 */
public abstract class CoziBaseActivity extends Hilt_CoziBaseActivity implements CoziActivityInterface {

    /**
     * Dialog IDs are passed to doDialogShow or showDialog and are resolved by the switches in
     * onCreateDialog and onPrepareDialog. Every fixed ID is 100 or higher, so an ID only reaches
     * those switches while the subclass's mDialogs list holds no more than that many entries.
     */
    final static int DIALOG_LOAD_ERROR_ID = 100;
    protected final static int DIALOG_UPDATE_ERROR_ID = 101;
    // dialogs requested when we receive a client status message
    final static int DIALOG_CLIENT_IMPORTANT_UPDATE = 103;
    final static int DIALOG_CLIENT_CRITICAL_UPDATE = 104;
    final static int DIALOG_CLIENT_DEPRECATED = 105;
    final static int DIALOG_CLIENT_UNSUPPORTED = 106;
    // dialogs for sign up activity:
    protected final static int DIALOG_DUP_EMAIL = 108;
    final static int DIALOG_SUBSCRIPTION_ERROR = 109;
    public static final int DIALOG_TAKEOVER_INTRO = 110;
    public static final int DIALOG_REDUCED_REMINDERS = 114;
    public static final int DIALOG_IAB_NOT_SUPPORTED = 121;
    /**
     * Dialog ID that presents a dialog informing user that they have selected user(s) that are no longer able to receive reminders.
     */
    public static final int DIALOG_NO_VALID_REMINDER_RECIPIENTS = 122;
    public static final int DIALOG__PHOTO_UPLOAD_FAILED = 123;
    public static final int DIALOG__AT_MAX_PHOTOS = 124;
    public static final int PROMPT_TELL_A_FRIEND = 117;

    /**
     * Bundle keys that carry the subscription error text across recreation. onSaveInstanceState
     * writes them and onCreate reads them back.
     */
    private static final String KEY_SUB_ERROR_TITLE = "subErrorTitle";
    private static final String KEY_SUB_ERROR_MSG = "subErrorMsg";

    private static final String LOG_TAG = "CoziBaseActivity";
    private static final String DEEP_LINK_PARCELABLE = "deepLinkInfo";
    /**
     * When a new URI contains this host, setLaunchUri lets it replace a launch URI that is already
     * pending.
     */
    private static final String MAGIC_LINK_URI = "cozi.onelink.me";
    /**
     * Number of hours added to the start of the day to get the cutoff that onResume uses for the
     * daily Today redirect.
     */
    private static final int COZI_TODAY_LAST_LAUNCH_THRESHOLD = 4;

    /**
     * Refreshed from ClientStatusProvider in onCreate and in checkClientStatus. The update
     * dialogs, the in-area messaging and launchUpdateUrl read it.
     */
    protected ClientStatus mStatus;
    protected List<UpdateError> mUpdateErrors;
    /**
     * Dialogs supplied by a subclass and indexed by dialog ID. onCreateDialog returns
     * mDialogs.get(id) for any ID below the list size, and onPrepareDialog repositions those
     * dialogs on large screens.
     */
    protected List<EditDialog> mDialogs;
    private String mSubscriptionErrorMsg;
    private String mSubscriptionErrorTitle;
    NavigationHandler navigationHandler = new NavigationHandler();
    /**
     * Together these fields limit the offline-save error dialog to one showing per day.
     * userWentOnline and userWentOffline clear the flag when connectivity changes.
     */
    private boolean mOfflineDialogShown = false;
    private Date mOfflineDialogLastShown = null;
    protected boolean mIsSigningOut = false;
    protected PageLayout mPageLayout = null;
    BottomNavigationView mBottomBar = null;
    /**
     * Count of bottom bar positions. Positions 0 to 3 map directly to menu items, and any other
     * area falls back to the TODAY position.
     */
    private static final int BOTTOM_NAVGATION_ITEMS = 4;
    protected boolean mWindowShadeEnabled = false;
    private View mWindowShade;
    private BroadcastReceiver mReceiver = null;
    /**
     * Stays 200 until loadError records a failing status code. The load error dialog is built from
     * this value.
     */
    private int mLoadStatus = HttpURLConnection.HTTP_OK;
    /**
     * Starts true and is recomputed in updateInAreaNotification. loadError does nothing while it
     * is false, so load errors that arrive while offline raise no dialog.
     */
    protected boolean mIsConnected = true;
    private boolean mAdsEnabled = false;
    protected AdvertisingThread mAdvertisingThread = null;

    private ActionBarManager mActionBarManager = null;
    protected boolean mUseGrayNav = false;
    protected NavigationFragment mNavigationFragment = null;
    /**
     * Hilt fills these injected fields for the Hilt-generated superclass. showMealPlannerInvite,
     * showChoresInvite, onStart and onResume read them.
     */
    @Inject
    public ChoresAnalytics choresAnalytics;
    @Inject
    public MealPlannerAnalytics mealPlannerAnalytics;

    @Inject
    public FeatureFlagRepository featureFlagRepository;

    @Inject
    BillingManager billingManager;
    /**
     * The intent data received from deep linking.
     */
    private static Uri mLaunchUri;
    /**
     * Holds the rating request subscription. onDestroy clears it so the request's callbacks don't
     * run after the activity is gone.
     */
    private CompositeDisposable disposable = new CompositeDisposable();

    @Inject
    public ClientConfigRepository clientConfigRepository;
    private DeepLinkHandler deepLinkHandler = new DeepLinkHandler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Edge-to-edge display is enabled before super.onCreate, so the window is configured
        // before any content is attached.
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);
        ActivityUtils.setStrictMode(this);
        mActionBarManager = new ActionBarManager(this);

        // Snapshot of the client status at creation time. checkClientStatus fetches it again on
        // every resume.
        mStatus = ClientStatusProvider.getInstance(this).getStatus();

        // Restores the subscription error text so that a DIALOG_SUBSCRIPTION_ERROR dialog
        // recreated after rotation still has its title and message.
        if (savedInstanceState != null) {
            mSubscriptionErrorTitle = savedInstanceState.getString(KEY_SUB_ERROR_TITLE);
            mSubscriptionErrorMsg = savedInstanceState.getString(KEY_SUB_ERROR_MSG);
        }
        AlertUtils.showStartupMessages(this);
        Intent iIntent = getIntent();
        if (iIntent != null) {
            // Only launches that come through the launch activity count toward the app launch
            // counter and can trigger the rating prompt.
            if (iIntent.hasExtra("FROM_LAUNCH_ACTIVITY")) {
                LoveDialogHandler.Companion.increaseAppLaunchCounter(this);
                handleRatingAlert();
            }
            // The normalized URI is written back into the intent, so handleIntent and later
            // readers see '&' instead of "&amp;".
            setLaunchUri(iIntent.getData());
            iIntent.setDataAndType(mLaunchUri, iIntent.getType());
            handleIntent(iIntent);
        }
    }

    /**
     * Once the user answers the rating dialog, sends the rating, comment, current user name and
     * device user email on an IO thread and logs the reply or the error on the main thread.
     */
    private void handleRatingAlert() {
        if (LoveDialogHandler.Companion.shouldShowRatingDialog(this)) {
            LoveDialogViews.Companion.showYesNoDialog(this, (rating, comment) -> {
                String currentUserName = ActivityUtils.getCurrentUserName(this);
                // Clearing first drops any earlier rating request that is still in flight, so only
                // the latest answer is sent.
                disposable.clear();
                disposable.add(new RatingAppRestService(this).sendRating(rating, comment, currentUserName, AccountPersonProvider.getInstance(this).getDeviceUser().getEmail())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(body -> {
                                    if (body != null) {
                                        LogUtils.d(LOG_TAG, body.toString());
                                    }
                                },
                                e -> LogUtils.e(LOG_TAG, e.getMessage())));
                // The rating callback returns a value to its Kotlin caller, and null satisfies
                // that return type.
                return null;
            });
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Any exception raised while routing the new intent is caught and logged, so a malformed
        // link can't crash the activity.
        try {
            LogUtils.d(LOG_TAG, "OnNewIntent");
            super.onNewIntent(intent);
            if (intent != null) {
                Uri uri = intent.getData();
                setLaunchUri(uri);
                // onelink links go to application-level deep link processing. links.cyrazo.com links
                // go to Iterable. Anything else falls back to the held launch URI.
                if (uri != null && uri.toString().contains("onelink.me")) {
                    // The onelink intent carries the normalized launch URI before it goes to
                    // CoziApplication.performOnDeepLinking.
                    intent.setData(mLaunchUri);
                    DeepLinkHandler.Companion.logUtilsDeepLink(LOG_TAG, "performOnDeepLinking");
                    CoziApplication.performOnDeepLinking(intent, getApplicationContext());
                } else if (uri != null && uri.toString().contains("links.cyrazo.com")) {
                    DeepLinkHandler.Companion.logUtilsDeepLink(LOG_TAG, "handleIntent");
                    handleIntent(intent);
                }
                // Deep linking
                else if (mLaunchUri != null) {
                    DeepLinkHandler.Companion.logUtilsDeepLink(LOG_TAG, "processDeepLink");
                    // processDeepLink receives the pending URI, and whatever it returns becomes
                    // the new pending URI.
                    mLaunchUri = navigationHandler.processDeepLink(this, mLaunchUri);
                }
            }
        } catch (Exception e) {
            LogUtils.e(LOG_TAG, "exception: " + e.getMessage());
        }
    }

    /**
     * Only VIEW intents that carry data are passed to Iterable's app link handling. Any other
     * intent leaves the activity's intent unchanged.
     */
    private void handleIntent(Intent intent) {
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && intent.getData() != null) {
            IterableApi.getInstance().handleAppLink(intent.getDataString());
            // Replacing the intent with a bare MAIN intent means later getIntent reads don't see
            // the link again. It also drops the FROM_LAUNCH_ACTIVITY extra, so canShowInvite
            // returns false afterwards.
            setIntent(new Intent(Intent.ACTION_MAIN));
        }
    }

    /**
     * Static, so the pending URI is shared across every activity instance until onStart or
     * onNewIntent passes it to processDeepLink. A null URI is ignored and leaves the current value
     * in place.
     */
    public static void setLaunchUri(Uri uri) {
        if (uri == null) return;
        Uri parsedUri = Uri.parse(uri.toString().replace("&amp;", "&"));

        if (mLaunchUri == null || uri.toString().contains("cozi://") ||
                mLaunchUri.toString().contains("links.cyrazo.com") || uri.toString().contains(MAGIC_LINK_URI)) {
            LogUtils.d(LOG_TAG, "Set mLaunchUri from: " + mLaunchUri + " to: " + parsedUri);
            mLaunchUri = parsedUri;
        } else {
            LogUtils.w(LOG_TAG, "Current mLaunchUri set to: " + mLaunchUri + " ignoring attempted overwrite of: " + uri);
        }
    }

    /**
     * Defaults to CALENDAR. Screens override this, and the bottom bar selection and the ad
     * visibility both follow the value it returns.
     */
    public NavigationFragment.NavigationArea getActiveArea() {
        return NavigationFragment.NavigationArea.CALENDAR;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mActionBarManager.onPostCreate();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        mActionBarManager.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // ActionBarManager gets the first chance at the item (for example the drawer toggle). When
        // it consumes the item, the soft keyboard is also closed.
        if (mActionBarManager.onOptionsItemSelected(item)) {
            closeKeyboard();
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // cobrand icons
        for (int i = 0; i < menu.size(); i++) {
            // Tints each menu icon with the cobrand title bar text color so the icons match the
            // themed action bar.
            Drawable drawable = menu.getItem(i).getIcon();
            if (drawable != null) {
                drawable.setColorFilter(ClientConfigurationProvider.getInstance(this).getTitleBarTextColor(), PorterDuff.Mode.SRC_ATOP);
            }
        }

        // let parent create menus as well
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs each time the menu is prepared, so opening the menu always hides the soft keyboard.
        closeKeyboard();
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The message is saved only when a title exists, so onCreate restores either both values
        // or neither.
        if (mSubscriptionErrorTitle != null) {
            savedInstanceState.putString(KEY_SUB_ERROR_TITLE, mSubscriptionErrorTitle);
            savedInstanceState.putString(KEY_SUB_ERROR_MSG, mSubscriptionErrorMsg);
        }
    }

    @Override
    public void onBackPressed() {

        // Back closes an open navigation drawer first, and only leaves the screen when no drawer
        // is open.
        if (mActionBarManager != null && mActionBarManager.isDrawerOpen()) {
            mActionBarManager.closeDrawers();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        disposable.clear();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Cobrand colors and the main menu are applied on every start, so changes to the client
        // configuration made while the activity was stopped take effect. The pending deep link is
        // processed after that.
        setupCobrand();
        setupMainMenu();
        mLaunchUri = navigationHandler.processDeepLink(this, mLaunchUri);

        Application application = getApplication();
        // The subscription request needs the concrete CoziApplication. Any other Application type
        // only logs a message, and no subscription request is made.
        if (application instanceof CoziApplication) {
            ((CoziApplication) application).requestSubscription(this, billingManager);
        } else {
            LogUtils.d(this, LOG_TAG, "ClassCastException trying to get CoziApplication context, unable to request interstitial ads");
        }
    }

    /**
     * Parses the string and routes it as an app link, ignoring whether the navigation handler
     * recognized it.
     */
    public void launchArea(String uri) {
        handleAppLink(Uri.parse(uri));
    }

    public boolean handleAppLink(Uri uri) {
        return navigationHandler.parseAppLinkUri(this, uri);
    }

    /**
     * Reads an add-to-Cozi link and opens the matching picker. The method returns true only for
     * the shopping, to-do and calendar branches, and for calendar only when the launch doesn't
     * throw.
     */
    public boolean launchAddToCozi(Uri uri) {
        boolean launchedAddCozi = false;
        String type = uri.getQueryParameter("coziAddToCoziType");
        if (type == null) {
            type = uri.getQueryParameter("type");
        }
        String content;
        content = uri.getQueryParameter("coziDetailsUrl");
        if (content == null) {
            content = uri.getQueryParameter("content");
        }
        if ((type != null) && (content != null)) {
            if (type.equals("v1cozishopping") || type.equals("shoppingV3")) {
                AdvertisingThread.launchAddToCoziListActivity(this, SelectShoppingList.class, content, type);
                launchedAddCozi = true;
            } else if (type.equals("v1cozitodo") || type.equals("todoV3")) {
                AdvertisingThread.launchAddToCoziListActivity(this, SelectToDoList.class, content, type);
                launchedAddCozi = true;
            } else if (type.equals("v1cozicalendar") || type.equals("calendarV3")) {
                try {
                    AdvertisingThread.launchAddToCoziCalendarActivity(this, content);
                    launchedAddCozi = true;
                } catch (Exception e) {
                    LogUtils.log(LOG_TAG, "Problem encoding addtocozi URL", e);
                }
            } else if (type.equals("scrapedRecipeV3")) {
                RecipeAddActivity.startRecipeAddActivity(this, content, "ATC");
            }
        }
        return launchedAddCozi;
    }

    private boolean hasShownGoldWelcome() {
        return PreferencesUtils.getBoolean(this, CoziPreferenceKey.COZI_GOLD_SHOWN_GOLD_WELCOME, false);
    }

    private void setHasShownGoldWelcome(boolean hasShown) {
        PreferencesUtils.putBoolean(this, CoziPreferenceKey.COZI_GOLD_SHOWN_GOLD_WELCOME, hasShown);
    }

    /**
     * Resolves purchases left pending from an earlier purchase flow. The two pending flags are
     * checked in order, and only the first one that is set is handled on this resume.
     */
    private void checkSubscription() {
        SubscriptionProvider subProvider = SubscriptionProvider.getInstance(this);
        if (subProvider.isMobileLifePlusPurchasePending()) {
            subProvider.refreshSubscription();

            Subscription sub = subProvider.getGoldSubscription();
            // A pending MobileLife Plus purchase counts as failed when there is no gold
            // subscription or its status is "canceled". Account data is then refreshed, the error
            // dialog is shown and the pending flag is cleared. When neither condition holds, the
            // flag stays set and the check runs again on the next resume.
            if (sub == null || (sub != null && sub.getStatus() != null && sub.getStatus().equals("canceled"))) {
                // Show user an error message explaining why things didn't work
                AccountInfoProvider.getInstance(this).refresh();
                AccountPersonProvider.getInstance(this).refresh();
                String[] errorStrings = AlertUtils.getSubscriptionErrorMessaging(this, sub);
                mSubscriptionErrorTitle = errorStrings[0];
                mSubscriptionErrorMsg = errorStrings[1];
                doDialogShow(DIALOG_SUBSCRIPTION_ERROR);
                subProvider.setIsMobileLifePlusPurchasePending(false);
            }
        } else if (subProvider.isGoldPurchasePending()) {
            subProvider.refreshSubscription();

            Subscription sub = subProvider.getGoldSubscription();
            // A pending gold purchase is settled once there is no subscription, or once the
            // subscription has a status and is no longer pending confirmation.
            if (sub == null || (sub != null && sub.getStatus() != null && !sub.getStatusPendingConfirmation())) {
                // It's no longer pending, set to false
                subProvider.setIsGoldPurchasePending(false);
            }
        }
    }

    @Override
    public void onResume() {
        LogUtils.d(LOG_TAG, "OnResume");
        EdgeToEdgeUtilsKt.setStatusBarColor(this);
        // Passing 0 and 0 turns off the transition animation when this screen returns to the
        // foreground.
        overridePendingTransition(0, 0);
        super.onResume();
        Analytics.notifyEnterForeground();

        // Don't do redirect if user is a gold user
        if (SubscriptionProvider.getInstance(this).getGoldSubscription() == null) {
            // The LAST_LAUNCH_TIME preference is advanced to now, and the redirect decision uses
            // the value that was stored before this resume.
            if (isEligibleForRedirectToCoziToday()) {
                long lastTime = PreferencesUtils.getLong(this, CoziPreferenceKey.LAST_LAUNCH_TIME, 0);
                long currentTime = System.currentTimeMillis();
                if (currentTime > lastTime) {
                    PreferencesUtils.putLong(this, CoziPreferenceKey.LAST_LAUNCH_TIME, currentTime);
                }
                // The cutoff is the start of the day from DateUtils.truncateToDay plus 4 × 60 × 60
                // × 1000 = 14,400,000 ms. For example, with a last launch yesterday at 20:00 and a
                // resume today at 09:00, 20:00 is before today's cutoff, so the cutoff is stored
                // and the Today screen opens. A resume at 10:00 finds the cutoff stored, and
                // cutoff < cutoff is false, so there is no redirect.
                long todayTimestampAtDawn = DateUtils.truncateToDay(new Date()).getTime() + COZI_TODAY_LAST_LAUNCH_THRESHOLD * 60 * 60 * 1000;
                if (lastTime < todayTimestampAtDawn) {
                    PreferencesUtils.putLong(this, CoziPreferenceKey.LAST_LAUNCH_TIME, todayTimestampAtDawn);
                    // The Today screen itself only records the cutoff, so it never starts another
                    // copy of itself.
                    if (!(this instanceof TodayActivity)) {
                        startActivity(CoziApplication.getTodayIntent(this));
                    }
                }
            }
        }

        // GDPR and subscription checks come before the receiver is registered and before the
        // status and error checks.
        GDPRUtils.startGDPRDialog(this);
        checkSubscription();

        // One receiver is created per activity and reused. It is registered here and unregistered
        // in onPause, so broadcasts are delivered only while the activity is resumed.
        if (mReceiver == null) {
            mReceiver = new CoziBroadcastReceiver(this);
        }
        CoziDataType[] types = getDataTypes();
        // A subclass that returns null data types registers no receiver, so it also gets no
        // connectivity or error broadcasts.
        if (types != null) {
            IntentFilter intentFilter = getIntentFilter(types);
            LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, intentFilter);
        }

        checkClientStatus();
        updateInAreaNotification();
        checkForErrors();

        // The white cover is shown by turnOnWhiteOverlay just before navigating away, and is
        // hidden here when the screen comes back.
        View whiteCover = findViewById(R.id.white_cover);
        if (whiteCover != null) {
            whiteCover.setVisibility(View.GONE);
        }
        setupBottomNavigatorView();
        billingManager.onResume();
    }

    /**
     * Points the bottom bar at the current area and installs the tap handlers. This does nothing
     * until setupActionBar has found the bar for a NAVIGATION action bar.
     */
    private void setupBottomNavigatorView() {
        if (mBottomBar != null) {
            // Listeners are removed before setSelectedItemId, because selecting an item
            // programmatically would otherwise run the navigation handler and start another
            // screen.
            mBottomBar.setOnItemSelectedListener(null);
            mBottomBar.setOnItemReselectedListener(null);

            NavigationFragment.NavigationArea currentNavArea = getActiveArea();
            // An area whose position is 0 to 3 selects its own item. Any other area selects the
            // TODAY item. For example, a position of 5 highlights TODAY.
            int initialPosition = isAreaBottomSheetElement(currentNavArea.getPosition()) ? currentNavArea.getPosition(): NavigationFragment.NavigationArea.TODAY.getPosition();
            mBottomBar.setSelectedItemId(mBottomBar.getMenu().getItem(initialPosition).getItemId());

            // A new area is opened only when the tapped item differs from the active area. The
            // overlay is shown, the target is started and the daily interstitial is offered.
            // Returning true marks the tapped item as selected, and returning false leaves the
            // selection unchanged.
            mBottomBar.setOnItemSelectedListener(menuItem -> {
                switch (menuItem.getItemId()) {
                    case R.id.home:
                        if (NavigationFragment.NavigationArea.TODAY != getActiveArea() && initialPosition != -1) {
                            turnOnWhiteOverlay();
                            performTodayClick();
                            DailyInterstitialHandler.Companion.showInterstitial(this);
                            return true;
                        }
                    case R.id.calendar:
                        if (NavigationFragment.NavigationArea.CALENDAR != getActiveArea()) {
                            turnOnWhiteOverlay();
                            navigationHandler.performCalendarClick(this);
                            DailyInterstitialHandler.Companion.showInterstitial(this);
                            return true;
                        }
                    case R.id.lists:
                        if (NavigationFragment.NavigationArea.LISTS != getActiveArea()) {
                            turnOnWhiteOverlay();
                            navigationHandler.performListClick(this);
                            DailyInterstitialHandler.Companion.showInterstitial(this);
                            return true;
                        }
                    case R.id.meals:
                        if (NavigationFragment.NavigationArea.MEALS != getActiveArea()) {
                            turnOnWhiteOverlay();
                            performMealsClick();
                            DailyInterstitialHandler.Companion.showInterstitial(this);
                            return true;
                        }
                        break;
                }
                return false;
            });

            // Tapping the already selected item scrolls to the top. For home it opens Today
            // instead if Today isn't the active area.
            mBottomBar.setOnItemReselectedListener(item -> {
                switch (item.getItemId()) {
                    case R.id.home:
                        if (NavigationFragment.NavigationArea.TODAY != getActiveArea()) {
                            performTodayClick();
                        } else {
                            scrollToTop();
                        }
                        break;
                    case R.id.calendar:
                    case R.id.lists:
                    case R.id.meals:
                        scrollToTop();
                        break;
                }
            });
        }
    }

    /**
     * Each data type contributes its broadcastAction. The service start and stop actions, load and
     * update errors, and connectivity changes are always added, so every screen receives those
     * broadcasts.
     */
    private static IntentFilter getIntentFilter(CoziDataType[] types) {
        IntentFilter intentFilter = new IntentFilter();
        for (int i = 0; i < types.length; i++) {
            intentFilter.addAction(types[i].broadcastAction);
        }
        intentFilter.addAction("com.cyrazo.android.actions.SERVICE_STARTED");
        intentFilter.addAction("com.cyrazo.android.actions.SERVICE_STOPPED");
        intentFilter.addAction("com.cyrazo.android.actions.LOAD_ERROR");
        intentFilter.addAction("com.cyrazo.android.actions.UPDATE_ERROR");
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        return intentFilter;
    }

    private void turnOnWhiteOverlay() {
        View cover = findViewById(R.id.white_cover);
        if (cover != null) {
            cover.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses the page layout's ad view unless the screen asks for a medium rectangle. Any running
     * thread is stopped before it is replaced, so at most one advertising thread per activity
     * keeps running.
     */
    protected void createAdvertisingThread() {
        int adViewId = mPageLayout.getAdIdDFP();
        if (useMediumRect()) {
            adViewId = R.id.medium_rectangle;
        }

        if (mAdvertisingThread != null) {
            mAdvertisingThread.stop();
        }
        // Sponsorship bar display, the rotation interval and the paused start all come from
        // overridable hooks, so subclasses can change them without touching this method.
        mAdvertisingThread = new AdvertisingThread(this, adViewId, R.id.sponsorship_bar, showSponsorshipBar(), getAdRotationInterval(), startAdvertisingThreadPaused());
    }

    protected long getAdRotationInterval() {
        return AdvertisingThread.getAdInterval(this);
    }

    /**
     * Ads are stopped and the receiver unregistered before super.onPause, which mirrors the setup
     * done in onResume.
     */
    @Override
    public void onPause() {
        if (mAdvertisingThread != null) {
            mAdvertisingThread.stop();
        }
        if (mReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        }
        super.onPause();
        Analytics.notifyExitForeground();
        LogUtils.d(LOG_TAG, "OnPause");
    }

    /**
     * Returns false until a page layout exists.
     */
    public boolean isLargeScreenDevice() {
        return mPageLayout != null && mPageLayout.isLargeScreenDevice();
    }

    public void setAdvertisingThreadPaused(boolean adsPaused) {
        if (mAdvertisingThread != null) {
            mAdvertisingThread.setPaused(adsPaused);
        }
    }

    /**
     * Requires both the subclass opt-in and a takeover configuration.
     */
    private boolean showSponsorshipBar() {
        return useSponsorshipBar() && ClientConfigurationProvider.getInstance(this).isTakeover();
    }

    /**
     * Called when the update error or duplicate email dialog is dismissed or accepted, and by
     * doDialogShow in place of a suppressed offline dialog.
     */
    abstract protected void updateErrorDialogDismissed();

    public void showDeviceNotificationsLearnMore() {
        CoziWebView.showWebView(
                this, getString(R.string.url_help_device_notifications),
                getResources().getString(R.string.header_learn_more));
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // The list lookup runs before the switch, so a subclass dialog stored at index N replaces
        // any fixed dialog whose ID is N.
        if (mDialogs != null && id < mDialogs.size()) {
            // an ability for classes that extend CoziBaseActivity to create dialogs,
            // so we can "keep" track of them (and therefore data that's set on them persists through state changes)
            return mDialogs.get(id);
        }

        switch (id) {
            case DIALOG_LOAD_ERROR_ID:
                // This relies on getDataTypes returning at least one type. The dialog describes
                // the first type, using the status code stored by loadError.
                return AlertUtils.getLoadErrorDialog(this, getDataTypes()[0], mLoadStatus);
            case DIALOG_UPDATE_ERROR_ID:
                CoziAlertDialog dialog = AlertUtils.getUpdateErrorDialog(this, mUpdateErrors);
                // The dismissal reaches the subclass through updateErrorDialogDismissed.
                dialog.setOnDismissListener(dialog1 -> updateErrorDialogDismissed());
                 return dialog;
            case DIALOG_CLIENT_IMPORTANT_UPDATE:
            case DIALOG_CLIENT_CRITICAL_UPDATE:
            case DIALOG_CLIENT_DEPRECATED:
                // The important, critical and deprecated statuses share one dialog whose OK button
                // opens the update URL.
                CoziAlertDialog alert = ClientUpdateUtils.getUpdateDialog(this, mStatus);
                alert.setOkHandler(this::launchUpdateUrl);
                return alert;
            case DIALOG_CLIENT_UNSUPPORTED:
                dialog = ClientUpdateUtils.getUpdateDialog(this, mStatus);
                // For an unsupported client, OK kills the app's own process.
                dialog.setOkHandler(() -> Process.killProcess(Process.myPid()));
                return dialog;
            case DIALOG_DUP_EMAIL:
                return getCoziAlertDialog();

            // The text comes from checkSubscription, or from the saved state after recreation.
            // onPrepareDialog sets it again on each showing.
            case DIALOG_SUBSCRIPTION_ERROR:
                dialog = new CoziAlertDialog(this);
                dialog.setTitle(mSubscriptionErrorTitle);
                dialog.setMessage(mSubscriptionErrorMsg);
                return dialog;
            case DIALOG_TAKEOVER_INTRO:
                ClientConfigurationProvider configProvider = ClientConfigurationProvider.getInstance(this);
                CoziAlertDialog takeoverIntro = new CoziAlertDialog(this, false, true);
                takeoverIntro.setTitle(configProvider.getIntroMessageTitle());
                takeoverIntro.setMessage(configProvider.getIntroMessageBody());
                takeoverIntro.setOkButtonText(R.string.button_ok);
                return takeoverIntro;

            case DIALOG_REDUCED_REMINDERS:
                dialog = new CoziAlertDialog(this, true);
                dialog.setTitle(getString(R.string.label_no_longer_subscribed, getString(R.string.label_cozi_gold)));
                dialog.setMessage(getString(R.string.message_no_longer_subscribed, getString(R.string.label_cozi_gold)));
                dialog.setCancelButtonText(R.string.button_cancel);
                dialog.setOkButtonText(R.string.button_continue_editing);
                return dialog;

            case DIALOG_NO_VALID_REMINDER_RECIPIENTS:
                dialog = new CoziAlertDialog(this, false, true);
                dialog.setTitle(getString(R.string.dialog_calendar_reminders_no_valid_recipients_title));
                dialog.setMessage(getString(R.string.dialog_calendar_reminders_no_valid_recipients));
                dialog.setOkButtonText(R.string.button_ok);
                return dialog;

            case DIALOG_IAB_NOT_SUPPORTED:
                dialog = new CoziAlertDialog(this, false);
                dialog.setTitle(R.string.error_iab_sub_purchase_title);
                dialog.setMessage(getString(R.string.error_iab_sub_purchase_message));
                dialog.setOkButtonText(R.string.button_ok);
                return dialog;

            // Building this dialog records that the prompt was requested and resets the launch
            // counter. Cancel turns the prompt off for good, "remind me later" keeps it on, and OK
            // opens the share chooser.
            case PROMPT_TELL_A_FRIEND:
                CoziAlertWithNeutral shareDialog = new CoziAlertWithNeutral(this, true, true);
                shareDialog.setTitle(getString(R.string.dialog_prompt_tell_a_friend_title));
                shareDialog.setMessage(getString(R.string.dialog_prompt_tell_a_friend_body));

                // Android creates a managed dialog once per ID for the activity, so these
                // preference writes happen when the dialog is first built, not on every showing.
                PreferencesUtils.putBoolean(this, CoziPreferenceKey.TELL_A_FRIEND_REQUESTED, true);
				PreferencesUtils.putInt(this, CoziPreferenceKey.LAUNCH_COUNT_TELL_A_FRIEND, 0);

                shareDialog.setCancelButtonText(R.string.button_cancel);
                shareDialog.setCancelHandler(() -> PreferencesUtils.putBoolean(this, CoziPreferenceKey.DONT_PROMPT_TELL_A_FRIEND, true));
                shareDialog.setNeutralButtonText(R.string.button_remind_me_later);
                shareDialog.setNeutralHandler(() -> PreferencesUtils.putBoolean(this, CoziPreferenceKey.DONT_PROMPT_TELL_A_FRIEND, false));
                shareDialog.setOkButtonText(R.string.button_tell_a_friend);
                shareDialog.setOkHandler(() -> onShareClick(null));
                return shareDialog;

        }
        return null;
    }

    /**
     * Duplicate email dialog: OK calls updateErrorDialogDismissed, and the cancel button, labeled
     * Learn More, opens the help page on email addresses.
     */
    private CoziAlertDialog getCoziAlertDialog() {
        CoziAlertDialog signupDialog = new CoziAlertDialog(this, true, true);
        signupDialog.setCancelHandler(() -> CoziWebView.showWebView(
                this, getString(R.string.url_help_email_addresses),
                getResources().getString(R.string.header_learn_more)));
        signupDialog.setOkHandler(this::updateErrorDialogDismissed);

        signupDialog.setTitle(R.string.message_signup_duplicate_email_title);
        signupDialog.setMessage(R.string.message_signup_duplicate_email);
        signupDialog.setOkButtonText(R.string.button_ok);
        signupDialog.setCancelButtonText(R.string.button_learn_more);
        return signupDialog;
    }

    /**
     * Single entry point for showing dialogs. It adds sign-out handling for unauthorized update
     * errors and a once-a-day limit for offline-save errors, then passes everything else to
     * showDialog.
     */
    public void doDialogShow(int id) {
        boolean suppressDlg = false;
        boolean dialogError = false;
        if (id == DIALOG_UPDATE_ERROR_ID) {
            if (mUpdateErrors != null) {
                // Only the first queued update error decides the outcome, and an empty list would
                // throw here.
                UpdateError updateError = mUpdateErrors.get(0);
                if (updateError.getStatusCode() == HttpURLConnection.HTTP_UNAUTHORIZED) {

                    // Launch the login activity (and finish current activity)
                    onSignOutClick(false, true);
                    return;
                }

                // offline saves show their dialog at most once a day
                dialogError = updateError.getDialogMessage() != null && updateError.getDialogTitle() != null ? updateError.getDialogTitle().equals(getString(R.string.message_update_saved)) : 599 == updateError.getStatusCode();
                if (dialogError) {
                    if (mOfflineDialogShown) {
                        // Only the day-of-month values are compared. For example, after a showing
                        // on day 12, a second offline error on day 12 is suppressed and
                        // updateErrorDialogDismissed runs instead. On day 13 the flag resets and
                        // the dialog shows again.
                        if (mOfflineDialogLastShown != null
                                && DateUtils.getDayOfMonth(mOfflineDialogLastShown) == DateUtils.getDayOfMonth(new Date())) {
                            suppressDlg = true;
                        } else {
                            mOfflineDialogShown = false;
                        }
                    }
                    if (!mOfflineDialogShown) {
                        mOfflineDialogShown = true;
                        mOfflineDialogLastShown = new Date();
                    }
                }
            }
        }

        if (suppressDlg && dialogError) {
            updateErrorDialogDismissed();
        } else {
            showDialog(id);
        }
    }

    /**
     * Any connectivity change resets the once-a-day flag, so the next offline-save error shows its
     * dialog again.
     */
    protected void userWentOnline() {
        mOfflineDialogShown = false;
    }

    protected void userWentOffline() {
        mOfflineDialogShown = false;
    }

    /**
     * Runs before every showing of a managed dialog. Subclass dialogs are resized on large
     * screens, then the fixed dialogs get their text refreshed from the current fields.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {

        // Check if EditDialog is being used
        if (mDialogs != null) {
            // Automatically reposition any tablet dialog to the left the "spotlight" area
            if (mPageLayout.isLargeScreenDevice() && id < mDialogs.size()) {
                // Width and left are 0 until the content view has been laid out, and in that case
                // the dialog keeps its default placement.
                int width = mPageLayout.getContentView().getWidth();
                int left = mPageLayout.getContentView().getLeft();

                // Check if the width and left are larger than 0. Sometimes the layoutParam has not been built yet.
                if (width > 0 && left > 0) {
                    WindowManager.LayoutParams layoutParam = dialog.getWindow().getAttributes();

                    // Get the margin of highlight area
                    int margin = getResources().getDimensionPixelSize(R.dimen.spotlight_margin);

                    // Set the width to the EditList, less margins of highlight area
                    layoutParam.width = width - (margin + margin);

                    // The right gravity bit is added to the existing gravity instead of replacing
                    // it, so any vertical gravity is kept.
                    layoutParam.gravity |= Gravity.RIGHT;

                    layoutParam.x = margin;

                    dialog.getWindow().setAttributes(layoutParam);
                }
            }
        }

        // dialogs that we don't extend EditDialog with still need some empty treatment
        switch (id) {
            // Dialogs that are cached after their first creation are updated with the latest
            // status and errors, so a reused dialog doesn't show stale text.
            case DIALOG_LOAD_ERROR_ID:
                AlertUtils.updateLoadErrorDialog((CoziAlertDialog) dialog, this, getDataTypes()[0], mLoadStatus);
                break;
            case DIALOG_UPDATE_ERROR_ID:
            case DIALOG_DUP_EMAIL:
                AlertUtils.updateUpdateErrorDialog((CoziAlertDialog) dialog, this, mUpdateErrors);
                break;
            case DIALOG_SUBSCRIPTION_ERROR:
                CoziAlertDialog alert = (CoziAlertDialog) dialog;
                if (mSubscriptionErrorTitle != null) {
                    alert.setTitle(mSubscriptionErrorTitle);
                    alert.setMessage(mSubscriptionErrorMsg);
                }
                break;
        }
    }

    /**
     * For layouts that are set without setContentView(int, int). updateInAreaNotification calls
     * this when no page layout has been set yet.
     */
    protected void setupTitleBar() {
        mPageLayout = findViewById(R.id.page_layout);
    }

    /**
     * Inflates the given layout, finds its PageLayout and sets the content layout into it.
     */
    protected void setContentView(int layoutResID, int contentLayoutId) {
        // The layout is inflated without a parent so that the page layout can be found and filled
        // before the view becomes the activity's content.
        View layout = getLayoutInflater().inflate(layoutResID, null);
        mPageLayout = layout.findViewById(R.id.page_layout);
        mPageLayout.setContentView(contentLayoutId);

        EdgeToEdgeUtilsKt.setInsets(layout);
        super.setContentView(layout);
        // The invite prompts need the compose view, which only exists once the content has been
        // set.
        showMealPlannerInvite();
        showChoresInvite();
    }

    /**
     * Invites appear only on a launch that came from the launch activity and only in layouts that
     * contain a compose view.
     */
    private Boolean canShowInvite() {
        Intent intent = getIntent();
        return intent != null
                && intent.hasExtra("FROM_LAUNCH_ACTIVITY")
                && findViewById(R.id.compose_view) != null;
    }

    private void showMealPlannerInvite() {
        if (canShowInvite()) {
            MealPlannerInviteAlertHandler.Companion.showMealPlannerIntro(findViewById(R.id.compose_view), this, featureFlagRepository, mealPlannerAnalytics);
        }
    }

    private void showChoresInvite() {
        if (canShowInvite()) {
            ChoresInviteAlertHandler.Companion.showChoresInvite(findViewById(R.id.compose_view), this, clientConfigRepository, choresAnalytics);
        }
    }

    /**
     * Same as {@link #setContentView(int, int)}, and also sets the toolbar layout
     * when toolbarLayoutId is not 0.
     *
     * @param layoutResID
     * @param contentLayoutId
     * @param toolbarLayoutId
     */
    protected void setContentView(int layoutResID, int contentLayoutId, int toolbarLayoutId) {
        // A toolbar layout ID of 0 means the page layout keeps its default toolbar.
        setContentView(layoutResID, contentLayoutId);

        if (toolbarLayoutId != 0) {
            mPageLayout.setToolbarView(toolbarLayoutId);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void setReloading(boolean reloading) {
        // get the progress bar based on our cozi progress items themselves
        View progressBar = findViewById(R.id.title_bar_progress);
        // INVISIBLE, not GONE, keeps the progress bar's space in the title bar, so the title
        // doesn't shift when loading starts or stops.
        if (progressBar != null) {
            if (reloading) {
                progressBar.setVisibility(View.VISIBLE);
            } else {
                progressBar.setVisibility(View.INVISIBLE);
            }
        } else {
            LogUtils.w(this, LOG_TAG, "WARNING: Your layout should probably have a title_bar_progress area.");
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void loadError(int statusCode) {
        // A 401 status signs the user out instead of showing a dialog. Any other code is stored
        // and reported through the load error dialog.
        if (mIsConnected) {
            mLoadStatus = statusCode;
            if (mLoadStatus != HttpURLConnection.HTTP_UNAUTHORIZED) {
                doDialogShow(DIALOG_LOAD_ERROR_ID);
            } else {
                onSignOutClick(false, true);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateInAreaNotification() {
        // Screens that never called setContentView(int, int) get a lookup of the page layout here.
        // Without a page layout the banner is skipped.
        if (mPageLayout == null) {
            setupTitleBar();
        }

        if (mPageLayout != null) {
            // The previous value is kept so the online and offline hooks fire only when
            // connectivity actually changes.
            boolean wasConnected = mIsConnected;
            mIsConnected = CoziIOUtils.isConnected(this);
            // While a calendar import runs, its message takes precedence. The early return also
            // skips the connectivity change hooks on this pass.
            if (mIsConnected && this instanceof CalendarActivity) {
                ExternalCalendarProvider calProvider = ExternalCalendarProvider.getInstance(this);
                if (calProvider.isImporting()) {
                    mPageLayout.setInAreaNotification(true, R.string.message_calendar_import_in_progress, new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    return;
                }
            }

            // Update messaging is shown only while online, and tapping it opens the dialog that
            // matches the status.
            if (mIsConnected && ClientUpdateUtils.showInAreaMesssaging(mStatus)) {
                mPageLayout.setInAreaNotification(true, ClientUpdateUtils.getInAreaMessaging(mStatus), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showUpdateDialog();
                    }
                });

            } else {
                // The offline banner is visible only while disconnected. Tapping it explains that
                // offline mode has limits.
                mPageLayout.setInAreaNotification(!mIsConnected, getDisconnectedMessageId(), new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertUtils.showNoOfflineDialog(CoziBaseActivity.this);
                    }
                });

                if (wasConnected != mIsConnected) {
                    if (mIsConnected) {
                        userWentOnline();
                    } else {
                        userWentOffline();
                    }
                }
            }
        }
    }

    /**
     * Dialog messaging is shown only when ClientUpdateUtils approves it for this status. Otherwise
     * the in-area banner is the only notice.
     */
    protected void checkClientStatus() {
        mStatus = ClientStatusProvider.getInstance(this).getStatus();
        if (mStatus != null && ClientUpdateUtils.showDialogMessaaging(this, mStatus)) {
            showUpdateDialog();
        }
    }

    /**
     * Opens the update URL, clears the stored status so the prompt doesn't come back, and finishes
     * this activity. Without a URL it does nothing.
     */
    private void launchUpdateUrl() {
        if (mStatus != null && mStatus.getUpdateUrl() != null) {
            Intent launchUpdate = new Intent(Intent.ACTION_VIEW);
            launchUpdate.setData(Uri.parse(mStatus.getUpdateUrl()));
            startActivity(launchUpdate);

            ClientStatusProvider.getInstance(this).clearStatus();

            finish();
        }
    }

    /**
     * "clientDeprecated", "unsupported" and "criticalUpdate" each have their own dialog ID, and
     * any other status string gets the important update dialog.
     */
    private void showUpdateDialog() {
        if (mStatus != null) {
            if ("clientDeprecated".equals(mStatus.getStatus())) {
                doDialogShow(DIALOG_CLIENT_DEPRECATED);
            } else if ("unsupported".equals(mStatus.getStatus())) {
                doDialogShow(DIALOG_CLIENT_UNSUPPORTED);
            } else if ("criticalUpdate".equals(mStatus.getStatus())) {
                doDialogShow(DIALOG_CLIENT_CRITICAL_UPDATE);
            } else {
                doDialogShow(DIALOG_CLIENT_IMPORTANT_UPDATE);
            }
        }
    }

    /**
     * Defaults that ad-enabled screens override. With these values ads start unpaused, the
     * standard banner is used, and no product area is set, which keeps ads off.
     */
    public boolean hasInterstitialAd() {
        return true;
    }

    public boolean getAdsEnabled() {
        return mAdsEnabled;
    }

    public boolean useCoziTodayAd() {
        return false;
    }

    public boolean useMediumRect() {
        return false;
    }

    protected boolean startAdvertisingThreadPaused() {
        return false;
    }

    /**
     * Ads require both the advertising config and a product area from the subclass. On the Today
     * area the banner and the sponsorship bar stay hidden even though the thread still starts.
     */
    public void updateAdVisibility() {
        boolean advertisingThreadPresent;

        boolean coziTodayAtivity = (getActiveArea() == NavigationFragment.NavigationArea.TODAY);

        boolean newStateAdsEnabled =
                ConfigProvider.isAdvertisingEnabled(this) &&
                        getAdvertisingProductArea() != null;

        View sponsorshipBarContainer = findViewById(R.id.sponsorship_bar_container);

        // The assignment stores the new state in mAdsEnabled and in the local variable together,
        // so dataUpdated compares later results against this value.
        advertisingThreadPresent = (mAdsEnabled = newStateAdsEnabled);
        if (mPageLayout != null) {
            mPageLayout.showAdvertising(advertisingThreadPresent && !coziTodayAtivity);
        }

        if (sponsorshipBarContainer != null) {
            // The sponsorship bar is visible only when ads are on, the area isn't Today and
            // showSponsorshipBar returns true.
            sponsorshipBarContainer.setVisibility(!advertisingThreadPresent || coziTodayAtivity || !showSponsorshipBar() ? View.GONE : View.VISIBLE);
        }

        // A new thread is created on each call while ads are enabled, and createAdvertisingThread
        // stops the previous one first.
        if (advertisingThreadPresent) {
            createAdvertisingThread();
        }
    }

    public String getAdvertisingProductArea() {
        return null;
    }

    /**
     * Programmatically closes the keyboard if it is opened.
     */
    protected void closeKeyboard() {
        // There is nothing to close when no page layout exists or when ActivityUtils finds no view
        // holding the keyboard.
        View activeView = getKeyboardView();
        if (activeView != null) closeKeyboard(activeView);
    }

    protected void closeKeyboard(View sourceView) {
        LogUtils.d(LOG_TAG, "Closed soft keyboard");
        // The keyboard is hidden through the window token of the given view, so the view must be
        // attached to a window.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(sourceView.getWindowToken(), 0);
    }

    protected View getKeyboardView() {
        if (mPageLayout != null) {

            // Get the activities content view
            View contentView = (View) mPageLayout.getParent();

            // Return the soft keyboard view
            return ActivityUtils.getSoftkeyboardView(this, contentView);
        }
        return null;
    }

    protected void openKeyboard(View sourceView) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(sourceView, InputMethodManager.SHOW_IMPLICIT);
    }

    protected void onSubtitleClick(View v) {
    }

    /**
     * A tap while the keyboard is open only closes the keyboard. The subtitle action runs on a
     * later tap, once no keyboard view is found.
     */
    public void baseSubtitleClick(View v) {
        // clicks outside inner linked text or when keyboards are up
        View keyboardView = getKeyboardView();
        if (keyboardView == null) {
            onSubtitleClick(v);
        } else {
            closeKeyboard(keyboardView);
        }
    }

    /**
     * The flag is set before clearing the session and is never cleared in this class, so repeated
     * 401 errors or taps start only one sign-out per activity.
     */
    public void onSignOutClick(boolean showconfirmation, boolean showmsg) {
        LogUtils.d("LogOut", "onSignOutClick: mIsSigningOut value: " + mIsSigningOut);

        if (!mIsSigningOut) {
            mIsSigningOut = true;
            SessionUtils.Companion.clearSession(this, showmsg, showconfirmation);
        }
    }

    public void onDoNotSellClick(View view) {
        Intent intent = new Intent(getApplicationContext(), DialogCCPAActivity.class);
        startActivity(intent);
    }


    /**
     * Counts taps on the ad's close button in preferences. When the configured X is 0, every tap
     * opens the ad-free upsell. Otherwise every Xth tap does, and other taps just hide ads. For
     * example, with X = 3, taps 3, 6 and 9 open the upsell.
     */
    public void onAdFreeCloseClick(View view) {
        PreferencesUtils.putInt(this, CoziPreferenceKey.COZI_FREE_AD_X_CLICKS_PER_UPSELL,
                PreferencesUtils.getInt(this, CoziPreferenceKey.COZI_FREE_AD_X_CLICKS_PER_UPSELL, 0) + 1);
        int interstitialCount = PreferencesUtils.getInt(this, CoziPreferenceKey.COZI_FREE_AD_X_CLICKS_PER_UPSELL, 0);
        int xValue = ClientConfigurationProvider.getInstance(this).getAdXClicksPerUpsellDefault();

        if (xValue == 0) {
            // if the x value is 0, take people to the upsell screen every time they x a closeable ad
            performAdFreeUpsellClick();
            return;
        }

        if (interstitialCount % xValue == 0) {
            performAdFreeUpsellClick();
            return;
        }
        // Hidden ads stay off until updateAdVisibility runs again, for example after dataUpdated
        // sees that the stored state differs from the config.
        mAdsEnabled = false;
        mPageLayout.showAdvertising(false);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Requests a 32-bit RGBA window surface once the window is attached.
        getWindow().setFormat(PixelFormat.RGBA_8888);
    }

    /**
     * The toolbar adapts to the keyboard, and ad rotation is paused while the keyboard is open.
     */
    public void keyboardStateChanged(boolean isOpen) {
        mPageLayout.updateToolbar(isOpen);
        setAdvertisingThreadPaused(isOpen);
    }

    public void setupCobrand() {

        // root layout
        if (mPageLayout != null) {
            mPageLayout.setupCobrand();
        }

        ClientConfigurationProvider cp = ClientConfigurationProvider.getInstance(this);

        // The assignment stores the gray-accent choice in mUseGrayNav and also decides whether the
        // subclass's listed buttons are grayed.
        if (mUseGrayNav = cp.useGrayAccentColor()) {
            // folks asking for a gray nav scheme, check if they defines the buttons they want altered
            int[] allButtons = getButtonsToCobrand();
            if (allButtons != null) {
                for (int buttonId : allButtons) {
                    ActivityUtils.makeButtonGray(findViewById(buttonId));
                }
            }
        }

        // side nav
        if (mNavigationFragment != null) {
            mNavigationFragment.applySkin();
        }

        // action bar color
        mActionBarManager.setActionBarColor(cp.getTitleBarColor());

        // Adjust status bar color
        Window window = getWindow();
        // Translucent status is cleared and system bar background drawing is enabled, which
        // setStatusBarColor requires before the title bar color takes effect.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(cp.getTitleBarColor());
    }

    // activity method that returns all of the id resources of various styled buttons
    protected int[] getButtonsToCobrand() {
        return null;
    }

    /**
     * The shade consumes every touch, so while it is visible the views beneath it receive no taps.
     */
    protected void setupWindowShade() {
        mWindowShade = findViewById(R.id.hide_list);
        if (mWindowShade != null) {
            mWindowShade.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    return true;
                }
            });
        }
    }

    public void setWindowShade(boolean enabled) {
        // Nothing happens unless the shade exists and the requested state differs from the current
        // one.
        if (mWindowShade != null && mWindowShadeEnabled != enabled) {
            mWindowShadeEnabled = enabled;
            mWindowShade.setVisibility(enabled ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Checks if the activity is connected, if it is not we don't allow offline edits
     *
     * @return true if connected
     */
    public boolean checkIsConnectedAndShowDialogIfNot() {
        // Check if we are connected to the network. If we are not, we don't allow local edits
        if (CoziIOUtils.isConnected(this)) {
            // Callers get true when connected. When offline they get false and the user sees the
            // no-offline-edit dialog.
            return true;
        } else {
            AlertUtils.showNoOfflineEditDialog(this);
        }
        return false;
    }

    /**
     * The click is performed on the main thread, and the caller waits up to waitSeconds for it.
     * Called on the main thread itself, the posted click can't run until this method returns, so
     * the wait lasts the full timeout.
     */
    public void clickView(final int id, int waitSeconds) {
        final View viewToClick = findViewById(id);
        // wait up to waitSeconds for the click posted to the main thread to run
        final CountDownLatch latch = new CountDownLatch(1);
        new Handler(this.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                viewToClick.performClick();
                latch.countDown();
            }
        });
        try {
            latch.await(waitSeconds, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // ignored
        }
    }

    /**
     * Same pattern as clickView: the focus request is posted to the main thread and the caller
     * waits up to waitSeconds for it to run.
     */
    public void requestFocus(final int id, int waitSeconds) {
        final View viewToFocus = findViewById(id);
        // wait up to waitSeconds for the focus request posted to the main thread to run
        final CountDownLatch latch = new CountDownLatch(1);
        new Handler(this.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                viewToFocus.requestFocus();
                latch.countDown();
            }
        });
        try {
            latch.await(waitSeconds, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // ignored
        }
    }

    /**
     * Only the NAVIGATION bar type shows and styles the bottom bar, which setupBottomNavigatorView
     * then needs in onResume.
     */
    protected void setupActionBar(ActionBarManager.ActionBarType abType) {
        mNavigationFragment = mActionBarManager.setupActionBar(abType);
        if (ActionBarManager.ActionBarType.NAVIGATION == abType) {
            mBottomBar = findViewById(R.id.bottom_nav_view);
            mBottomBar.setVisibility(View.VISIBLE);

            // Selected icons take the cobrand title bar color and others dark gray, while labels
            // stay dark gray in both states.
            mBottomBar.setItemIconTintList(ColorUtils.Companion.makeSelector(
                    ClientConfigurationProvider.getInstance(this).getTitleBarColor(),
                    getResources().getColor(R.color.dark_gray, getTheme())));
            mBottomBar.setItemTextColor(ColorUtils.Companion.makeSelector(
                    getResources().getColor(R.color.dark_gray, getTheme()),
                    getResources().getColor(R.color.dark_gray, getTheme())));
            mBottomBar.setItemIconSize(getResources().getDimensionPixelSize(R.dimen.bottom_navigation_icon_size));

            View homt = mBottomBar.findViewById(R.id.home);
            View calendar = mBottomBar.findViewById(R.id.calendar);
            View lists = mBottomBar.findViewById(R.id.lists);
            View recipes = mBottomBar.findViewById(R.id.meals);

            if (homt != null){
                // Each item's accessibility description is the "selected" prefix string followed
                // by the item's name.
                homt.setContentDescription(getString(R.string.cdesc_navbar_selected) + getString(R.string.home));
            }

            if (calendar != null){
                calendar.setContentDescription(getString(R.string.cdesc_navbar_selected) + getString(R.string.calendar_cap));
            }

            if (lists != null){
                lists.setContentDescription(getString(R.string.cdesc_navbar_selected) + getString(R.string.lists));
            }

            if (recipes != null){
                recipes.setContentDescription(getString(R.string.cdesc_navbar_selected) + getString(R.string.recipes));
            }
        }
    }

    protected void setupMainMenu() {

    }

    protected void setActionBarTitle(String title, boolean colorBackground) {
        mActionBarManager.setActionBarTitle(title, colorBackground);
    }

    public String getActionBarTitle() {
        return mActionBarManager.getActionBarTitle();
    }

    public void closeDrawers() {
        mActionBarManager.closeDrawers();
    }

    public boolean isDrawerOpen() {
        return mActionBarManager.isDrawerOpen();
    }

    protected void setActionBarColor(int colorId) {
        mActionBarManager.setActionBarColor(colorId);
    }

    /**
     * Uses the cobrand background color by default, and screens may override this to pick another
     * color.
     */
    public int getActivityBackgroundColor(ClientConfigurationProvider cp) {
        return cp.getBackgroundColor();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void subscriptionChanged() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void dataUpdated(CoziDataType dataType, Intent intent) {
        // Recomputes whether ads should be on after any data broadcast, and rebuilds the ad views
        // only when that differs from the stored state.
        boolean newStateAdsEnabled =
                ConfigProvider.isAdvertisingEnabled(this) &&
                        getAdvertisingProductArea() != null;

        if (mAdsEnabled != newStateAdsEnabled) {
            LogUtils.d(LOG_TAG, "upgradeSub updating ad visibility since " + mAdsEnabled + " is out-of-date");
            updateAdVisibility();
        }
    }

    public AdvertisingThread getAdvertisingThread() {
        return mAdvertisingThread;
    }

    protected void scrollToTop(){
    }


    protected void hideActionBar() {
        mActionBarManager.hideActionBar();
    }

    protected void showActionBar() {
        mActionBarManager.showActionBar();
    }

    /**
     * False here, so only subclasses that override this take part in the daily Today redirect in
     * onResume.
     */
    protected boolean isEligibleForRedirectToCoziToday() {
        return false;
    }

    public void performCalendarClick() {
        navigationHandler.performCalendarClick(this);
    }

    public void performBirthdaysClick() {
        // Without access to the Birthdays feature, the user is sent to its upsell instead of the
        // birthdays screen.
        if (ClientConfigurationProvider.getInstance(this).canAccessFeature(ClientConfiguration.Feature.Birthdays)) {
            startActivity(TodayActivity.Companion.getBirthdaysIntent(this));
        } else {
            openBirthdaysUpsell();
        }
    }

    /**
     * Opening settings also marks the Today get-started card as dismissed. Only the "Nav" context
     * opens the family settings screen. Any other context opens MoziWebView with that context.
     */
    public void performSettingsClick(String analyticsContext) {
        PreferencesUtils.putBoolean(this, CoziPreferenceKey.COZI_TODAY_DISMISSED_GET_STARTED_IUE, true);
        AppsFlyerUtils.Companion.logEvent(this, "settings_view");
        if ("Nav".equals(analyticsContext)) {
            Intent intent = new Intent(this, FamilySettingActivity.class);
            intent.putExtra("analyticsContext", analyticsContext);
            startActivity(intent);
        } else {
            MoziWebView.showWebView(this, analyticsContext);
        }
    }

    public void onCoziTodayCard(String analyticsContext) {
    }

    public void onShareClick(View view) {
        PreferencesUtils.putBoolean(this, CoziPreferenceKey.DONT_PROMPT_TELL_A_FRIEND, true);
        PreferencesUtils.putBoolean(this, CoziPreferenceKey.TELL_A_FRIEND_REQUESTED, true);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The flag asks for the share target to open as a new document task instead of inside this
        // one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_content));
        startActivity(Intent.createChooser(intent, getString(R.string.share_chooser_text)));
    }

    public void onSignOutClickOld(View view) {
        onSignOutClick(true, true);
    }

    public void onInstreamCalendarAdUpsellClick(View view) {
        performAdFreeUpsellClick();
    }

    public void performAdFreeUpsellClick() {
        UpsellActivity.Companion.launchUpsell(this, ClientConfiguration.Feature.AdFree);
    }

    public void performGoldUpsellClick() {
        UpsellActivity.Companion.launchUpsell(this, ClientConfiguration.Feature.Generic);
    }

    public void openRemindersUpsell(View view) {
        UpsellActivity.Companion.launchUpsell(this, ClientConfiguration.Feature.MultipleReminders);
    }

    public void openNewNotificationsUpsell() {
        UpsellActivity.Companion.launchUpsell(this, ClientConfiguration.Feature.CalendarEventCreationNotification);
    }

    public void openChangeNotificationsUpsell() {
        UpsellActivity.Companion.launchUpsell(this, ClientConfiguration.Feature.CalendarChangeNotifications);
    }

    public void openMonthViewUpsell() {
        UpsellActivity.Companion.launchUpsell(this, ClientConfiguration.Feature.MobileMonthView);
    }

    public void openBirthdaysUpsell() {
        UpsellActivity.Companion.launchUpsell(this, ClientConfiguration.Feature.Birthdays);
    }

    public void openCalendarSearchUpsell() {
        UpsellActivity.Companion.launchUpsell(this, ClientConfiguration.Feature.CalendarSearch);
    }

    public void openThreeDayUpsell() {
        UpsellActivity.Companion.launchUpsell(this, ClientConfiguration.Feature.ThreeDayView);
    }

    public void openFilterAttendeeUpsell() {
        UpsellActivity.Companion.launchUpsell(this, ClientConfiguration.Feature.FilterByAttendee);
    }

    public void openSmartAddUpsell() {
        UpsellActivity.Companion.launchUpsell(this, ClientConfiguration.Feature.SmartAdd);
    }

    public void openShoppingModeUpsell() {
        UpsellActivity.Companion.launchUpsell(this, ClientConfiguration.Feature.ShoppingMode);
    }

    public void onAdClick(View view) {
        performGoldUpsellClick();
    }

    public void performThemesClick() {
        startActivity(ThemePickerActivity.Companion.getThemePickerIntent(this));
    }

    /**
     * The chosen view is saved as the last calendar view before the calendar opens, so the
     * calendar starts in that view.
     */
    public void performWeekViewClick() {
        CalendarActivity.setViewLast(this, SelectedCalViewEnum.AGENDA_VIEW);
        goToCalendar();
    }

    public void goToCalendar() {
        CalendarActivity.trackViewCalendarItemList(this);
        startActivity(CoziApplication.getCalendarItemsIntent(this));
    }

    public void performMonthViewClick() {
        CalendarActivity.setViewLast(this, SelectedCalViewEnum.MONTH_CAL_VIEW);
        goToCalendar();
    }

    /**
     * The item ID and start date are stored under the CalendarItem and Day class names as extras.
     * REORDER_TO_FRONT brings an existing calendar activity forward instead of stacking a new one.
     */
    public void goToCalendarItem(String analyticsContext, String internalId, Date startTime) {
        Intent intent = new Intent(getApplicationContext(), CalendarActivity.class);
        intent.putExtra("ExtraCreationContext", analyticsContext);
        intent.putExtra(CalendarItem.class.getName(), internalId);
        intent.putExtra(Day.class.getName(), startTime);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
    }

    public void performTodayClick() {
        startActivity(CoziApplication.getTodayIntent(this));
    }

    public void performMealsClick() {
        startActivity(CoziApplication.getMealsIntent(this));
    }

    /**
     * Valid positions are 0 to BOTTOM_NAVGATION_ITEMS − 1, that is 0 to 3. A negative or larger
     * position makes setupBottomNavigatorView fall back to TODAY.
     */
    private boolean isAreaBottomSheetElement(int position){
        return position >= 0 && position < BOTTOM_NAVGATION_ITEMS;

    }

    /**
     * String resource for the offline banner. Screens can override it with their own message.
     */
    protected int getDisconnectedMessageId() {
        return R.string.label_offline_mode;
    }

    /**
     * Off by default. A subclass must opt in, and the configuration must be a takeover, before the
     * sponsorship bar shows.
     */
    protected boolean useSponsorshipBar() {
        return false;
    }
}
