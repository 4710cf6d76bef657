/*
 * Abstract base activity for the app's screens, adding shared behaviour around the Android
 * lifecycle. onCreate builds the ActionBarManager, starts analytics and decides whether banner and
 * interstitial ads apply; onStart applies branding and routes any deep link carried by the
 * launching intent. onResume checks login, pending subscription purchases and client status,
 * registers a broadcast receiver for the subclass's data types and starts the advertising thread;
 * onPause undoes the receiver, thread and gesture registration under the same conditions. Numbered
 * managed dialogs are built once in onCreateDialog, refreshed in onPrepareDialog and shown through
 * doDialogShow, which holds back repeated offline notices. Navigation helpers record analytics,
 * route premium features to upsell pages when access is denied, and start target screens, several
 * of them behind an interstitial ad.
 */
package com.cyrazo.androidfree.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.cyrazo.androidfree.CoziActivity;
import com.cyrazo.androidfree.CoziApplication;
import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.activity.fragment.NavigationFragment;
import com.cyrazo.androidfree.cache.ResourceState;
import com.cyrazo.androidfree.data.ClientConfigurationProvider;
import com.cyrazo.androidfree.data.ClientStatusProvider;
import com.cyrazo.androidfree.data.ConfigProvider;
import com.cyrazo.androidfree.data.ExternalCalendarProvider;
import com.cyrazo.androidfree.data.HouseholdProvider;
import com.cyrazo.androidfree.data.SubscriptionProvider;
import com.cyrazo.androidfree.data.UpdateError;
import com.cyrazo.androidfree.data.rest.RestCaller;
import com.cyrazo.androidfree.model.ClientStatus;
import com.cyrazo.androidfree.model.Household;
import com.cyrazo.androidfree.model.Subscription;
import com.cyrazo.androidfree.model.SubscriptionOffering;
import com.cyrazo.androidfree.newmodel.ClientConfiguration;
import com.cyrazo.androidfree.platformspecific.GestureHandler;
import com.cyrazo.androidfree.platformspecific.IndirectGestureSupport;
import com.cyrazo.androidfree.receiver.CoziActivityInterface;
import com.cyrazo.androidfree.receiver.CoziBroadcastReceiver;
import com.cyrazo.androidfree.util.ActionBarManager;
import com.cyrazo.androidfree.util.ActivityUtils;
import com.cyrazo.androidfree.util.AdvertisingThread;
import com.cyrazo.androidfree.util.AlertUtils;
import com.cyrazo.androidfree.util.AnalyticsUtils;
import com.cyrazo.androidfree.util.ClientUpdateUtils;
import com.cyrazo.androidfree.util.CoziIOUtils;
import com.cyrazo.androidfree.util.DFPAdapter;
import com.cyrazo.androidfree.util.DateUtils;
import com.cyrazo.androidfree.util.LogUtils;
import com.cyrazo.androidfree.util.PreferencesUtils;
import com.cyrazo.androidfree.util.StringUtils;
import com.cyrazo.androidfree.widget.CoziAlertDialog;
import com.cyrazo.androidfree.widget.CoziAlertWithNeutral;
import com.cyrazo.androidfree.widget.EditDialog;
import com.cyrazo.androidfree.widget.ListWindow;
import com.cyrazo.androidfree.widget.PageLayout;
import com.facebook.Settings;

import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * All Cozi activities must extend this class. It provides all the basic "plumbing" to enable an
 * activity to have Cozi Object Cache functionality and other common Cozi style Tas.
 */

public abstract class CoziBaseActivity extends ActionBarActivity implements CoziActivityInterface, GestureHandler {
    private static final String LOG_TAG = "CoziBaseActivity";

    /**
     * Managed dialog ids, passed to doDialogShow and showDialog and matched in onCreateDialog and
     * onPrepareDialog. The values run from 100 to 121 and must stay distinct from one another. Any
     * id below the size of mDialogs is served from that list before these constants are checked.
     */
    static final int DIALOG_LOAD_ERROR_ID = 100;
    protected static final int DIALOG_UPDATE_ERROR_ID = 101;
    protected static final int DIALOG_DUP_EMAIL = 108;
    static final int DIALOG_SUBSCRIPTION_ERROR = 109;
    static final int DIALOG_CLIENT_CRITICAL_UPDATE = 104;
    static final int DIALOG_CLIENT_UNSUPPORTED = 106;
    static final int DIALOG_CLIENT_DEPRECATED = 105;
    static final int DIALOG_CLIENT_IMPORTANT_UPDATE = 103;
    static final int DIALOG_OFFLINE = 107;
    public static final int DIALOG_NO_OFFLINE_EDIT = 102;
    public static final int DIALOG_TAKEOVER_INTRO = 110;
    public static final int DIALOG_REDUCED_REMINDERS = 114;
    public static final int PROMPT_TELL_A_FRIEND = 117;
    public static final int DIALOG_ABORT_IMPORTING_CONTACTS = 118;
    public static final int DIALOG_SUBSCRIPTION_PENDING = 112;
    public static final int DIALOG_TOO_MANY_IMPORTED_CONTACTS = 116;
    public static final int DIALOG_IAB_NOT_SUPPORTED = 121;

    /**
     * Prompt and contacts dialogs share the same id space as the dialogs above, so a new id must
     * not reuse any of these numbers.
     */
    public static final int PROMPT_FOR_RATINGS = 115;
    public static final int DIALOG_CONTACTS_INTRO = 119;
    public static final int DIALOG_CONFIRM_DELETE_CONTACT = 120;

    /**
     * Bundle keys that carry the subscription error text through onSaveInstanceState and onCreate,
     * so a recreated activity can rebuild DIALOG_SUBSCRIPTION_ERROR with its text.
     */
    private static final String KEY_SUB_ERROR_TITLE = "subErrorTitle";
    private static final String KEY_SUB_ERROR_MSG = "subErrorMsg";

    /**
     * Text for DIALOG_SUBSCRIPTION_ERROR. checkSubscription sets both before showing the dialog;
     * onCreateDialog and onPrepareDialog read them. They stay null until a failed pending purchase
     * is found.
     */
    private String mSubscriptionErrorTitle;
    private String mSubscriptionErrorMsg;

    /**
     * Client status snapshot. It is loaded in onCreate and reloaded by checkClientStatus on every
     * resume, and read by the update dialogs, launchUpdateUrl and the in-area banner. It may be
     * null, and every reader checks for that.
     */
    protected ClientStatus mStatus;

    /**
     * Throttle state for the offline update-error dialog: whether it has been shown and when.
     * doDialogShow compares the date's day of month, and userWentOnline and userWentOffline clear
     * the flag.
     */
    private boolean mOfflineDialogShown = false;
    private Date mOfflineDialogLastShown = null;
    /**
     * Set by onSignOutClick so repeated taps start only one sign-out. Nothing in this class sets
     * it back to false.
     */
    protected boolean mIsSigningOut = false;

    /**
     * The outer page container, set by setContentView or setupTitleBar. Stays null until a layout
     * containing R.id.page_layout is installed.
     */
    protected PageLayout mPageLayout = null;
    protected boolean mWindowShadeEnabled = false;
    /**
     * Created once on the first onResume and registered again on each later resume. It is
     * registered and unregistered only when getDataTypes returns non-null.
     */
    private BroadcastReceiver mReceiver = null;

    /**
     * Edit dialogs served by position in onCreateDialog and laid out over the content area in
     * onPrepareDialog on large screens.
     */
    protected List<EditDialog> mDialogs;
    /**
     * Pending update errors. doDialogShow inspects only the first element, and the update-error
     * dialogs are built and refreshed from the whole list.
     */
    protected List<UpdateError> mUpdateErrors;
    /**
     * HTTP-style status of the last reported load error, used to word DIALOG_LOAD_ERROR_ID. Starts
     * at 200 until loadError stores a code.
     */
    private int mLoadStatus = 200;
    private View mWindowShade;
    /**
     * True after recordAdExpansion. It is passed to the next AdvertisingThread and cleared right
     * after that thread is built in onResume.
     */
    private boolean mAdExpanded = false;

    /**
     * Starts true, so loadError can raise dialogs before the first connectivity check.
     * updateInAreaNotification refreshes it from CoziIOUtils.isConnected.
     */
    protected boolean mIsConnected = true;
    /**
     * Banner advertising flag. onCreate sets it and updateAdVisibility keeps it in step on each
     * resume. It needs both the config switch and a non-null getAdvertisingProductArea.
     */
    private boolean mAdsEnabled = false;

    private AdvertisingThread mAdvertisingThread = null;

    /**
     * Interstitial ad adapter. It is non-null only when onCreate found a household with
     * interstitial ads and hasInterstitialAd returned true.
     */
    private DFPAdapter mDFPAdapter = null;
    private ActionBarManager mActionBarManager = null;

    /**
     * Set by setupCobrand from the client configuration's gray accent setting.
     */
    protected boolean mUseGrayNav = false;
    protected NavigationFragment mNavigationFragment = null;

    /**
     * Motion gesture support built by reflection in onResume on devices with matching system
     * features. onPause unregisters it and sets it back to null.
     */
    protected IndirectGestureSupport mAmazonGestureSupport = null;

    /**
     * Sets up the action bar, analytics, ads and any saved subscription error state.
     */
    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        // Applies the strict-mode policy chosen by ActivityUtils before any other setup runs.
        ActivityUtils.setStrictMode( this );

        // Must be created here, before onPostCreate, onConfigurationChanged, the menu callbacks or
        // setupCobrand, because those use it without a null check.
        mActionBarManager = new ActionBarManager( this );

        // Banner ads need both the global config switch and a subclass that names a product area;
        // the base getAdvertisingProductArea returns null, so ads stay off unless a subclass
        // overrides it.
        mAdsEnabled = ConfigProvider.isAdvertisingEnabled( this )
                && getAdvertisingProductArea() != null;

        AnalyticsUtils.startTracker( this );

        // Initial status snapshot, so dialogs built before the first onResume have a value to
        // read.
        final ClientStatusProvider clientStatusProvider = ClientStatusProvider.getInstance( this );
        mStatus = clientStatusProvider.getStatus();

        // After a recreation, restores the subscription error text that onSaveInstanceState
        // stored, so a dialog restored by the framework shows the same title and message.
        if( savedInstanceState != null ) {
            mSubscriptionErrorTitle = savedInstanceState.getString( KEY_SUB_ERROR_TITLE );
            mSubscriptionErrorMsg = savedInstanceState.getString( KEY_SUB_ERROR_MSG );
        }

        Household household = HouseholdProvider.getInstance( this ).getHousehold();

        // Interstitials need a loaded household, a subclass that allows them (hasInterstitialAd)
        // and the household's own interstitial setting. With no household the adapter is never
        // created and navigation starts activities directly.
        final boolean interstitialAdsEnabled = household != null && hasInterstitialAd()
                && household.hasInterstitialAds();

        if( interstitialAdsEnabled ) {
            mDFPAdapter = new DFPAdapter( this );
        }

        // Startup messages are handled after every other field is set, so any dialog they raise
        // can rely on this activity's state.
        AlertUtils.showStartupMessages( this );
    }

    /**
     * Ids of views that setupCobrand turns gray when the gray accent colour is configured.
     * Returning null skips that step.
     */
    protected abstract int[] getButtonsToCobrand();

    /**
     * Navigation area this screen belongs to; the base class reports the calendar, and subclasses
     * for other areas override it.
     */
    public NavigationFragment.NavigationArea getActiveArea() {
        return NavigationFragment.NavigationArea.CALENDAR;
    }

    protected void onPostCreate( Bundle savedInstanceState ) {
        super.onPostCreate( savedInstanceState );
        // Forwards to the ActionBarManager once the activity's views are in place.
        mActionBarManager.onPostCreate();
    }

    public void onConfigurationChanged( Configuration newConfig ) {
        super.onConfigurationChanged( newConfig );
        // Passes configuration changes such as rotation on to the ActionBarManager.
        mActionBarManager.onConfigurationChanged( newConfig );
    }

    public boolean onOptionsItemSelected( MenuItem item ) {
        boolean result;

        // The ActionBarManager gets the first chance at each item. When it consumes one, the soft
        // keyboard is closed so it does not stay over the screen it opens.
        if( mActionBarManager.onOptionsItemSelected( item )) {
            closeKeyboard();
            result = true;
        } else {
            result = super.onOptionsItemSelected( item );
        }

        return result;
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu ) {
        // Tints each icon already in the menu with the configured title bar text colour using
        // SRC_ATOP, which keeps the icon's alpha shape. Only items present when this runs are
        // tinted, so a subclass must inflate its menu before calling super.
        for( int i = 0; i < menu.size(); i++ ) {
            MenuItem item = menu.getItem( i );
            Drawable drawable = item.getIcon();

            if( drawable != null ) {
                drawable.setColorFilter( ClientConfigurationProvider.getInstance( this ).
                        getTitleBarTextColor(), PorterDuff.Mode.SRC_ATOP );
            }
        }

        return super.onCreateOptionsMenu( menu );
    }

    public boolean onPrepareOptionsMenu( Menu menu ) {
        // Closes the soft keyboard whenever the options menu is about to be shown, so the menu is
        // not drawn under the keyboard.
        closeKeyboard();
        return super.onPrepareOptionsMenu( menu );
    }

    @Override
    protected void onSaveInstanceState( Bundle outState ) {
        super.onSaveInstanceState( outState );
        // The title is the marker for a pending subscription error; the message is saved only
        // alongside it, and nothing is written when no error was recorded.
        if( mSubscriptionErrorTitle != null ) {
            outState.putString( KEY_SUB_ERROR_TITLE, mSubscriptionErrorTitle );
            outState.putString( KEY_SUB_ERROR_MSG, mSubscriptionErrorMsg );
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the analytics tracker that onCreate started.
        AnalyticsUtils.stopTracker();
    }

    @Override
    public void onTiltRight() {
        // Tilt gestures from the gesture support drive the navigation drawer: tilting right opens
        // it, and only when it is closed.
        if( !mActionBarManager.isDrawerOpen() ) {
            mActionBarManager.openDrawers();
        }
    }

    @Override
    public void onTiltLeft() {
        // Tilting left closes the drawer, and only when it is open, so repeated tilts do nothing.
        if( mActionBarManager.isDrawerOpen() ) {
            mActionBarManager.closeDrawers();
        }
    }

    /**
     * Called when the activity is becomes visible
     */
    @Override
    protected void onStart() {
        super.onStart();
        // Branding and the main menu are applied on every onStart, so configuration changes made
        // while the screen was hidden take effect when it returns.
        setupCobrand();
        setupMainMenu();

        // Handles a deep link once. A URI containing openapp goes to launchArea; otherwise the
        // coziAddToCoziType and coziDetailsUrl query parameters choose a shopping list, to-do list
        // or calendar add flow. A link missing either parameter, or with any other type, is
        // ignored.
        if( getIntent() != null ) {
            final Uri u = getIntent().getData();
            if( u != null ) {
                if( u.toString().contains( "openapp" ) ) {
                    launchArea( u.toString() );
                } else {
                    final String addToCoziType = u.getQueryParameter( "coziAddToCoziType" );

                    if( addToCoziType != null ) {
                        final String addToCoziUrl = u.getQueryParameter( "coziDetailsUrl" );
                        if( addToCoziUrl != null ) {
                            if( addToCoziType.equals( "v1cozishopping" )) {
                                AdvertisingThread.launchAddToCoziListActivity( this, SelectShoppingList.class, addToCoziUrl );
                            } else if( addToCoziType.equals( "v1cozitodo" )) {
                                AdvertisingThread.launchAddToCoziListActivity( this, SelectToDoList.class, addToCoziUrl );
                            } else if( addToCoziType.equals( "v1cozicalendar" )) {
                                try {
                                    // Only the calendar flow URL-encodes the details URL as UTF-8
                                    // before passing it on. An encoding failure is logged and
                                    // nothing is launched.
                                    final String encodedUrl = URLEncoder.encode( addToCoziUrl, "UTF-8" );
                                    AdvertisingThread.launchAddToCoziCalendarActivity( this, encodedUrl );
                                } catch( final Exception e ) {
                                    LogUtils.log( LOG_TAG, "Problem encoding addtocozi URL", e );
                                }
                            }
                        }
                    }
                }
            }

            // Clears the data so the same link is not handled again when this activity restarts
            // after returning from another screen.
            getIntent().setData( null );
        }

        // Requests a fresh interstitial on each start, so one is ready for the next navigation
        // through startActivityWithInterstitial.
        if( mDFPAdapter != null ) {
            mDFPAdapter.requestNewInterstitialAd();
        }
    }

    /**
     * Maps an openapp URL to a navigation action by substring match and records the chosen area.
     * Example: a URL containing openapp/calendar-month sets Month and calls performMonthViewClick.
     * A URL that matches no branch records None and navigates nowhere.
     */
    public void launchArea( String url ) {
        String area = "None";
        // Home only records the analytics area and starts no navigation.
        if( url.contains( "openapp/home" ) ) {
            area = "Home";
        } else if( url.toString().contains( "openapp/calendar" ) ) {
            // The specific calendar views must be tested inside the general calendar branch,
            // because openapp/calendar-week also contains openapp/calendar; any other calendar URL
            // falls back to the default calendar view.
            if( url.toString().contains( "openapp/calendar-week" ) ) {
                area = "Week";
                performWeekViewClick( "OpenApp URL" );
            } else if( url.toString().contains( "openapp/calendar-month" ) ) {
                area = "Month";
                performMonthViewClick( "OpenApp URL" );
            } else if( url.toString().contains( "openapp/calendar-birthdays" ) ) {
                area = "Birthdays";
                performBirthdaysClick( "OpenApp URL" );
            } else {
                area = "Calendar";
                performCalendarClick( "OpenApp URL" );
            }
        } else if( url.toString().contains( "openapp/todo" ) ) {
            area = "Todo";
            performToDoClick( "OpenApp URL" );
        } else if( url.toString().contains( "openapp/shopping" ) ) {
            area = "Shopping";
            performShoppingClick( "OpenApp URL" );
        } else if( url.toString().contains( "openapp/journal" ) ) {
            area = "Journal";
            performJournalClick( "OpenApp URL" );
        } else if( url.toString().contains( "openapp/contacts" ) ) {
            area = "Contacts";
            performContactsClick( "OpenApp URL" );
        } else if( url.toString().contains( "openapp/gold" ) ) {
            area = "Gold";
            performGoldUpsellClick( "OpenApp URL" );
        } else if( url.toString().contains( "openapp/recipebox" ) ) {
            area = "Recipe Box";
            performMealsClick( "OpenApp URL" );
        } else if( url.toString().contains( "openapp/themes" ) ) {
            area = "Themes";
            performThemesClick( "OpenApp URL" );
        } else if( url.toString().contains( "openapp/today" ) ){
            area = "Today";
            performTodayClick( "OpenApp URL" );
        }

        // Every call reports one URL OpenApp event whose Area property is the label chosen above.
        AnalyticsUtils.trackEvent( this, "URL OpenApp", new String[]{"Area"}, new String[]{area} );
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Called to verify that the user is logged in.
     */
    protected void verifyAuthentication() {
        // Passes the concrete subclass so ActivityUtils knows which activity was in use while
        // checking that the user is logged in.
        ActivityUtils.verifyAuthentication( this, RestCaller.REST_CALLER, getClass() );
    }

    /**
     * Returns true if we've already welcomed the user to Cozi Gold.
     * @return true if we've welcomed the user to Cozi Gold, false otherwise.
     */
    private boolean hasShownGoldWelcome() {
        // Reads the persisted flag, which defaults to false when it was never written.
        return PreferencesUtils.getBoolean( this,
                PreferencesUtils.CoziPreference.COZI_GOLD_SHOWN_GOLD_WELCOME, false );
    }

    /**
     * Update this flag.
     * @param hasShown True if we should now think we've shown the welcome.
     */
    private void setHasShownGoldWelcome( boolean hasShown ) {
        PreferencesUtils.putBoolean( this,
                PreferencesUtils.CoziPreference.COZI_GOLD_SHOWN_GOLD_WELCOME, hasShown );
    }

    /**
     * Decide whether to welcome the user to Cozi Gold, and do so if needed.
     * One caveat is that we don't check to see if the household has recently become Gold.
     * We check simply if we're Gold and, if so, have we welcome the user yet.
     */
    protected void showGoldWelcome() {
        boolean isGold = false;
        Household household = HouseholdProvider.getInstance( this ).getHousehold();
        if( household != null ) {
            isGold = household.isCoziGold();
        }

        // The flag is written before the web view opens, so the welcome page is shown at most once
        // per stored preference, even if the page then fails to load.
        if( isGold && ! hasShownGoldWelcome() ) {
            setHasShownGoldWelcome( true );

            CoziWebView.showWebView( this,
                "http://www.app.example/Mobile-Android-Gold-Welcome.htm",
                getResources().getString( R.string.header_ad_free_welcome ) );
        }
    }

    /**
     * Checks pending purchases against the current subscription; called from onResume().
     */
    private void checkSubscription() {
        final SubscriptionProvider subProv = SubscriptionProvider.getInstance( this );

        // Only one pending purchase kind is checked per resume. A pending Mobile Life Plus
        // purchase is handled first, and the Gold check runs only when none is pending.
        if ( subProv.isMobileLifePlusPurchasePending() ) {
            subProv.refreshSubscription();

            final Subscription sub = subProv.getGoldSubscription();
            // After a refresh, a missing subscription or one with status canceled counts as a
            // failed purchase. A subscription in any other state leaves the pending flag set, so
            // the next onResume checks again.
            if( sub == null ||
                ( sub != null && sub.getStatus() != null && sub.getStatus().equals( "canceled" ) ) ) {
                AnalyticsUtils.trackEvent( this, "Premium Subscribe Failure Notification" );

                // Refreshes the household so other screens see the state that follows the failed
                // purchase.
                HouseholdProvider.getInstance( this ).refresh();

                String[] tm = AlertUtils.getSubscriptionErrorMessaging( this, sub );

                // The text must be stored before doDialogShow, because onCreateDialog and
                // onPrepareDialog read these fields to build the dialog.
                mSubscriptionErrorTitle = tm[0];
                mSubscriptionErrorMsg = tm[1];

                doDialogShow( CoziBaseActivity.DIALOG_SUBSCRIPTION_ERROR );

                // Clearing the flag after the dialog is raised means the failure is reported only
                // once.
                subProv.setIsMobileLifePlusPurchasePending( false );
            }
        } else if( subProv.isGoldPurchasePending() ) {
            subProv.refreshSubscription();

            final Subscription sub = subProv.getGoldSubscription();

            // The Gold pending flag clears when no subscription exists or the status is known and
            // no longer pending confirmation. If the status is null, the flag stays set and is
            // checked again on the next resume.
            if( sub == null ||
                ( sub != null && sub.getStatus() != null && sub.getStatusPendingConfirmation() == false ) ) {
                subProv.setIsGoldPurchasePending( false );
            }
        }
    }

    /**
     * Called when the activity will begin interacting with the user.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Login is checked first on each resume, before any subscription or data work.
        verifyAuthentication();

        checkSubscription();

        if( mReceiver == null ) {
            // The receiver is created lazily once and reused across pause and resume cycles.
            mReceiver = new CoziBroadcastReceiver( this );
        }
        ResourceState.CoziDataType[] dataTypes = getDataTypes();
        // When getDataTypes returns null, no receiver is registered, and onPause then skips
        // unregistering under the same condition. The two checks must stay paired.
        if( dataTypes != null ) {
            IntentFilter intentFilter = new IntentFilter();
            for( int i = 0; i < dataTypes.length; i++ ) {
                intentFilter.addAction( dataTypes[i].getBroadcastAction() );
            }

            // Beyond the subclass's own data types, every registering screen also hears client
            // configuration and subscription changes, service start and stop, load and update
            // errors, and connectivity changes.
            intentFilter.addAction( ResourceState.CoziDataType.CLIENT_CONFIGURATION.getBroadcastAction() );

            intentFilter.addAction( ResourceState.CoziDataType.SUBSCRIPTION.getBroadcastAction() );

            intentFilter.addAction( "com.cyrazo.androidfree.actions.SERVICE_STARTED" );
            intentFilter.addAction( "com.cyrazo.androidfree.actions.SERVICE_STOPPED" );
            intentFilter.addAction( "com.cyrazo.androidfree.actions.LOAD_ERROR" );
            intentFilter.addAction( "com.cyrazo.androidfree.actions.UPDATE_ERROR" );
            intentFilter.addAction( "android.net.conn.CONNECTIVITY_CHANGE" );

            registerReceiver( mReceiver, intentFilter );
        }

        // Status is reloaded before the in-area banner is refreshed, because the banner's update
        // branch reads mStatus. Errors are checked after that.
        checkClientStatus();
        updateInAreaNotification();
        checkForErrors();

        // Recomputes the ad flag, since the advertising config may have changed while the screen
        // was paused.
        updateAdVisibility();

        // The sponsorship bar is shown only when the subclass opts in and the layout contains it.
        // A new advertising thread replaces the one onPause stopped.
        if( mAdsEnabled ) {
            View bar = findViewById( R.id.sponsorship_bar_container );

            if( useSponsorshipBar() && bar != null ) {
                bar.setVisibility( View.VISIBLE );
            }

            createAdvertisingThread();

            // The expansion flag has just been handed to the new thread, so it is reset to record
            // only expansions made after this resume.
            mAdExpanded = false;
        }

        // Reports the app install through the Facebook SDK's asynchronous publish call on every
        // resume.
        Settings.publishInstallAsync( this, "YOUR_FACEBOOK_APP_ID" );

        // Hides the optional cover view that layouts may place over the content.
        final View whiteCover = findViewById( R.id.white_cover );
        if( whiteCover != null ) {
            whiteCover.setVisibility( View.GONE );
        }

        // On devices that report either of these system features, the gesture class is loaded by
        // name and its first public constructor receives this activity twice. Any reflection
        // failure is printed, and gesture support stays null.
        if( getPackageManager().hasSystemFeature( "com.amazon.software.motiongestures" ) ||
                getPackageManager().hasSystemFeature( "com.amazon.titanium" ) ) {
            try {
                mAmazonGestureSupport = ( IndirectGestureSupport )Class.forName( "com.cyrazo.androidfree.platformspecific.amazon.AmazonGestureSupport" ).getConstructors()[0].newInstance( this, this );
            } catch( Exception e ) {
                e.printStackTrace();
            }
        }
    }

    protected void createAdvertisingThread() {
        // Defaults to the page layout's ad view and the standard placeholder. The medium-rectangle
        // variant swaps in the medium_rectangle view and passes 0 for the placeholder. The today
        // placeholder stays 0 unless useCoziTodayAd is true.
        int DFPAdId = mPageLayout.getAdIdDFP();
        int placeholderId = R.id.dfp_placeholder;
        int coziTodayPlaceholderId = 0;

        if( useMediumRect() ) {
            DFPAdId = R.id.medium_rectangle;
            placeholderId = 0;
        }

        if( useCoziTodayAd() ) {
            coziTodayPlaceholderId = R.id.dfp_cozi_today_placeholder;
        }

        // The thread gets the screen size class, the view ids chosen above, the sponsorship and
        // today-card options, whether an ad was already expanded, and the rotation interval.
        // mPageLayout must be set before this is called.
        mAdvertisingThread = new AdvertisingThread( this, mPageLayout.isLargeScreenDevice(),
                    false, DFPAdId, R.id.sponsorship_bar, placeholderId, coziTodayPlaceholderId, useSponsorshipBar(), mAdExpanded, getAdRotationInterval(), useCoziTodayCard() );
    }

    /**
     * Subclasses return true to show a medium-rectangle ad in place of the standard placement.
     */
    public boolean useMediumRect() {
        return false;
    }

    /**
     * Ad rotation period taken from AdvertisingThread's setting; subclasses may override it.
     */
    protected long getAdRotationInterval() {
        return AdvertisingThread.getAdInterval( this );
    }

    /**
     * Marks that an ad was expanded, so the thread built on the next resume starts in that state.
     */
    public void recordAdExpansion() {
        mAdExpanded = true;
    }


    @Override
    public void onPause() {
        // Stops ad rotation before the screen leaves the foreground; a new thread is created in
        // the next onResume.
        if( mAdvertisingThread != null ) {
            mAdvertisingThread.stop();
        }

        // Mirrors the condition used in onResume. Unregistering a receiver that was never
        // registered would throw IllegalArgumentException.
        if( getDataTypes() != null ) {
            unregisterReceiver( mReceiver );
        }

        // Dropping the reference makes onResume build fresh gesture support each time.
        if( mAmazonGestureSupport != null ) {
            mAmazonGestureSupport.unRegister();
            mAmazonGestureSupport = null;
        }

        super.onPause();
    }

    /**
     * Returns true if the page layout is shown on a large screen device.
     */
    public boolean isLargeScreenDevice() {
        // Reports false while no page layout is installed.
        boolean isLargeScreen = false;

        if( mPageLayout != null ) {
            isLargeScreen = mPageLayout.isLargeScreenDevice();
        }

        return isLargeScreen;
    }

    /**
     * Does nothing when no advertising thread exists, for example when ads are disabled.
     */
    public void setAdvertisingThreadPaused( boolean isPaused ) {
        if( mAdvertisingThread != null ) {
            mAdvertisingThread.setPaused( isPaused );
        }
    }

    /**
     * Layout hooks read by onResume and createAdvertisingThread; all three default to false.
     */
    protected boolean useSponsorshipBar() {
        return false;
    }

    public boolean useCoziTodayAd() {
        return false;
    }

    protected boolean useCoziTodayCard() {
        return false;
    }

    /**
     * Override this if you are doing something with the Cozi Today card.
     */
    public void onCoziTodayCard( String triggerScreen ) {

    }


    /**
     * A non-null product area is what turns banner ads on, in onCreate and in updateAdVisibility.
     */
    public String getAdvertisingProductArea() {
        return null;
    }

    /**
     * Ad targeting keywords; the base class supplies none.
     */
    public String[] getAdvertisingKeywords() {
        return null;
    }

    public void showDeviceNotificationsLearnMore() {
        String url = getString( R.string.url_help_device_notifications );
        CoziWebView.showWebView( this, url, getResources().getString( R.string.header_learn_more ) );
    }

    /**
     * Managed dialogs are created once per id and then reused, so any text that can change is set
     * again in onPrepareDialog. Ids below the size of mDialogs return that list entry. Any id not
     * handled by the switch returns null.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected Dialog onCreateDialog( int id ) {
        Dialog dialog = null;
        if( mDialogs != null && id < mDialogs.size() ) {
            dialog = mDialogs.get( id );
        } else {
            CoziAlertDialog alert = null;

            switch( id ) {
                // Usable only from a ContactsList screen: both the OK handler here and
                // onPrepareDialog cast this activity to ContactsList, and any other class throws
                // ClassCastException.
                case DIALOG_TOO_MANY_IMPORTED_CONTACTS:
                    alert = new CoziAlertDialog( this, true );
                    alert.setCancelButtonText( R.string.button_cancel );
                    alert.setOkButtonText( R.string.button_ok );
                    alert.setOkHandler( new CoziAlertDialog.AlertButtonHandler() {
                        @Override
                        public void onButtonClick() {
                            ( ( ContactsList )CoziBaseActivity.this ).performImport();
                        }
                    } );
                    alert.setTitle( R.string.dialog_too_many_imported_contacts_title );
                    dialog = alert;
                    break;
                // The cancel button is relabelled Learn More and opens the email help page. OK
                // dismisses the update errors and clicks the email field, when present, so the
                // user can enter a different address.
                case DIALOG_DUP_EMAIL:
                    alert = new CoziAlertDialog( this, true, true );
                    alert.setCancelHandler( new CoziAlertDialog.AlertButtonHandler() {
                        @Override
                        public void onButtonClick() {
                            CoziWebView.showWebView( CoziBaseActivity.this, getString( R.string.url_help_email_addresses ), getResources().getString( R.string.header_learn_more ) );
                        }
                    } );
                    alert.setOkHandler( new CoziAlertDialog.AlertButtonHandler() {
                        @Override
                        public void onButtonClick() {
                            updateErrorDialogDismissed();
                            TextView emailText = ( TextView )CoziBaseActivity.this.findViewById( R.id.view_email );
                            if( emailText != null ) {
                                emailText.performClick();
                            }
                        }
                    } );
                    alert.setTitle( R.string.message_signup_duplicate_email_title );
                    alert.setMessage( R.string.message_signup_duplicate_email );
                    alert.setOkButtonText( R.string.button_ok );
                    alert.setCancelButtonText( R.string.button_learn_more );
                    dialog = alert;
                    break;
                // Worded from the first data type and the stored load status, so getDataTypes must
                // return a non-empty array on screens that call loadError.
                case DIALOG_LOAD_ERROR_ID:
                    dialog = AlertUtils.getLoadErrorDialog( this, getDataTypes()[0], mLoadStatus );
                    break;
                // Each way this dialog closes goes through the dismiss listener, so the subclass's
                // updateErrorDialogDismissed runs even without a button press.
                case DIALOG_UPDATE_ERROR_ID:
                    alert = AlertUtils.getUpdateErrorDialog( this, mUpdateErrors );
                    alert.setOnDismissListener( new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss( DialogInterface dialog ) {
                            updateErrorDialogDismissed();
                        }
                    } );
                    dialog = alert;
                    break;
                // The title and message may be null if the dialog is restored before
                // checkSubscription ran; onPrepareDialog sets them only when a title exists.
                case DIALOG_SUBSCRIPTION_ERROR:
                    alert = new CoziAlertDialog( this );
                    alert.setTitle( mSubscriptionErrorTitle );
                    alert.setMessage( mSubscriptionErrorMsg );
                    dialog = alert;
                    break;
                // Critical, deprecated and important updates share one dialog builder whose OK
                // opens the update URL. Only the unsupported case differs: its OK kills the app
                // process.
                case DIALOG_CLIENT_CRITICAL_UPDATE:
                    alert = ClientUpdateUtils.getUpdateDialog( this, mStatus );
                    alert.setOkHandler( new CoziAlertDialog.AlertButtonHandler() {
                        @Override
                        public void onButtonClick() {
                            launchUpdateUrl();
                        }
                    } );
                    dialog = alert;
                    break;
                case DIALOG_CLIENT_DEPRECATED:
                    alert = ClientUpdateUtils.getUpdateDialog( this, mStatus );
                    alert.setOkHandler( new CoziAlertDialog.AlertButtonHandler() {
                        @Override
                        public void onButtonClick() {
                            launchUpdateUrl();
                        }
                    } );
                    dialog = alert;
                    break;
                case DIALOG_CLIENT_UNSUPPORTED:
                    alert = ClientUpdateUtils.getUpdateDialog( this, mStatus );
                    alert.setOkHandler( new CoziAlertDialog.AlertButtonHandler() {
                        @Override
                        public void onButtonClick() {
                            android.os.Process.killProcess( android.os.Process.myPid() );
                        }
                    } );
                    dialog = alert;
                    break;
                case DIALOG_CLIENT_IMPORTANT_UPDATE:
                    alert = ClientUpdateUtils.getUpdateDialog( this, mStatus );
                    alert.setOkHandler( new CoziAlertDialog.AlertButtonHandler() {
                        @Override
                        public void onButtonClick() {
                            launchUpdateUrl();
                        }
                    } );
                    dialog = alert;
                    break;
                // Both offline dialogs share a title; the plain offline notice and the
                // no-offline-editing notice differ only in their message.
                case DIALOG_OFFLINE:
                    alert = new CoziAlertDialog( this );
                    alert.setTitle( R.string.label_offline_1 );
                    alert.setMessage( R.string.label_offline_3 );
                    dialog = alert;
                    break;
                case DIALOG_NO_OFFLINE_EDIT:
                    alert = new CoziAlertDialog( this );
                    alert.setTitle( R.string.label_offline_1 );
                    alert.setMessage( R.string.label_offline_2 );
                    dialog = alert;
                    break;
                // Yes logs the choice and finishes the import screen; No only closes the dialog.
                case DIALOG_ABORT_IMPORTING_CONTACTS:
                    alert = new CoziAlertDialog( this, true );
                    alert.setCancelButtonText( R.string.button_no );
                    alert.setOkButtonText( R.string.button_yes );
                    alert.setOkHandler( new CoziAlertDialog.AlertButtonHandler() {
                        @Override
                        public void onButtonClick() {
                            LogUtils.d( CoziBaseActivity.this, LOG_TAG, "Showing dialog DIALOG_ABORT_IMPORTING_CONTACTS, clicked Yes" );
                            CoziBaseActivity.this.finish();
                        }
                    } );
                    alert.setTitle( R.string.dialog_abort_contacts_import_title );
                    dialog = alert;
                    break;
                // Title and body come from the client configuration's intro message at creation
                // time and are not refreshed on later showings.
                case DIALOG_TAKEOVER_INTRO:
                    ClientConfigurationProvider configProvider = ClientConfigurationProvider.getInstance( this );
                    alert = new CoziAlertDialog( this, false, true );
                    alert.setTitle( configProvider.getIntroMessageTitle() );
                    alert.setMessage( configProvider.getIntroMessageBody() );
                    alert.setOkButtonText( R.string.button_ok );
                    dialog = alert;
                    break;
                // Uses the Gold subscription's product name when one exists, and an empty name
                // otherwise.
                case DIALOG_SUBSCRIPTION_PENDING:
                    String productName = "";
                    final Subscription sub = SubscriptionProvider.getInstance( this ).getGoldSubscription();
                    if( sub != null ) {
                        productName = sub.getProduct();
                    }
                    CoziAlertDialog alrt = AlertUtils.getSubscriptionPendingDialog( this, productName );
                    dialog = alrt;
                    break;
                // Only titles, message and button labels are set here; callers attach any
                // handlers.
                case DIALOG_REDUCED_REMINDERS:
                    alert = new CoziAlertDialog( this, true );
                    alert.setTitle( getString( R.string.label_no_longer_subscribed, getString( R.string.label_cozi_gold ) ) );
                    alert.setMessage( getString( R.string.message_no_longer_subscribed, getString( R.string.label_cozi_gold ) )  );
                    alert.setCancelButtonText( R.string.button_cancel );
                    alert.setOkButtonText( R.string.button_continue_editing );
                    dialog = alert;
                    break;
                // Cancel turns rating prompts off permanently. Remind Me Later sets the new-user
                // usage count to 15 and keeps prompts on. Both mark ratings as requested.
                case PROMPT_FOR_RATINGS:
                    CoziAlertWithNeutral alertThreeOptions = new CoziAlertWithNeutral( this, true, true );
                    String appName = ClientConfigurationProvider.getInstance( this ).getAppNameShort();
                    alertThreeOptions.setTitle( getString( R.string.dialog_prompt_for_ratings_title, appName ) );
                    alertThreeOptions.setMessage( getString( R.string.dialog_prompt_for_ratings_body, appName ) );
                    alertThreeOptions.setCancelButtonText( R.string.button_cancel );
                    alertThreeOptions.setCancelHandler( new CoziAlertDialog.AlertButtonHandler() {
                        @Override
                        public void onButtonClick() {
                            PreferencesUtils.putBoolean( CoziBaseActivity.this, PreferencesUtils.CoziPreference.DONT_PROMPT_FOR_RATINGS, true );
                            PreferencesUtils.putBoolean( CoziBaseActivity.this, PreferencesUtils .CoziPreference.RATINGS_REQUESTED, true );
                        }
                    } );
                    alertThreeOptions.setNeutralButtonText( R.string.button_remind_me_later );
                    alertThreeOptions.setNeutralHandler( new CoziAlertDialog.AlertButtonHandler() {
                        @Override
                        public void onButtonClick() {
                            PreferencesUtils.putInt( CoziBaseActivity.this, PreferencesUtils.CoziPreference.NEW_USER_USAGE, 15 );
                            PreferencesUtils.putBoolean( CoziBaseActivity.this, PreferencesUtils.CoziPreference.DONT_PROMPT_FOR_RATINGS, false );
                            PreferencesUtils.putBoolean( CoziBaseActivity.this, PreferencesUtils .CoziPreference.RATINGS_REQUESTED, true );
                        }
                    } );
                    alertThreeOptions.setOkHandler( new CoziAlertDialog.AlertButtonHandler() {
                        @Override
                        public void onButtonClick() {
                            // Open the app's market page; ignore devices without a market app.
                            Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( ConfigProvider.getMarketUrl( CoziBaseActivity.this ) ) );
                            try {
                                // The preferences are written before startActivity, so the prompt
                                // stays off even when no app can open the store URL and the
                                // exception is swallowed.
                                PreferencesUtils.putBoolean( CoziBaseActivity.this, PreferencesUtils.CoziPreference.DONT_PROMPT_FOR_RATINGS, true );
                                PreferencesUtils.putBoolean( CoziBaseActivity.this, PreferencesUtils .CoziPreference.RATINGS_REQUESTED, true );
                                startActivity( intent );
                            } catch( ActivityNotFoundException anf ) {
                            }
                        }
                    } );
                    dialog = alertThreeOptions;
                    break;
                // The buttons mirror the ratings prompt: decline stops prompting, later resets the
                // launch count to 0 and keeps prompting, and OK runs the share flow, which also
                // turns the prompt off.
                case PROMPT_TELL_A_FRIEND:
                    CoziAlertWithNeutral alertTAFThreeOptions = new CoziAlertWithNeutral( this, true, true );
                    final String appNameTAF = ClientConfigurationProvider.getInstance( this ).getAppNameShort();
                    alertTAFThreeOptions.setTitle( getString( R.string.dialog_prompt_tell_a_friend_title, appNameTAF ) );
                    alertTAFThreeOptions.setMessage( getString( R.string.dialog_prompt_tell_a_friend_body, appNameTAF ) );
                    alertTAFThreeOptions.setCancelButtonText( R.string.button_cancel );
                    alertTAFThreeOptions.setCancelHandler( new CoziAlertDialog.AlertButtonHandler() {
                        @Override
                        public void onButtonClick() {
                            AnalyticsUtils.trackEvent( CoziBaseActivity.this, "Tell a Friend Decline");
                            PreferencesUtils.putBoolean( CoziBaseActivity.this, PreferencesUtils.CoziPreference.DONT_PROMPT_TELL_A_FRIEND, true );
                            PreferencesUtils.putBoolean( CoziBaseActivity.this, PreferencesUtils.CoziPreference.TELL_A_FRIEND_REQUESTED, true );
                        }
                    } );
                    alertTAFThreeOptions.setNeutralButtonText( R.string.button_remind_me_later );
                    alertTAFThreeOptions.setNeutralHandler( new CoziAlertDialog.AlertButtonHandler() {
                        @Override
                        public void onButtonClick() {
                            AnalyticsUtils.trackEvent( CoziBaseActivity.this, "Tell a Friend Later");
                            PreferencesUtils.putInt( CoziBaseActivity.this, PreferencesUtils.CoziPreference.LAUNCH_COUNT_TELL_A_FRIEND, 0 );
                            PreferencesUtils.putBoolean( CoziBaseActivity.this, PreferencesUtils.CoziPreference.DONT_PROMPT_TELL_A_FRIEND, false );
                            PreferencesUtils.putBoolean( CoziBaseActivity.this, PreferencesUtils .CoziPreference.TELL_A_FRIEND_REQUESTED, true );
                        }
                    } );
                    alertTAFThreeOptions.setOkButtonText( R.string.button_tell_a_friend );
                    alertTAFThreeOptions.setOkHandler( new CoziAlertDialog.AlertButtonHandler() {
                        @Override
                        public void onButtonClick() {
                            AnalyticsUtils.trackEvent( CoziBaseActivity.this, "Tell a Friend OK");
                            onShareClick( null );
                        }
                    } );
                    dialog = alertTAFThreeOptions;
                    break;
                case DIALOG_CONTACTS_INTRO:
                    alert = new CoziAlertDialog( this, false, true );
                    alert.setTitle( getString( R.string.title_contacts_intro ) );
                    alert.setMessage( getString( R.string.body_contacts_intro ) );
                    alert.setOkButtonText( R.string.button_ok );
                    dialog = alert;
                    break;
                // Usable only from screens that implement DeleteConfirmationListener. After the
                // delete callback, the activity result is set to RESULT_OK so the caller knows a
                // deletion happened.
                case DIALOG_CONFIRM_DELETE_CONTACT:
                    final CoziAlertDialog d = new CoziAlertDialog(this, true);
                    d.setTitle(getString(R.string.message_confirm_delete_contact_header));
                    d.setMessage(getString(R.string.message_confirm_delete_contact));
                    d.setOkButtonText(R.string.button_delete);
                    d.setOkHandler(new CoziAlertDialog.AlertButtonHandler() {
                        @Override
                        public void onButtonClick() {
                            ((ActivityUtils.DeleteConfirmationListener)CoziBaseActivity.this).deleteConfirmed();
                            CoziBaseActivity.this.setResult(Activity.RESULT_OK);
                            d.dismiss();
                        }
                    });
                    dialog = d;
                    break;
                case DIALOG_IAB_NOT_SUPPORTED:
                    alert = new CoziAlertDialog( this, false );
                    alert.setTitle( R.string.error_iab_sub_purchase_title );
                    String message = getString( R.string.error_iab_sub_purchase_message );
                    alert.setMessage( message );
                    alert.setOkButtonText( R.string.button_ok );
                    dialog = alert;
                    break;
            }
        }
        return dialog;
    }

    /**
     * Shows a managed dialog, except that a repeated offline update error on the same day of month
     * is dropped. Example: an error with status 599 shown on the 5th; a second one later on the
     * 5th is cancelled and only runs updateErrorDialogDismissed; the first one on the 6th resets
     * the flag and is shown.
     */
    public void doDialogShow( int id ) {
        boolean cancelDialog = false;
        boolean isOfflineDialog = false;

        if( id == DIALOG_UPDATE_ERROR_ID ) {
            if( mUpdateErrors != null ) {
                // Only the first pending error decides. It is treated as offline when its title
                // matches the saved-offline message, or when it has no title or message but status
                // code 599.
                UpdateError ue = mUpdateErrors.get( 0 );
                if( ue.getDialogMessage() != null && ue.getDialogTitle() != null ) {
                    String title = ue.getDialogTitle();
                    if( title.equals( getString( R.string.message_update_saved ) ) ) {
                        isOfflineDialog = true;
                    }
                } else if( 599 == ue.getStatusCode() ) {
                    isOfflineDialog = true;
                }
            }

            if( isOfflineDialog ) {
                if( mOfflineDialogShown ) {
                    // A repeat on a different day of month, or with no recorded date, clears the
                    // flag, so the dialog is shown and the date is stored again below.
                    if( mOfflineDialogLastShown != null &&
                        DateUtils.getDayOfMonth( mOfflineDialogLastShown ) == DateUtils.getDayOfMonth( new Date() ) ) {
                        cancelDialog = true;
                    } else {
                        mOfflineDialogShown = false;
                    }
                }

                if( !mOfflineDialogShown ) {
                    mOfflineDialogShown = true;
                    mOfflineDialogLastShown = new Date();
                }
            }
        }

        // A suppressed dialog still goes through updateErrorDialogDismissed, so the subclass
        // handles the error as if the user had closed it.
        if( cancelDialog && isOfflineDialog ) {
            updateErrorDialogDismissed();
        } else {
            showDialog( id );
        }
    }

    /**
     * Connectivity changes clear the offline throttle in either direction, so the next offline
     * update error after a change is shown again.
     */
    protected void userWentOnline() {
        mOfflineDialogShown = false;
    }

    protected void userWentOffline() {
        mOfflineDialogShown = false;
    }

    /**
     * Called when an update error dialog closes, or when doDialogShow suppresses one, so the
     * subclass can clear or retry its pending errors.
     */
    protected abstract void updateErrorDialogDismissed();

    @Override
    protected void onPrepareDialog( int id, Dialog dialog ) {

        // Runs on every showing. On large screens, list-backed edit dialogs are fitted to the
        // content area rather than the whole window.
        if( mDialogs != null && mPageLayout.isLargeScreenDevice() && id < mDialogs.size() ) {
            // this method needs to be called each and every time a dialog is displayed.
            // this sets the dialog to take up the content area instead of the whole screen
            // on tablets.

            int width = mPageLayout.getContentView().getWidth();
            int x = mPageLayout.getContentView().getLeft();

            // Skipped until the content view has been laid out with a positive width and left
            // offset.
            if( width > 0 && x > 0 ) {
                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                int margin = getResources().getDimensionPixelSize( R.dimen.spotlight_margin );
                // Example: content width 800 px and margin 16 px give a dialog width of 768. With
                // RIGHT gravity, x counts from the right edge of the window, so the dialog sits 16
                // px in from the right.
                lp.width = width - ( margin + margin );
                lp.gravity = lp.gravity | Gravity.RIGHT;
                lp.x = margin;
                dialog.getWindow().setAttributes( lp );
            }
        }

        // Text that depends on current state is reapplied here, because the dialog object is
        // reused after its first creation.
        switch( id ) {
            case DIALOG_DUP_EMAIL:
                AlertUtils.updateUpdateErrorDialog( (CoziAlertDialog)dialog, this, mUpdateErrors );
                break;
            case DIALOG_LOAD_ERROR_ID:
                AlertUtils.updateLoadErrorDialog( (CoziAlertDialog)dialog, this, getDataTypes()[0], mLoadStatus );
                break;
            case DIALOG_UPDATE_ERROR_ID:
                AlertUtils.updateUpdateErrorDialog( (CoziAlertDialog)dialog, this, mUpdateErrors );
                break;
            case DIALOG_SUBSCRIPTION_ERROR:
                final CoziAlertDialog d = (CoziAlertDialog)dialog;
                if( mSubscriptionErrorTitle != null ) {
                    d.setTitle( mSubscriptionErrorTitle );
                    d.setMessage( mSubscriptionErrorMsg );
                }
                break;
            case DIALOG_TOO_MANY_IMPORTED_CONTACTS:
                final CoziAlertDialog cad = (CoziAlertDialog)dialog;
                cad.setMessage( getString(
                        R.string.dialog_too_many_imported_contacts_body,
                        ( ( ContactsList )CoziBaseActivity.this ).getSelectedContactsCount() ) );

                break;
            case DIALOG_ABORT_IMPORTING_CONTACTS:
                final CoziAlertDialog dialogContactsAborImport = (CoziAlertDialog)dialog;
                dialogContactsAborImport.setMessage( getString( R.string.dialog_abort_contacts_import_body,
                        ( ( ContactsList )CoziBaseActivity.this ).getContactsAlreadyImportedCount(),
                        ( ( ContactsList )CoziBaseActivity.this ).getSelectedContactsCount() ) );
                break;
        }
    }

    protected void setupTitleBar() {
        // Finds the page layout in an already-installed view; used when the activity did not go
        // through the two-argument setContentView.
        mPageLayout = ( PageLayout )findViewById( R.id.page_layout );
    }

    /**
     * Sets the main view content for this activity.
     * @param layoutId The ID of the main layout to inflate.
     * @param contentLayoutId The ID of the layout to inflate and attach to the page layout.
     */
    protected void setContentView( int layoutId, int contentLayoutId ) {
        // The outer layout is inflated with no parent and must contain R.id.page_layout. The
        // content layout goes into it before the whole tree is installed as the activity's view.
        View pageView = getLayoutInflater().inflate( layoutId, null );

        mPageLayout = ( PageLayout )pageView.findViewById( R.id.page_layout );
        mPageLayout.setContentView( contentLayoutId );

        super.setContentView( pageView );
    }

    protected void setContentView( int layoutId, int contentLayoutId, int toolbarLayoutId ) {
        setContentView( layoutId, contentLayoutId );

        // A toolbar layout id of 0 means no toolbar.
        if( toolbarLayoutId != 0 ) {
            mPageLayout.setToolbarView( toolbarLayoutId );
        }
    }

    public void setReloading( boolean reloading ) {
        // Shows or hides the title bar progress indicator; INVISIBLE keeps its space in the
        // layout. A layout without the view only logs a warning.
        View reloadingView = findViewById( R.id.title_bar_progress );
        if( reloadingView != null ) {
            if( reloading ) {
                reloadingView.setVisibility( View.VISIBLE );
            } else {
                reloadingView.setVisibility( View.INVISIBLE );
            }
        } else {
            LogUtils.w( this, LOG_TAG, "WARNING: Your layout should probably have a title_bar_progress area." );
        }
    }

    public void loadError( int statusCode ) {
        // Load errors are ignored while offline, since the offline banner already covers that
        // state. The status is stored first, because the dialog is worded from it.
        if( mIsConnected ) {
            mLoadStatus = statusCode;
            doDialogShow( DIALOG_LOAD_ERROR_ID );
        }
    }

    public void updateInAreaNotification() {
        // Tries to find the page layout if none is set; does nothing when the layout still has
        // none.
        if( mPageLayout == null ) {
            setupTitleBar();
        }

        if( mPageLayout != null ) {
            boolean oldConnected = mIsConnected;
            mIsConnected = CoziIOUtils.isConnected( this );

            // Banner priority: a calendar import in progress on the calendar screen, then client
            // update messaging, then the offline notice. Each of the first two needs a connection.
            if( mIsConnected && (this instanceof ViewCalendarItemList) &&
                ExternalCalendarProvider.getInstance(this).isImporting()) {
                mPageLayout.setInAreaNotification(true, R.string.message_calendar_import_in_progress,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
            } else if( mIsConnected && ClientUpdateUtils.showInAreaMesssaging( mStatus ) ) {
                mPageLayout.setInAreaNotification( true, ClientUpdateUtils.getInAreaMessaging( mStatus ),
                    new View.OnClickListener() {
                        @Override
                        public void onClick( View v ) {
                            showUpdateDialog();
                        }
                    } );
            } else {
                // The banner is visible only while disconnected, and tapping it shows the offline
                // dialog.
                mPageLayout.setInAreaNotification( !mIsConnected, getDisconnectedMessageId(),
                    new View.OnClickListener() {
                        @Override
                        public void onClick( View v ) {
                            CoziBaseActivity.this.doDialogShow( DIALOG_OFFLINE );
                        }
                    } );

                // Online and offline transitions are reported only from this branch, by comparing
                // with the previous value of mIsConnected.
                if( oldConnected != mIsConnected ) {
                    if( mIsConnected ) {
                        userWentOnline();
                    } else {
                        userWentOffline();
                    }
                }
            }
        }
    }

    protected void checkClientStatus() {
        ClientStatusProvider provider = ClientStatusProvider.getInstance( this );
        mStatus = provider.getStatus();

        // Raises the update dialog only when a status exists and ClientUpdateUtils says this
        // status should be shown as a dialog.
        if( mStatus != null && ClientUpdateUtils.showDialogMessaaging( this, mStatus ) ) {
            showUpdateDialog();
        }
    }

    private void launchUpdateUrl() {
        // Opens the update URL, clears the stored status so the update is not prompted again, and
        // finishes this screen. Does nothing without a URL.
        if( mStatus != null && mStatus.getupdateUrl() != null ) {
            Intent i = new Intent( Intent.ACTION_VIEW );
            i.setData( Uri.parse( mStatus.getupdateUrl() ) );
            startActivity( i );
            ClientStatusProvider.getInstance( CoziBaseActivity.this ).clearStatus();

            finish();
        }
    }

    private void showUpdateDialog() {
        if( mStatus != null ) {
            // Maps the status string to a dialog id. Any value other than clientDeprecated,
            // unsupported or criticalUpdate, including null, gets the important-update dialog.
            if( "clientDeprecated".equals( mStatus.getStatus() ) ) {
                doDialogShow( CoziBaseActivity.DIALOG_CLIENT_DEPRECATED );
            } else if( "unsupported".equals( mStatus.getStatus() ) ) {
                doDialogShow( CoziBaseActivity.DIALOG_CLIENT_UNSUPPORTED );
            } else if( "criticalUpdate".equals( mStatus.getStatus() ) ) {
                doDialogShow( CoziBaseActivity.DIALOG_CLIENT_CRITICAL_UPDATE );
            } else {
                doDialogShow( CoziBaseActivity.DIALOG_CLIENT_IMPORTANT_UPDATE );
            }
        }
    }

    public boolean getAdsEnabled() {
        return mAdsEnabled;
    }

    private void updateAdVisibility() {
        final boolean enableAds = ConfigProvider.isAdvertisingEnabled( this ) && getAdvertisingProductArea() != null;

        // The page layout is told only when the flag actually changes, and mPageLayout must be set
        // by then.
        if( enableAds != mAdsEnabled ) {
            mAdsEnabled = enableAds;
            mPageLayout.showAdvertising( mAdsEnabled );
        }
    }

    protected void closeKeyboard() {
        // Closes the keyboard only when a view holding it can be found.
        View keyboard = getKeyboardView();
        if( keyboard != null ) {
            closeKeyboard( keyboard );
        }
    }

    protected void closeKeyboard( View view ) {
        // close the keyboard if it was open.
        LogUtils.d( LOG_TAG, "Closed soft keyboard" );
        // Hides the keyboard using the window token of the given view.
        InputMethodManager imm = ( InputMethodManager )getSystemService( Context.INPUT_METHOD_SERVICE );
        imm.hideSoftInputFromWindow( view.getWindowToken(), 0 );
    }

    protected View getKeyboardView() {
        View view = null;

        if( mPageLayout != null ) {
            // Searches from the page layout's parent for the view holding the soft keyboard;
            // returns null with no page layout.
            view = ActivityUtils.getSoftkeyboardView( this, ( View )mPageLayout.getParent() );
        }

        return view;
    }

    protected void openKeyboard( View focusedView ) {
        InputMethodManager imm = ( InputMethodManager )getSystemService( Context.INPUT_METHOD_SERVICE );

        // SHOW_IMPLICIT requests the keyboard without forcing it; the view should already have
        // focus.
        imm.showSoftInput( focusedView, InputMethodManager.SHOW_IMPLICIT );
    }

    /**
     * String shown in the offline banner; subclasses may override it.
     */
    protected int getDisconnectedMessageId() {
        return R.string.label_offline_mode;
    }

    protected void onSubtitleClick( View v ) {
    }

    public void baseSubtitleClick( View v ) {
        View keyboard = getKeyboardView();
        // The first tap on the subtitle only dismisses an open keyboard; the subtitle action runs
        // on a tap when no keyboard is up.
        if( keyboard == null ) {
            onSubtitleClick( v );
        } else {
            closeKeyboard( keyboard );
        }
    }

    /**
     * Gives the intent to the interstitial adapter when one exists. This method starts the
     * activity itself only when the adapter reports that no ad was shown.
     */
    private void startActivityWithInterstitial( Intent viewIntent ) {
        boolean shown = false;
        if( mDFPAdapter != null ) {
            shown = mDFPAdapter.displayInterstitialAd( viewIntent );
        }

        if( ! shown ) {
            startActivity( viewIntent );
        }
    }

    public void performCalendarClick( String creationContext ) {
        // Restores the user's preferred calendar view before navigating; the week and month
        // variants below force a view instead.
        ViewCalendarItemList.setViewLast( this, ViewCalendarItemList.getViewPreference( this ) );

        goToCalendar( creationContext );
    }

    public void goToCalendar( String creationContext ) {
        // Records which view and days of the week will appear, then goes through the interstitial
        // path.
        ViewCalendarItemList.trackViewCalendarItemList(
                this, ViewCalendarItemList.viewThatWillBeShown( this ), creationContext, ViewCalendarItemList.daysOfWeekThatWillBeShown( this ) );

        startActivityWithInterstitial( ( ( CoziApplication )getApplication() ).getCalendarItemsIntent() );
    }

    public void performContactsClick( String creationContext ) {
        goToContactsViaInterstitial( creationContext );
    }

    public void goToContactsViaInterstitial( String creationContext ) {
        // Without ContactsEdit access, the contacts upsell opens in place of the list.
        if( ClientConfigurationProvider.getInstance( this ).canAccessFeature( ClientConfiguration.Feature.ContactsEdit ) ) {
            goToContacts( creationContext );
        } else {
            openContactsUpsell( this, creationContext );
        }
    }

    public void goToContacts( String creationContext ) {

        AnalyticsUtils.trackEventWithCreationContext( this, "Contacts List View", creationContext, "Contacts" );

        // Contacts, themes and today open directly with startActivity, without an interstitial.
        startActivity( ( ( CoziApplication )getApplication() ).getContactsIntent() );
    }

    public void performBirthdaysClick( String creationContext ) {
        performBirthdaysClick( creationContext, null );
    }

    public void performBirthdaysClick( String creationContext, Intent intent ) {
        // Without Birthdays access, the birthdays upsell opens. With access, an intent supplied by
        // the caller takes precedence over the application's default birthdays intent.
        if( ClientConfigurationProvider.getInstance( this ).canAccessFeature( ClientConfiguration.Feature.Birthdays ) ) {
            AnalyticsUtils.trackEventWithCreationContext(
                    this, "Cal Birthdays View", creationContext, null );
            if( intent != null ) {
                startActivityWithInterstitial( intent );
            } else {
                startActivityWithInterstitial( ( ( CoziApplication )getApplication() ).getBirthdaysIntent() );
            }
        } else {
            openBirthdaysUpsell();
        }
    }

    public void performWeekViewClick( String creationContext ) {
        ViewCalendarItemList.setViewLast( this, ViewCalendarItemList.SelectedCalViewEnum.WEEK_CAL_VIEW );

        goToCalendar( creationContext );
    }

    public void performMonthViewClick( String creationContext ) {
        ViewCalendarItemList.setViewLast( this, ViewCalendarItemList.SelectedCalViewEnum.MONTH_CAL_VIEW );

        goToCalendar( creationContext );
    }

    public void performToDoClick( String creationContext ) {
        // To Do and Shopping both record a list-view event at the full sample rate before
        // navigating through the interstitial path.
        AnalyticsUtils.trackEventWithOrientationAndContext(
                this,
                AnalyticsUtils.getListViewToken( "To Do" ),
                creationContext,
                AnalyticsUtils.SAMPLE_RATE_ALL,
                "To Do" );

        startActivityWithInterstitial( ( ( CoziApplication )getApplication() ).getToDoListsIntent() );
    }

    public void performShoppingClick( String creationContext ) {
        AnalyticsUtils.trackEventWithOrientationAndContext(
                this,
                AnalyticsUtils.getListViewToken( "Shopping" ),
                creationContext,
                AnalyticsUtils.SAMPLE_RATE_ALL,
                "Shopping" );

        startActivityWithInterstitial( ( ( CoziApplication )getApplication() ).getShoppingListsIntent() );
    }

    public void performThemesClick( String creationContext ) {
        AnalyticsUtils.trackEventWithCreationContext( this, "Themes View", creationContext, "Themes" );

        startActivity( ( ( CoziApplication )getApplication() ).getThemePickerIntent() );
    }

    public void performMealsClick( String creationContext ) {
        // Without MobileRecipeBox access, the recipe box dual upsell opens. With access, the
        // analytics event depends on which recipe view will be shown.
        if( ClientConfigurationProvider.getInstance( this ).
                canAccessFeature( ClientConfiguration.Feature.MobileRecipeBox ) ) {
            final String eventToShow = RecipeBoxList.getAnalyticsEventForViewToShow( this );

            AnalyticsUtils.trackEventWithCreationContext( this, eventToShow, creationContext, "Meals" );

            startActivityWithInterstitial( ( ( CoziApplication )getApplication() ).getMealsIntent() );
        } else {
            ActivityUtils.startRecipeBoxDualUpsell( this, creationContext );
        }
    }

    public void performJournalClick( String creationContext ) {
        // Journal navigation goes through the interstitial path.
        AnalyticsUtils.trackEventWithCreationContext( this, "Journal View", creationContext, "Journal" );

        startActivityWithInterstitial( ( ( CoziApplication )getApplication() ).getJournalIntent() );
    }

    /**
     * Today view is tracked at the low sample rate and opens directly without an interstitial.
     */
    public void performTodayClick(final String creationContext) {
        // Today View
        AnalyticsUtils.trackEventWithCreationContext(
            this, "Today View - 2% Sample",
            creationContext, AnalyticsUtils.SAMPLE_RATE_LOW, "Cozi Today");

        startActivity( ( ( CoziApplication ) getApplication() ).getTodayIntent() );
    }

    /**
     * Also used by the tell-a-friend prompt, which passes null; the view is not read.
     */
    public void onShareClick( View v ) {

        AnalyticsUtils.trackEvent( this, "Nav Share Click" );

        // Don't prompt to tell a friend again
        PreferencesUtils.putBoolean( this, PreferencesUtils.CoziPreference.DONT_PROMPT_TELL_A_FRIEND, true );

        // Mark tell a friend as requested
        PreferencesUtils.putBoolean( this, PreferencesUtils.CoziPreference.TELL_A_FRIEND_REQUESTED, true );

        // generate a send intent and send it
        Intent sendIntent = new Intent( Intent.ACTION_SEND );
        sendIntent.setType( "text/plain" );
        // Marks the share target so it is cleared if the task is reset from the launcher.
        sendIntent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET );
        sendIntent.putExtra( Intent.EXTRA_SUBJECT, getString( R.string.share_subject ) );
        sendIntent.putExtra( Intent.EXTRA_TEXT, getString(R.string.share_content) );
        // A chooser is always shown, so the user picks the app that sends the plain-text subject
        // and body.
        startActivity( Intent.createChooser( sendIntent, getString( R.string.share_chooser_text ) ) );
    }

    public void performLiveSimplyClick( String creationContext ) {
        AnalyticsUtils.trackEventWithCreationContext( this, "Live Simply Click", creationContext, null );

        String url = CoziWebView.addQueryStringValues( "http://www.app.example/live-simply", this );
        // Opens in the system browser only when adding query values produced a non-empty URL;
        // otherwise nothing happens.
        if( !StringUtils.isNullOrEmpty( url ) ) {
            // launch the system browser instead of a web view.
            Uri webpage = Uri.parse( url );
            Intent intent = new Intent( Intent.ACTION_VIEW, webpage );
            startActivity( intent );
        }
    }

    public void onSignOutClick( View v ) {
        // Sign-out runs once per activity instance: analytics account data is cleared before the
        // sign-out request is made.
        if( !mIsSigningOut ) {
            mIsSigningOut = true;
            AnalyticsUtils.trackEvent( this, "Sign Out" );
            AnalyticsUtils.clearAccountInformation();

            ActivityUtils.ACCOUNT_FACADE.performSignOut( this, RestCaller.REST_CALLER );
        }
    }

    public void onGoldUpsellClick( View v ) {
        // An ad close tap opens the Gold upsell with the Close Ad context.
        performGoldUpsellClick( "Close Ad" );
    }

    public void performGoldUpsellClick( String creationContext ) {
        AnalyticsUtils.trackEventWithCreationContext( this, "Premium Ad-Free Upsell View", creationContext, null );
        AnalyticsUtils.trackPeopleProperty( this, "Ad-free Upsell View", new Date() );
        AnalyticsUtils.trackPeoplePropertyViewer( this, "Ad-free upsell Viewer" );

        SubscriptionOffering so = SubscriptionProvider.getInstance( this ).getSubscriptionOffering();

        // Nothing opens when no subscription offering is loaded. An offering with no products
        // passes a null activity class to the web view.
        if( so != null ) {

            final String windowTitle = getString( R.string.label_get_cozi_gold );
            final HashMap<String, String> extras = new HashMap<String, String>();
            extras.put( "extraAnalyticsContext", "Close Ad" );

            CoziWebView.showWebView(this, so.getOfferingUrl(), windowTitle, extras,
                    so.getProducts().isEmpty() ? null : UpsellWebView.class, null, null  );
        }
    }

    public void openRemindersUpsell( View view ) {
        AnalyticsUtils.trackPeopleProperty(
                    this, "Reminders Upsell View", new Date() );
        AnalyticsUtils.trackPeoplePropertyViewer( this, "Reminders Premium Viewer" );

        // Each upsell helper call passes a suffix that openUpsellHelper inserts into the offering
        // URL, selecting a feature-specific offer page.
        openUpsellHelper(this,
                "Premium Reminders Upsell view",
                "Multiple Reminders",
                "-Reminders",
                null,
                null,
                null,
                null);
    }

    public void openChangeNotificationsUpsell( View view ) {
        AnalyticsUtils.trackPeopleProperty(
                    this, "Calendar Change Upsell View", new Date() );
        AnalyticsUtils.trackPeoplePropertyViewer( this, "Calendar Change Upsell Viewer" );

        openUpsellHelper(this,
                "Premium Cal Change Notify Upsell",
                "Cal Change Notification",
                "-Notify",
                null,
                null,
                null,
                null);
    }

    /**
     * Static so it can be called from any activity. It passes the contacts upsell request id and
     * the creation context, so onActivityResult can open contacts when the upsell returns.
     */
    public static void openContactsUpsell(
            final Activity activity, final String creationContext ) {

        final String analyticsPremiumEvent = "Premium Contacts Upsell Interstitial";
        final String analyticsPremiumContext = "Contacts";
        AnalyticsUtils.trackPeopleProperty(
                activity, "Contacts Upsell View", new Date() );
        AnalyticsUtils.trackPeoplePropertyViewer(
            activity, "Contacts Upsell Viewer" );

        openUpsellHelper(activity,
                analyticsPremiumEvent,
                analyticsPremiumContext,
                "-Contacts-Interstitial",
                null,
                null,
                CoziActivity.ACTIVITY_COZI_CONTACTS_UPSELL_WEB_VIEW,
                creationContext );
    }

    public void openMonthViewUpsell() {
        AnalyticsUtils.trackPeopleProperty(
            this, "Month View Upsell View", new Date());
        AnalyticsUtils.trackPeoplePropertyViewer(
            this, "Month View Upsell Viewer");
        // The month view upsell uses the dual upsell screen. Its titles, descriptions, feature key
        // and analytics event names travel as intent extras, and start_next_activity is false.
        Intent intent = new Intent( this, DualUpsell.class );
        intent.putExtra("title_string_key", getString(R.string.header_month_view_upsell));
        intent.putExtra("description_string_key", getString(R.string.message_month_view_upsell_description));
        intent.putExtra("alternate_description_string_key", getString(R.string.message_month_view_upsell_description_no_breaks));
        intent.putExtra("subscription_description_string_key", getString(R.string.message_dual_upsell_subscription_description));
        intent.putExtra("subscription_alternate_description_string_key", getString(R.string.message_dual_upsell_subscription_description_no_breaks));
        intent.putExtra("feature_key", ClientConfiguration.Feature.MobileMonthView.getFeatureString() );
        intent.putExtra("start_next_activity", false);
        intent.putExtra("creation_context", "Month View");

        intent.putExtra("analytics_event", "Premium Monthview Upsell View");
        intent.putExtra("analytics_event_close", "Premium Monthview Upsell Close");
        intent.putExtra("analytics_event_web_upsell", "Premium Monthview Web Upsell");
        intent.putExtra("analytics_people_context", "Month View");

        startActivity( intent );
    }

    public void openBirthdaysUpsell() {
        final String analyticsPremiumEvent = "Premium Birthdays Upsell View";
        final String analyticsPremiumContext = "Birthdays";
        AnalyticsUtils.trackPeopleProperty(
                this, "Birthdays Upsell View", new Date() );
        AnalyticsUtils.trackPeoplePropertyViewer( this, "Birthdays Upsell viewer" );

        openUpsellHelper(this,
                analyticsPremiumEvent,
                analyticsPremiumContext,
                "-Birthdays",
                null,
                null,
                null,
                null);
    }

    public void openContactsImportUpsell( String premiumContext ) {
        final String analyticsPremiumEvent = "Premium Contacts Upsell View";
        // The caller's context is used both as the upsell context and, via makeCreationContext, as
        // the Context analytics property.
        final String analyticsPremiumContext = premiumContext;
        openUpsellHelper(this,
                analyticsPremiumEvent,
                analyticsPremiumContext,
                "-Contacts",
                new String[]{"Context"},
                new String[]{AnalyticsUtils.makeCreationContext( analyticsPremiumContext )},
                null,
                null);
    }

    public void openShoppingModeUpsell( String eventContext ) {
        AnalyticsUtils.trackPeopleProperty(
                this, "Shopping Mode Upsell View", new Date() );
        AnalyticsUtils.trackPeoplePropertyViewer(
                this, "Shopping Mode Upsell Viewer");

        openUpsellHelper(this,
                "Premium Shopping Mode Upsell View",
                eventContext,
                "-ShoppingMode",
                new String[]{"Context"},
                new String[]{AnalyticsUtils.makeCreationContext( eventContext )},
                null,
                null);
    }

    /**
     * Records the premium event with optional extra properties. When an offering is loaded, opens
     * its feature-specific page with the context as an extra. A non-null upsellCoziActivity and
     * creationContext are passed on for the result round trip.
     */
    public static void openUpsellHelper(final Activity activity, final String analyticsPremiumEvent,
            final String analyticsPremiumContext, final String upsellFeatureExtension,
            final String[] additionalProperties, final String[] additionalValues,
            final CoziActivity upsellCoziActivity,
            final String creationContext) {
        AnalyticsUtils.trackEvent(activity, analyticsPremiumEvent, additionalProperties, additionalValues);
        SubscriptionOffering so =
                SubscriptionProvider.getInstance(activity).getSubscriptionOffering();

        if (so != null) {
            final String windowTitle = activity.getString(R.string.label_get_cozi_gold);
            final HashMap<String, String> extras = new HashMap<String, String>();
            extras.put("extraAnalyticsContext", analyticsPremiumContext);

            final String subscriptionOfferingUrl = so.getOfferingUrl();
            final StringBuffer featureSpecificSubscriptionOfferingUrl = new StringBuffer(subscriptionOfferingUrl);
            // Example: an offering ending in offer.htm with suffix -Birthdays becomes
            // offer-Birthdays.htm. The offering URL must contain .htm; otherwise lastIndexOf
            // returns -1 and StringBuffer.insert throws StringIndexOutOfBoundsException.
            final int lastIndexOfHtm = featureSpecificSubscriptionOfferingUrl.lastIndexOf(".htm");
            featureSpecificSubscriptionOfferingUrl.insert(lastIndexOfHtm, upsellFeatureExtension);

            CoziWebView.showWebView(activity, featureSpecificSubscriptionOfferingUrl.toString(),
                    windowTitle, extras, so.getProducts().isEmpty() ? null : UpsellWebView.class, upsellCoziActivity, creationContext);
        }
    }

    public void onAdClick( View v ) {
        ClientConfigurationProvider clientConfigurationProvider =
            ClientConfigurationProvider.getInstance( this );
        // The default ad leads to recipes only when the configuration says MobileRecipeBox should
        // be shown; otherwise the tap does nothing.
        if( clientConfigurationProvider.shouldShowFeature( ClientConfiguration.Feature.MobileRecipeBox ) ) {
            performMealsClick( "Default Ad" );
        }
    }

    /**
     * Uses a 32-bit RGBA window format.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        this.getWindow().setFormat( PixelFormat.RGBA_8888 );
    }

    public void keyboardStateChanged( boolean keyboardIsUp ) {
        // Lets the page layout adjust its toolbar for the keyboard; mPageLayout must already be
        // set.
        mPageLayout.updateToolbar( keyboardIsUp );
    }

    protected void setupMainMenu( ) {
        // do nothing
    }

    /**
     * Reapplies branding in a fixed order: page layout cobranding, gray buttons when the gray
     * accent is configured, navigation fragment skin, then the action bar colour.
     */
    public void setupCobrand() {
        if( mPageLayout != null ) {
            mPageLayout.setupCobrand( true );
        }

        ClientConfigurationProvider ccp =
            ClientConfigurationProvider.getInstance( CoziBaseActivity.this );
        mUseGrayNav = ccp.useGrayAccentColor();
        if( mUseGrayNav ) {
            int[] buttonIds = getButtonsToCobrand();
            if( buttonIds != null ) {
                for( int i = 0; i < buttonIds.length; i++ ) {
                    final View button = findViewById( buttonIds[i] );
                    ActivityUtils.makeButtonGray( button );
                }
            }
        }

        if( mNavigationFragment != null ) {
            mNavigationFragment.applySkin();
        }

        // The action bar colour is always set from the configured title bar colour, even without a
        // page layout.
        mActionBarManager.setActionBarColor( ccp.getTitleBarColor() );
    }


    /**
     * The base class ignores subscription changes; subclasses override this to react.
     */
    @Override
    public void subscriptionChanged() {
        // do nothing
    }

    protected void setupWindowShade() {
        mWindowShade = findViewById( R.id.hide_list );
        if( mWindowShade != null ) {
            // Consumes every touch so the content under the shade does not receive it while the
            // shade is visible.
            mWindowShade.setOnTouchListener( new View.OnTouchListener() {
                @Override
                public boolean onTouch( View v, MotionEvent event ) {
                    return true;
                }
            } );
        }
    }

    public void setWindowShade( boolean enable ) {
        if( mWindowShade != null ) {
            // Changes visibility only when the requested state differs. Without a shade view,
            // nothing changes, including the stored flag.
            if( mWindowShadeEnabled != enable ) {
                mWindowShadeEnabled = enable;
                mWindowShade.setVisibility( enable ? View.VISIBLE : View.GONE );
            }
        }
    }

    /**
     * Subclasses return false to keep interstitial ads off their screen.
     */
    protected boolean hasInterstitialAd(){
        return true;
    }

    public boolean checkIsConnectedAndShowDialogIfNot() {
        // Returns the live connection state and shows the no-offline-editing dialog when
        // disconnected, so callers can simply return on false.
        boolean isConnected = false;
        isConnected = CoziIOUtils.isConnected( CoziBaseActivity.this );
        if( ! isConnected ) {
            doDialogShow( CoziBaseActivity.DIALOG_NO_OFFLINE_EDIT );
        }
        return isConnected;
    }

    /**
     * Performs a click on the main thread and blocks the caller until it runs or the timeout
     * passes. The id must exist in the layout. When called on the main thread, the posted click
     * cannot run before this returns, so the wait always lasts the full timeout.
     */
    public void clickView( final int id, final int seconds ) {
        final View view = findViewById( id );

        final CountDownLatch latch = new CountDownLatch(1);

        new Handler( getMainLooper() ).post (
                new Runnable() {
                    @Override
                    public void run() {
                        view.performClick();
                        latch.countDown();
                    }
                });
        try {
            // An interrupt or a timeout ends the wait silently; the caller cannot tell whether the
            // click happened.
            latch.await( seconds, TimeUnit.SECONDS );
        } catch( InterruptedException e ) {

        }
    }

    /**
     * Same main-thread handoff and timeout rules as clickView, for requesting focus.
     */
    public void requestFocus(final int id, final int seconds){
        final View view = findViewById( id );

        final CountDownLatch latch = new CountDownLatch(1);

        new Handler( getMainLooper() ).post (
                new Runnable() {
                    @Override
                    public void run() {
                        view.requestFocus();
                        latch.countDown();
                    }
                });
        try {
            latch.await( seconds, TimeUnit.SECONDS );
        } catch( InterruptedException e ) {

        }
    }

    @SuppressWarnings("deprecation")
    public void unlockScreen() {
        try {
            KeyguardManager km = (KeyguardManager)getSystemService( Context.KEYGUARD_SERVICE );
            // Disables the keyguard through the deprecated KeyguardLock API, then sleeps one
            // second on the calling thread. A SecurityException from missing permission is
            // swallowed and nothing changes.
            final KeyguardManager.KeyguardLock kl = km.newKeyguardLock( getClass().getName() );
            kl.disableKeyguard();
            try {
                Thread.sleep( 1000 );
            } catch( InterruptedException e ) {
            }
        } catch( SecurityException e ) {
        }
    }

    /**
     * Builds a popup list with one row per string resource id. Each row gets the configured
     * highlight, the default typeface and a handler from the generator that serves as both click
     * and key listener.
     */
    protected void createPopupMenu( final View itemView, final int[] menuItems,
            final PopupMenuClickHandlerGenerator popupMenuClickHandlerGenerator ) {
        final ListWindow viewSelector = new ListWindow( this, itemView, false, true, true );
        final ClientConfigurationProvider ccp = ClientConfigurationProvider.getInstance( this );
        final ViewGroup vg = viewSelector.getListItemRoot();
        final LayoutInflater inflater = getLayoutInflater();
        final Typeface tf = Typeface.DEFAULT;
        boolean isFirst = true;

        if( menuItems != null ) {
            for( int i = 0; i < menuItems.length; i++ ) {
                final ViewGroup view = ( ViewGroup )inflater.inflate( R.layout.list_window_gold_item, vg, false );
                final TextView text = ( TextView )view.findViewById( R.id.list_item_label );

                ActivityUtils.setBackgroundHighlight( ccp, view );
                text.setText( getString( menuItems[i] ) );
                text.setTypeface( tf );

                final PopupMenuClickHandler popupMenuClickHandler
                        = popupMenuClickHandlerGenerator.createPopupMenuClickHandler( i, viewSelector, isFirst );

                view.setOnClickListener( popupMenuClickHandler );
                view.setOnKeyListener( popupMenuClickHandler );

                viewSelector.addItem( view );
                isFirst = false;
            }
        }
        // The window is shown even when menuItems is null, in which case it has no rows.
        viewSelector.show();
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );
        // When the contacts upsell returns, contacts open regardless of result code, using the
        // creation context from the result data or null.
        if( CoziActivity.ACTIVITY_COZI_CONTACTS_UPSELL_WEB_VIEW.getId() == requestCode ) {
            String creationContext = null;
            if( data != null ) {
                creationContext = data.getStringExtra( "creation_context" );
            }
            goToContacts( creationContext );
        }
    }

    protected void setupActionBar( int titleBarIconId, ActionBarManager.ActionBarType type ) {
        // Keeps the navigation fragment returned by the ActionBarManager, so setupCobrand can skin
        // it later.
        mNavigationFragment = mActionBarManager.setupActionBar( titleBarIconId, type );
    }

    protected void setActionBarTitle( String title, boolean forceWhiteText ) {
        mActionBarManager.setActionBarTitle( title, forceWhiteText );
    }

    public void closeDrawers() {
        mActionBarManager.closeDrawers();
    }

    public boolean isDrawerOpen() {
        return mActionBarManager.isDrawerOpen();
    }

    protected void setActionBarColor( int titleBarColor ) {
        mActionBarManager.setActionBarColor( titleBarColor );
    }

    public void setActionBarIcon( int resId ) {
        mActionBarManager.setActionBarIcon( resId );
    }

    /**
     * Background colour for the activity; the base class uses the configured colour, and
     * subclasses may override it.
     */
    public int getActivityBackgroundColor( final ClientConfigurationProvider clientConfigProvider ) {
        return clientConfigProvider.getBackgroundColor();
    }

    /**
     * Creates the combined click and key handler for one popup row; see createPopupMenu for the
     * arguments.
     */
    public static interface PopupMenuClickHandlerGenerator {
        public PopupMenuClickHandler createPopupMenuClickHandler( final int position,
                final ListWindow dropDown, final boolean isFirst );
    }

    /**
     * A non-static inner class, so each instance is bound to an enclosing activity and must be
     * created through one.
     */
    public abstract class PopupMenuClickHandler implements View.OnClickListener, View.OnKeyListener {
    }

    @Override
    public void dataUpdated( ResourceState.CoziDataType dataType ) {
        dataUpdated();
    }

    public boolean isUSEnglish() {
        // True only for an exact match with Locale.US; a default such as plain English, or US
        // English with a variant, returns false.
        return Locale.getDefault().equals( Locale.US );
    }
}
