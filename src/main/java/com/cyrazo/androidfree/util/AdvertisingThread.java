/*
 * Places ads in the slots of one activity and rotates them. The constructor builds an AdDetails
 * for each slot it is given, then posts a Runnable to a Handler. Each run requests the tile
 * placeholder first and, once that loads or fails, the main, sponsorship and today-card slots,
 * then reposts itself after the rotation interval until stop() is called. An AsyncTask fetches the
 * advertising id into the static sAdInfo in parallel. Ads report back through onAppEvent, which
 * records a view id for later requests, shows a button that opens a list or calendar screen, or
 * passes a today-card value to the activity.
 */
package com.cyrazo.androidfree.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.activity.CoziBaseActivity;
import com.cyrazo.androidfree.activity.SelectShoppingList;
import com.cyrazo.androidfree.activity.SelectToDoList;
import com.cyrazo.androidfree.activity.ViewCalendarItemList;
import com.cyrazo.androidfree.data.HouseholdProvider;
import com.cyrazo.androidfree.data.rest.GetAddToCoziDetails;
import com.cyrazo.androidfree.data.rest.RestCaller;
import com.cyrazo.androidfree.model.Household;
import com.cyrazo.androidfree.newmodel.CalendarItem;
import com.cyrazo.androidfree.newmodel.Model;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.AppEventListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;

/**
 * Every ad view created in AdDetails registers this instance as its app event listener, so
 * onAppEvent receives events from all slots of the activity.
 */
public class AdvertisingThread implements AppEventListener
{    
    protected static final String   UPSELL_PREFIX = "v1coziupsell"; //$NON-NLS-1$    
    public static final String ADD_TO_COZI_EVENT_NAME = "addToCozi"; //$NON-NLS-1$
    public static final String COZI_TODAY_EVENT_NAME = "coziToday"; //$NON-NLS-1$
    
    /**
     * Each slot kind pairs the ad size it requests with the tile id sent under TAG_TILE. BANNER,
     * LEADERBOARD and MEDIUM_RECTANGLE share tile "2". INTERSTITIAL has neither a size nor a tile
     * id, so getRequestTags leaves its tile tag out.
     */
    public enum AdType
    {
        TILE_PLACEHOLDER(new AdSize(1, 2), String.valueOf(1)),
        BANNER(AdSize.SMART_BANNER, String.valueOf(2)),
        LEADERBOARD(AdSize.LEADERBOARD, String.valueOf(2)),
        SPONSORSHIP_BAR(new AdSize(320, 20), String.valueOf(3)),
        COZI_TODAY_CARD(new AdSize(40, 20), String.valueOf(4)),
        MEDIUM_RECTANGLE(AdSize.MEDIUM_RECTANGLE, String.valueOf(2)),
        INTERSTITIAL(null, null);
        
        private AdSize mAdSize = null;
        private String mTileId = null;
        
        AdType(AdSize adSize, String tileId)
        {
            mAdSize = adSize;
            mTileId = tileId;
        }
        
        public AdSize getAdSize()
        {
            return mAdSize;
        }
        
        public String getTileId()
        {
            return mTileId;
        }
    }
    
    // Cozi Ad IDs
    public static HashMap<String, String> sAdIds;
    /**
     * Unit ids are looked up by activity.getAdvertisingProductArea(): this map serves large-screen
     * devices and sAdIds serves the rest. A product area with no entry makes HashMap.get return
     * null as the unit id.
     */
    public static HashMap<String, String> sAdTabletIds;
    static
    {
        sAdIds = new HashMap<String, String>();
        sAdIds.put("interstitial", "/NETWORK_CODE/cozi_app/android/interstitial"); //$NON-NLS-1$ //$NON-NLS-2$
        sAdIds.put("calendar", "/NETWORK_CODE/cozi_app/android/calendar"); //$NON-NLS-1$ //$NON-NLS-2$
        sAdIds.put("shopping", "/NETWORK_CODE/cozi_app/android/shopping"); //$NON-NLS-1$ //$NON-NLS-2$
        sAdIds.put("todo", "/NETWORK_CODE/cozi_app/android/todo"); //$NON-NLS-1$ //$NON-NLS-2$
        sAdIds.put("journal", "/NETWORK_CODE/cozi_app/android/journal"); //$NON-NLS-1$ //$NON-NLS-2$
        sAdIds.put("today", "/NETWORK_CODE/cozi_app/android/today"); //$NON-NLS-1$ //$NON-NLS-2$
        sAdIds.put("default", "/NETWORK_CODE/cozi_app/android"); //$NON-NLS-1$ //$NON-NLS-2$
        sAdIds.put("new_appointment", "/NETWORK_CODE/cozi_app/android/calendar/new_appointment"); //$NON-NLS-1$ //$NON-NLS-2$
        sAdIds.put("edit_appointment", "/NETWORK_CODE/cozi_app/android/calendar/edit_appointment"); //$NON-NLS-1$ //$NON-NLS-2$
        sAdIds.put("view_appointment", "/NETWORK_CODE/cozi_app/android/calendar/view_appointment"); //$NON-NLS-1$ //$NON-NLS-2$
        
        // Uses the same keys as sAdIds; only the platform segment of each path differs.
        sAdTabletIds = new HashMap<String, String>();
        sAdTabletIds.put("interstitial", "/NETWORK_CODE/cozi_app/tablet_android/interstitial"); //$NON-NLS-1$ //$NON-NLS-2$
        sAdTabletIds.put("calendar", "/NETWORK_CODE/cozi_app/tablet_android/calendar"); //$NON-NLS-1$ //$NON-NLS-2$
        sAdTabletIds.put("shopping", "/NETWORK_CODE/cozi_app/tablet_android/shopping"); //$NON-NLS-1$ //$NON-NLS-2$
        sAdTabletIds.put("todo", "/NETWORK_CODE/cozi_app/tablet_android/todo"); //$NON-NLS-1$ //$NON-NLS-2$
        sAdTabletIds.put("journal", "/NETWORK_CODE/cozi_app/tablet_android/journal"); //$NON-NLS-1$ //$NON-NLS-2$
        sAdTabletIds.put("today", "/NETWORK_CODE/cozi_app/tablet_android/today"); //$NON-NLS-1$ //$NON-NLS-2$
        sAdTabletIds.put("default", "/NETWORK_CODE/cozi_app/tablet_android"); //$NON-NLS-1$ //$NON-NLS-2$
        sAdTabletIds.put("new_appointment", "/NETWORK_CODE/cozi_app/tablet_android/calendar/new_appointment"); //$NON-NLS-1$ //$NON-NLS-2$
        sAdTabletIds.put("edit_appointment", "/NETWORK_CODE/cozi_app/tablet_android/calendar/edit_appointment"); //$NON-NLS-1$ //$NON-NLS-2$
        sAdTabletIds.put("view_appointment", "/NETWORK_CODE/cozi_app/tablet_android/calendar/view_appointment"); //$NON-NLS-1$ //$NON-NLS-2$ 
    }
    
    /**
     * requestAd calls this once per request, after a load or a failure alike, so a caller can
     * chain the next request whatever the outcome.
     */
    public interface OnAdCallComplete
    {
        void onAdCallComplete();
    }
    
    /**
     * getAdvertisingIdInfo blocks and must not run on the main thread, so the lookup happens in
     * doInBackground. The result is handed to onPostExecute, which runs on the UI thread.
     */
    private class AdvertisingIdTask extends AsyncTask<String, Integer, AdvertisingIdClient.Info>
    {
        Context mContext = null;
        
        private AdvertisingIdTask(Context context)
        {
            mContext = context;
        }

        @Override
        protected AdvertisingIdClient.Info doInBackground(String... params)
        {
            // Any of the caught exceptions leaves this null. Only the IllegalStateException and
            // repairable cases are logged; the other two are dropped silently.
            AdvertisingIdClient.Info adInfo = null;
            try
            {
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mContext);
            }
            catch (IOException e)
            {
                // ignored; the advertising id stays unset
            }
            catch (GooglePlayServicesNotAvailableException e)
            {
                // ignored; the advertising id stays unset
            }
            catch (IllegalStateException ise)
            {
                LogUtils.log(LOG_TAG, ise.getMessage(), ise);              
            }
            catch (GooglePlayServicesRepairableException gpsre)
            {
                LogUtils.log(LOG_TAG, gpsre.getMessage(), gpsre);              
            }
            return adInfo;
        }

        @Override
        protected void onPostExecute(AdvertisingIdClient.Info result)
        {
            // sAdInfo is static, so the task that finishes last decides its value for every
            // instance. A failed lookup resets it to null.
            sAdInfo = result;
        }
    }
    
    /**
     * Holds one ad slot: its container, found by view id in the activity, plus the ad view, the
     * slot type and the request tags. If the id is not in the layout, mAdView stays null and
     * requestAd does nothing.
     */
    private class AdDetails
    {
        private FrameLayout mAdViewContainer = null;
        private PublisherAdView mAdView = null;
        private AdType mAdType = null;
        private Bundle mRequestTags = null;
        
        private AdDetails(int adId, AdType adType)
        {
            mAdType = adType;
            mAdViewContainer = (FrameLayout)mActivity.findViewById(adId);
            if (null != mAdViewContainer)
            {
                // A tile placeholder container keeps its current visibility. Every other container
                // is made visible before any ad has loaded.
                if (adType != AdType.TILE_PLACEHOLDER)
                {
                    mAdViewContainer.setVisibility(View.VISIBLE);
                }
                mAdView = new PublisherAdView(mActivity);
                
                if (mActivity.isLargeScreenDevice())
                {
                    mAdView.setAdUnitId(sAdTabletIds.get(mActivity.getAdvertisingProductArea()));
                }
                else
                {
                    mAdView.setAdUnitId(sAdIds.get(mActivity.getAdvertisingProductArea()));
                }
                mAdView.setAdSizes(adType.getAdSize());
                // The bundle is built once and reused on every rotation. requestAd writes
                // TAG_VIEW_ID into this same bundle, so a view id, once put, is still sent on
                // later requests even after mCurrentViewId is cleared.
                mRequestTags = getRequestTags(mActivity, adType);
                
                // Clearing first keeps exactly one ad view in the container, even when a slot is
                // built again over the same container.
                mAdViewContainer.removeAllViews();
                mAdViewContainer.addView(mAdView);
                
                mAdView.setAppEventListener(AdvertisingThread.this);
            }
        }
        
        /**
         * onAdLoad may be null. When it is set, it runs after the ad loads or fails, never both,
         * and not at all when mAdView is null.
         */
        protected void requestAd(final OnAdCallComplete onAdLoad)
        {
            if (null != mAdView)
            {
                if (mCurrentViewId != null)
                {
                    mRequestTags.putString(TAG_VIEW_ID, String.valueOf(mCurrentViewId));
                }
                
                // The request tags reach the ad server as network extras wrapped in AdMobExtras.
                PublisherAdRequest adRequest = new PublisherAdRequest.Builder().addNetworkExtras(
                        new AdMobExtras(mRequestTags)).build();
                // A new listener replaces the previous one on each request, so the callbacks use
                // this call's onAdLoad and not an older one.
                mAdView.setAdListener(new AdListener()
                {
                    public void onAdLoaded()
                    {
                        mAdView.setVisibility(View.VISIBLE);
                        // Only the sponsorship bar also shows or hides its parent. On failure the
                        // parent becomes GONE and takes no space. Other slots only make the ad
                        // view INVISIBLE, so their space stays reserved.
                        if (AdType.SPONSORSHIP_BAR == mAdType)
                        {
                            ((View)mAdView.getParent()).setVisibility(View.VISIBLE);
                        }
                        if (null != onAdLoad)
                        {
                            onAdLoad.onAdCallComplete();
                        }
                    }
                    
                    public void onAdFailedToLoad(int errorCode)
                    {
                        LogUtils.d(LOG_TAG,"Ad failed to load: " + errorCode); //$NON-NLS-1$
                        mAdView.setVisibility(View.INVISIBLE);
                        if (AdType.SPONSORSHIP_BAR == mAdType)
                        {
                            ((View)mAdView.getParent()).setVisibility(View.GONE);
                        }
                        if (null != onAdLoad)
                        {
                            onAdLoad.onAdCallComplete();
                        }
                    }
                });
                LogUtils.d(mActivity, LOG_TAG,"Making ad request, size" + mAdView.getAdSizes()[0].toString() + ", type " + mAdType.toString() + ", " +adRequest.toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                mAdView.loadAd(adRequest);
            }               
        }
    }

    private static final String LOG_TAG = "AdvertisingThread";
    public static final String OPEN_APP = "v1openapp"; //$NON-NLS-1$
    
    /**
     * handleAddToCoziAds compares these prefixes with startsWith, so any type string that begins
     * with one selects that button.
     */
    public static final String ADD_TO_CALENDAR_PREFIX = "v1cozicalendar"; //$NON-NLS-1$

    public static final String ADD_TO_SHOPPING_PREFIX = "v1cozishopping"; //$NON-NLS-1$

    public static final String ADD_TO_TODO_PREFIX = "v1cozitodo"; //$NON-NLS-1$
    
   
    public static final String ADD_TO_CALENDAR_PREFIX_NO_BUTTON = "v2addtocalendarnobutton"; //$NON-NLS-1$

    public static final String ADD_TO_SHOPPING_PREFIX_NO_BUTTON = "v2addtoshoppingnobutton"; //$NON-NLS-1$

    public static final String ADD_TO_TODO_PREFIX_NO_BUTTON = "v2addtotodonobutton"; //$NON-NLS-1$
    
    /**
     * The preference key and default used by setAdInterval and getAdInterval.
     */
    private static final String PREFERENCES_KEY_ROTATION_INTERVAL = "rotationInterval";
    private static final int AD_ROTATION_INTERVAL = 22000;
        
    /**
     * Builds the targeting bundle: cobrand only when a household is loaded, deviceos always, tile
     * only when the type has a non-empty tile id. Example: BANNER with no household gives
     * {deviceos: "android", tile: "2"}; INTERSTITIAL gives only deviceos.
     */
    static Bundle getRequestTags(CoziBaseActivity activity, AdType adType)
    {
        Household household = HouseholdProvider.getInstance(activity).getHousehold();
        Bundle bundle = new Bundle();
        if (null != household)
        {
            bundle.putString(TAG_SITE, household.getAccountCobrand(activity));
        }
        bundle.putString(TAG_DEVICE_OS, DEVICE_OS_VALUE);
        if (!StringUtils.isNullOrEmpty(adType.getTileId()))
        {
            bundle.putString(TAG_TILE, adType.getTileId());
        }
        return bundle;
    }

    
    protected GetAddToCoziDetails mDetails;
    /**
     * Supplies the slot views, the product area and the screen-size and medium-rectangle flags,
     * and receives today-card events.
     */
    protected CoziBaseActivity mActivity = null;
    /**
     * mStopped and mPaused are written by the synchronized stop and setPaused and read under the
     * same monitor in the rotation Runnable.
     */
    private boolean mStopped = false;
    private boolean mPaused = false;
    /**
     * Slots stay null when no container id is given or the sponsorship bar is off; mMainAd is
     * always built.
     */
    private AdDetails mTilePlaceholder = null;
    private AdDetails mTileCoziToday = null;
    private AdDetails mMainAd = null;
    private AdDetails mSponsorshipBar = null;
    private Handler mHandler = null;
    /**
     * Set from mAdExpanded. It suppresses the request only on the first run and is then cleared.
     */
    private boolean mSkipFirstLoad = false;
    /**
     * Set by a view-id app event and cleared at the start of each rotation, before the new round
     * of requests.
     */
    private Integer mCurrentViewId = null;
    public static AdvertisingIdClient.Info sAdInfo = null;
    
    /**
     * Must be called on a thread with a Looper, because new Handler() binds to the current thread.
     * The first load is posted, not run inline, so it happens after the constructor returns.
     */
    public AdvertisingThread(CoziBaseActivity activity, 
            boolean isLargeScreen, 
            boolean isBanner, 
            int background, 
            int coziSponsoredBackground,
            int tilePlaceHolderId,
            int coziTodayPlaceholderId,
            boolean useSponsorshipBar, 
            boolean mAdExpanded,
            long adInterval,
            boolean mMessageTemplatesInUse)
    {
        // The id lookup starts first but ad requests do not wait for it.
        AdvertisingIdTask idTask = new AdvertisingIdTask(activity.getApplicationContext());
        idTask.execute();

        mActivity = activity;
        mSkipFirstLoad = mAdExpanded;
        
        // Used as the delay for postDelayed in milliseconds. Zero means the ads load once and
        // never rotate.
        long rotationTime = adInterval;
        // An id of 0 means no container for the two tile slots. The main ad container gets no such
        // check.
        if (0 != tilePlaceHolderId)
        {
            mTilePlaceholder = new AdDetails(tilePlaceHolderId, AdType.TILE_PLACEHOLDER);
        }
        if (0 != coziTodayPlaceholderId)
        {
            mTileCoziToday = new AdDetails(coziTodayPlaceholderId, AdType.COZI_TODAY_CARD);
        }
        // A medium rectangle takes priority over a leaderboard. A large-screen activity with
        // useMediumRect() gets MEDIUM_RECTANGLE; a phone without it gets BANNER.
        AdType adType = AdType.BANNER;
        if (activity.useMediumRect())
        {
            adType = AdType.MEDIUM_RECTANGLE;
        }
        else if (activity.isLargeScreenDevice())
        {
            adType = AdType.LEADERBOARD;
        }
        mMainAd = new AdDetails(background, adType);
        if (useSponsorshipBar)
        {
            mSponsorshipBar = new AdDetails(coziSponsoredBackground, AdType.SPONSORSHIP_BAR);
        }
        mHandler = new Handler();
        mHandler.post(new Runnable()
        {
            public void run()
            {
                // A stopped instance returns without reposting, so rotation ends at the next run.
                // The post already queued still fires that one last time.
                synchronized(AdvertisingThread.this)
                {
                    if (mStopped)
                    {
                        return;
                    }
                }
                // A paused run skips the requests but still reposts below, so ads resume on the
                // next run after setPaused(false) without a restart.
                boolean isPaused = false;
                synchronized(AdvertisingThread.this)
                {
                    isPaused = mPaused;
                }
                if (!isPaused && !mSkipFirstLoad)
                {
                    mCurrentViewId = null;
                    // Trace with a placeholder: a run requests the placeholder, and its load or
                    // failure then requests the main, sponsorship and today-card slots together.
                    OnAdCallComplete adCallComplete = new OnAdCallComplete()
                    {
                        public void onAdCallComplete()
                        {
                            mMainAd.requestAd(null);
                            if (null != mSponsorshipBar)
                            {
                                mSponsorshipBar.requestAd(null);
                            }
                            if (null != mTileCoziToday)
                            {
                                mTileCoziToday.requestAd(null);
                            }
                        }
                    };
                    // The placeholder's mAdView is checked too, because requestAd on a slot with
                    // no ad view never calls back, and that would stall the chain.
                    if (null != mTilePlaceholder && null != mTilePlaceholder.mAdView)
                    {
                        mTilePlaceholder.requestAd(adCallComplete);
                    }
                    else
                    {
                        // With no usable placeholder, the other slots are requested at once.
                        adCallComplete.onAdCallComplete();                  
                    }
                }
                
                // Cleared even when paused, so the skip covers only the first run.
                mSkipFirstLoad = false;
                // the rotation only kicks in when rotation interval is non-zero
                if (0 != rotationTime)
                {
                    // after we originally show ad, keep showing at rotation interval
                    mHandler.postDelayed(this, rotationTime);
                }
            }
        });
    }
    
    public static final String DEVICE_OS_VALUE = "android"; //$NON-NLS-1$
    public static final String TAG_DEVICE_OS = "deviceos"; //$NON-NLS-1$
    public static final String TAG_SITE = "cobrand"; //$NON-NLS-1$
    public static final String TAG_TILE = "tile"; //$NON-NLS-1$
    /**
     * The same key names the outgoing tag and the incoming app event, which onAppEvent matches
     * case-insensitively.
     */
    public static final String TAG_VIEW_ID = "srnd"; //$NON-NLS-1$
    
    /**
     * Stores the interval between ads. A value of 0 or less clears the stored interval.
     */
    public static void setAdInterval(Context context, long interval)
    {
        SharedPreferences prefs = context.getSharedPreferences(PreferencesUtils.CoziPreferenceFile.DFP_ADAPTER.getFileName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = prefs.edit();
        // After a removal, getAdInterval returns the default. Example: setAdInterval(ctx, 0)
        // followed by getAdInterval(ctx) gives 22000.
        if (interval > 0)
        {
            edit.putLong(PREFERENCES_KEY_ROTATION_INTERVAL, interval);
        }
        else 
        {
            edit.remove(PREFERENCES_KEY_ROTATION_INTERVAL);
        }
        // commit writes synchronously; its boolean result is ignored.
        edit.commit();
    }
    
    /**
     * Gets the interval between ads, or AD_ROTATION_INTERVAL if none is stored.
     */
    public static long getAdInterval(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences(PreferencesUtils.CoziPreferenceFile.DFP_ADAPTER.getFileName(), Context.MODE_PRIVATE);
        // The int default widens to long. Only positive values are ever stored, so the result is
        // always positive.
        return prefs.getLong(PREFERENCES_KEY_ROTATION_INTERVAL, AD_ROTATION_INTERVAL);
    }
    
    /**
     * The details URL travels to the target screen under the key extra_details_url.
     */
    public static void launchAddToCoziListActivity(CoziBaseActivity activity, Class<?> cls, String adURL)
    {
        Intent intent = new Intent(activity.getApplication(), cls);
        intent.putExtra("extra_details_url", adURL); //$NON-NLS-1$
        activity.startActivity(intent);
    }
    
    /**
     * Static, so every instance shares them. The completion Runnable reads these instead of
     * captured values, so it acts on whichever launch set them last.
     */
    private static CoziBaseActivity mAddToCoziBaseActivity = null;
    private static GetAddToCoziDetails mAddToCoziDetails = null;
    
    /**
     * Shows the window shade and starts a background fetch of the ad details. Its Runnable hides
     * the shade, parses the result into an appointment with a random id, and opens
     * ViewCalendarItemList with that JSON.
     */
    public static void launchAddToCoziCalendarActivity(CoziBaseActivity activity, final String adURL)
    {
        activity.setWindowShade(true);      
        mAddToCoziBaseActivity = activity;
                
        mAddToCoziDetails = new GetAddToCoziDetails(activity, adURL, new Runnable()
        {

            @Override
            public void run()
            {
                mAddToCoziBaseActivity.setWindowShade(false);
                CalendarItem calendarItem = Model.parseObject(mAddToCoziDetails.getResult().toString(), CalendarItem.class);
                calendarItem.setType(CalendarItem.CalendarItemType.CALENDAR_TYPE_APPOINTMENT);
                calendarItem.setRandomId();
                Intent intent = new Intent(mAddToCoziBaseActivity.getApplication(), ViewCalendarItemList.class);
                intent.putExtra("extraInitialJson", calendarItem.getJSONString()); //$NON-NLS-1$
                intent.putExtra("ExtraCreationContext", "Add to Cozi"); //$NON-NLS-1$ //$NON-NLS-2$
                mAddToCoziBaseActivity.startActivity(intent);
            }
        });                        
        mAddToCoziDetails.execute();        
    }
    
    /**
     * Calls the view-tracking URL, if there is one, when the button is set up (once per handled
     * event), then shows the button with its icon and click listener.
     */
    private void setupAddToCoziButton(final String onViewURL, ImageView button, int imageId, View.OnClickListener listener)
    {
        if (false == StringUtils.isNullOrEmpty(onViewURL))
        {
            RestCaller.REST_CALLER.callBackgroundUri(mActivity, onViewURL);
        }
        button.setVisibility(View.VISIBLE);
        button.setImageResource(imageId);
        button.setOnClickListener(listener);
    }
    
    /**
     * On click it calls the click-tracking URL, if there is one, then opens the chosen list
     * selector with the details URL.
     */
    public class AddToListClickHandler implements View.OnClickListener
    {
        private String mAddToCoziDetails = null;
        private Class<?> mSelectClass = null;
        private String mOnClickURL = null;
        
        public AddToListClickHandler(String adDetails, Class<?> cls, String onClickURL)
        {
            mAddToCoziDetails = adDetails;
            mSelectClass = cls;
            mOnClickURL = onClickURL;
        }
        
        @Override
        public void onClick(View v)
        {
            if (false == StringUtils.isNullOrEmpty(mOnClickURL))
            {
                RestCaller.REST_CALLER.callBackgroundUri(mActivity, mOnClickURL);
            }
            launchAddToCoziListActivity(mActivity, mSelectClass, mAddToCoziDetails);
        }
    
    }
    
    public interface HandleAddToCozi
    {
        void handleAddToCoziAds(AddToCoziParameters parameters);
    }
    
    /**
     * Filled by Model.parseObject from the value of an add-to-list app event.
     */
    public static class AddToCoziParameters
    {
        public String coziAddToCoziType = null;
        public String coziDetailsUrl = null;
        public String coziOpenAppType = null;
        public String coziTrackOnViewUrl = null;
        public String coziTrackOnClickUrl = null;
        
        public String coziClickOverrideType = null;
    }
    
    public void handleAddToCoziAds(final AddToCoziParameters parameters)
    {
        ImageView button = (ImageView)mActivity.findViewById(R.id.add_to_cozi);
        if (null != button)
        {
            button.setVisibility(View.GONE);
            
            if (false == StringUtils.isNullOrEmpty(parameters.coziAddToCoziType) && 
                    false == StringUtils.isNullOrEmpty(parameters.coziDetailsUrl))
            {
                if (parameters.coziAddToCoziType.startsWith(ADD_TO_SHOPPING_PREFIX))
                {                       
                    setupAddToCoziButton(parameters.coziTrackOnViewUrl, button, R.drawable.add_to_shopping,
                        new AddToListClickHandler(parameters.coziDetailsUrl, SelectShoppingList.class, parameters.coziTrackOnClickUrl));
                }
                else if (parameters.coziAddToCoziType.startsWith(ADD_TO_TODO_PREFIX))
                {
                    setupAddToCoziButton(parameters.coziTrackOnViewUrl, button, R.drawable.add_to_todo,
                            new AddToListClickHandler(parameters.coziDetailsUrl, SelectToDoList.class, parameters.coziTrackOnClickUrl));                  
                }
                else if (parameters.coziAddToCoziType.startsWith(ADD_TO_CALENDAR_PREFIX))
                {
                    // Unlike the list types, calendar fetches the item details before opening a
                    // screen, instead of going to a list selector.
                    setupAddToCoziButton(parameters.coziTrackOnViewUrl, button, R.drawable.add_to_calendar,
                            new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View v)
                                {
                                    if (false == StringUtils.isNullOrEmpty(parameters.coziTrackOnClickUrl))
                                    {
                                        RestCaller.REST_CALLER.callBackgroundUri(mActivity, parameters.coziTrackOnClickUrl);
                                    }
                                    launchAddToCoziCalendarActivity(mActivity, parameters.coziDetailsUrl);
                                }
                            });  
                }
            }          
        }
    }
    
    /**
     * Nothing clears this flag, so a stopped instance cannot restart. Build a new one instead.
     */
    public synchronized void stop()
    {
        mStopped = true;
    }
    
    public synchronized void setPaused(boolean newPaused)
    {
        mPaused = newPaused;
    }


    /**
     * Handles three event names. The view-id name is matched case-insensitively, lowercased with
     * Locale.US so the device locale cannot change the match. The other two names must match
     * exactly.
     */
    @Override
    public void onAppEvent(String name, String value)
    {
        LogUtils.d(LOG_TAG, "got app event, name: " + name + ", value: " + value);
        if (false == StringUtils.isNullOrEmpty(name))
        {
            if (name.toLowerCase(Locale.US).equals(TAG_VIEW_ID))
            {
                mCurrentViewId = Integer.valueOf(value);
            }
            else if (name.equals(ADD_TO_COZI_EVENT_NAME))
            {
                AddToCoziParameters parameters = null;
                try
                {
                    // Line breaks are removed before parsing. Any parse failure is logged and
                    // leaves parameters null, so no button is shown.
                    String testString = value.replace("\n", "").replace("\r", "");  //$NON-NLS-1$  //$NON-NLS-2$  //$NON-NLS-3$  //$NON-NLS-4$
                    parameters = Model.parseObject(testString, AddToCoziParameters.class);
                }
                catch (Exception e)
                {
                    LogUtils.log(LOG_TAG, "getAddToCoziDetails: Problem parsing add to Cozi data", e); //$NON-NLS-1$              
                }
                if (null != parameters)
                {
                    handleAddToCoziAds(parameters);
                }
            }
            else if (name.equals(COZI_TODAY_EVENT_NAME))
            { 
                // The value is passed to the activity without parsing.
                mActivity.onCoziTodayCard(value);
            }
        }
    }
}
