package com.cyrazo.android.util;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.cyrazo.android.R;
import com.cyrazo.android.activity.CoziBaseActivity;
import com.cyrazo.android.home.lists.edit.SelectShoppingList;
import com.cyrazo.android.home.lists.edit.SelectToDoList;
import com.cyrazo.android.home.calendar.CalendarActivity;
import com.cyrazo.android.data.AccountInfoProvider;
import com.cyrazo.android.data.ClientConfigurationProvider;
import com.cyrazo.android.data.rest.GetAddToCoziDetails;
import com.cyrazo.android.data.rest.RestCaller;
import com.cyrazo.android.kotlin.AccountInfo;
import com.cyrazo.data.model.CalendarItem;
import com.cyrazo.data.model.Model;
import com.cyrazo.android.widget.CoziAlertDialog;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.AppEventListener;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONObject;

public class AdvertisingThread {
    /**
     * Built from the network id and site, for example "/" + network + "/" + site gives the same
     * root unit as the "default" entry in sAdIds.
     */
    public static final String AD_ID_BASE = "/" + AdvertisingThread.DFP_NETWORK_ID + "/" + AdvertisingThread.SITE;
    private static final String LOG_TAG = "AdvertisingThread";

    /**
     * Enumerates the possible sizes of ad requests that we make. All these will be a type of banner.
     * The tile id is an attribute used when requesting.
     */
    public enum AdType {

        /**
         * Placeholder ad in a custom tile; full width, automatic height.
         */
        TILE_PLACEHOLDER(new AdSize(AdSize.FULL_WIDTH, AdSize.AUTO_HEIGHT), String.valueOf(1)),

        /** Normal, 320x50 banner ad. */
        BANNER(AdSize.BANNER),

        /** Tablet banner, 728x90. */
        LEADERBOARD(AdSize.LEADERBOARD),

        /** This is the type of ad to put on the "sponsorship bar". */
        SPONSORSHIP_BAR(new AdSize(320, 20), String.valueOf(3)),

        /** Medium rectangle, 300x250. */
        MEDIUM_RECTANGLE(AdSize.MEDIUM_RECTANGLE),

        /**
         * This is a full-size interstitial ad. It has neither an ad size nor a tile id.
         */
        INTERSTITIAL(null, null);

        /**
         * Constructor for ad types that have no attributes except the ad size.
         *
         * @param s Ad size.
         *
         */
        AdType(AdSize s) {
            // Plain-sized ad types all share tile id 2; only the placeholder tile (1) and the
            // sponsorship bar (3) carry their own ids.
            this(s, String.valueOf(2));
        }

        /**
         * Constructor for ad types that are placed in custom tiles.
         *
         * @param s Ad size.
         *
         * @param tileId Tile index.
         */
        AdType(AdSize s, String tileId) {
            mAdSize = s;
            mTileId = tileId;
        }

        public AdSize getAdSize() {
            return mAdSize;
        }

        public String getTileId() {
            return mTileId;
        }

        private AdSize mAdSize;
        private String mTileId;
    }

    public interface HandleAddToCozi {
        void handleAddToCoziAds(AddToCoziParameters params);
    }

    private static final String DFP_NETWORK_ID = "YOUR_DFP_NETWORK_ID";
    private static final String SITE = "app.example";

    protected static final String UPSELL_PREFIX = "v1coziupsell";

    public static final String ADD_TO_CALENDAR_PREFIX = "v1cozicalendar";
    public static final String ADD_TO_SHOPPING_PREFIX = "v1cozishopping";
    public static final String ADD_TO_TODO_PREFIX = "v1cozitodo";

    private static final String PREFERENCES_KEY_ROTATION_INTERVAL = "rotationInterval";

    public static final String ADD_TO_CALENDAR_PREFIX_NO_BUTTON = "v2addtocalendarnobutton";
    public static final String ADD_TO_SHOPPING_PREFIX_NO_BUTTON = "v2addtoshoppingnobutton";
    public static final String ADD_TO_TODO_PREFIX_NO_BUTTON = "v2addtotodonobutton";

    public static final String COZI_TODAY_EVENT_NAME = "coziToday";
    public static final String ADD_TO_COZI_EVENT_NAME = "addToCozi";
    public static final String BANNER_BACKGROUND_EVENT_NAME = "setBannerBackground";
    public static final String SPONSORSHIP_BAR_BACKGROUND_EVENT_NAME = "setSponsorshipBarBackground";

    public static final String ADD_TO_SHOPPING_PREFIX_V3 = "shoppingV3";
    public static final String ADD_TO_TODO_PREFIX_V3 = "todoV3";
    public static final String ADD_TO_CALENDAR_PREFIX_V3 = "calendarV3";
    public static final String ADD_TO_RECIPE_BOX_SCRAPED_PREFIX_V3 = "scrapedRecipeV3";

    /** Key for the account's cobrand in ad request tags. */
    public static final String TAG_SITE = "cobrand";

    public static final String DEVICE_OS_VALUE = "android";
    public static final String OPEN_APP = "v1openapp";
    /**
     * Default rotation interval in milliseconds (30 seconds), used when no interval has been
     * stored by setAdInterval.
     */
    private static final int AD_ROTATION_INTERVAL = 30000;

    /**
     * Key for the device operating system in ad request tags.
     */
    public static final String TAG_DEVICE_OS = "deviceos";

    /**
     * Key for the view id received from the ad server, sent back in ad request tags.
     */
    public static final String TAG_VIEW_ID = "srnd";

    /**
     * Key for the device latitude in ad request tags.
     */
    public static final String TAG_LATITUDE = "latitude";

    /**
     * Key for the device longitude in ad request tags.
     */
    public static final String TAG_LONGITUDE = "longitude";

    /**
     * Key marking an ad request as a test request.
     */
    public static final String TAG_TEST = "test";

    /**
     * Key for the comma-separated keywords in ad request tags.
     */
    public static final String TAG_KEYWORD = "kw";

    /**
     * Key-value defining the tile that the ad should appear in.
     */
    public static final String TAG_TILE = "tile";
    /**
     * Filled in once by AdvertisingIdTask and shared by every instance; while it is non-null new
     * instances skip the lookup.
     */
    public static AdvertisingIdClient.Info sAdInfo;
    /**
     * Maps an activity's advertising product area to an ad unit id. An area missing here makes
     * initializeAdDetails throw, because the lookup is wrapped in requireNonNull.
     */
    public static HashMap<String, String> sAdIds = new HashMap<String, String>();

    static {
        sAdIds.put("interstitial", "/YOUR_DFP_NETWORK_ID/app.example");
        sAdIds.put("calendar", "/YOUR_DFP_NETWORK_ID/app.example/calendar");
        sAdIds.put("birthday", "/YOUR_DFP_NETWORK_ID/app.example/calendar");
        sAdIds.put("shopping", "/YOUR_DFP_NETWORK_ID/app.example/shopping");
        sAdIds.put("todo", "/YOUR_DFP_NETWORK_ID/app.example/todo");
        sAdIds.put("today", "/YOUR_DFP_NETWORK_ID/app.example/today");
        sAdIds.put("default", "/YOUR_DFP_NETWORK_ID/app.example");
        sAdIds.put("new_appointment", "/YOUR_DFP_NETWORK_ID/app.example/calendar");
        sAdIds.put("edit_appointment", "/YOUR_DFP_NETWORK_ID/app.example/calendar");
        sAdIds.put("view_appointment", "/YOUR_DFP_NETWORK_ID/app.example/calendar");
        sAdIds.put("recipe_box", "/YOUR_DFP_NETWORK_ID/app.example/recipebox");
    }

    /**
     * Static so the details callback can reach the activity that started the calendar flow; a
     * second launch before the first finishes replaces both fields.
     */
    private static CoziBaseActivity mAddToCoziBaseActivity;
    private static GetAddToCoziDetails mAddToCoziDetails;
    protected GetAddToCoziDetails mDetails;
    private boolean mStopped = false;
    private boolean mPaused = false;

    protected CoziBaseActivity mActivity;
    private boolean mAdIdInfoCallCompleted = false;
    private Handler mHandler;
    private AdDetails mMainAd;
    private AdDetails mSponsorshipBar;
    private boolean mSkipFirstLoad = false;

    private Integer mCurrentViewId;
    private HashSet<String> mCurrentKeywords = new HashSet<>();

    public AdvertisingThread(CoziBaseActivity activity, int coziBanner, int sponsorshipBarContainer, boolean allowDfpTesting, long initialDelay,
            boolean isPaused) {
        this(activity, (FrameLayout)activity.findViewById(coziBanner), activity.findViewById(R.id.add_to_cozi), sponsorshipBarContainer,
                allowDfpTesting, initialDelay, isPaused);
    }

    public AdvertisingThread(final CoziBaseActivity activity, FrameLayout adViewContainer, View addToCoziButtonView, int sponsorshipBarContainer,
            boolean allowDfpTesting, final long initialDelay, boolean isPaused) {

        mActivity = activity;
        mSkipFirstLoad = false;
        setPaused(isPaused);

        if (sAdInfo != null) {
            mAdIdInfoCallCompleted = true;
        } else {
            new AdvertisingIdTask(activity.getApplicationContext()).execute();
        }

        AdType mainAdType = AdType.BANNER;
        if (activity.useMediumRect()) {
            mainAdType = AdType.MEDIUM_RECTANGLE;
        } else if (activity.isLargeScreenDevice()) {
            mainAdType = AdType.LEADERBOARD;
        }

        mMainAd = new AdDetails(adViewContainer, mainAdType, addToCoziButtonView, true);
        if (allowDfpTesting) {
            mSponsorshipBar = new AdDetails(sponsorshipBarContainer, AdType.SPONSORSHIP_BAR, null, true);
        }

        mHandler = new Handler(mActivity.getMainLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The stop flag is read under the same lock stop() takes, so a stop from another
                // thread ends the loop on its next pass.
                synchronized (AdvertisingThread.this) {
                    if (mStopped) {
                        return;
                    }
                }
                boolean localPaused;
                synchronized (AdvertisingThread.this) {
                    localPaused = mPaused;
                }
                // Each pass loads an ad only once the advertising-id lookup has finished and the
                // thread is not paused, so the first request carries the publisher-provided id
                // when one is available.
                if (!localPaused && !mSkipFirstLoad && mAdIdInfoCallCompleted) {
                    performAdCalls(mMainAd);
                }

                // While the advertising-id lookup is pending the loop polls every 500 ms;
                // afterwards it waits initialDelay. An initialDelay of 0 means no further passes
                // once the lookup has completed, so only one ad is requested.
                long delay = initialDelay;
                if (!mAdIdInfoCallCompleted) {
                    delay = 500;
                }

                // mSkipFirstLoad only suppresses the first pass; it is cleared here so that every
                // later pass may load.
                mSkipFirstLoad = false;
                if (0 != delay) {
                    mHandler.postDelayed(this, delay);
                }
            }
        });
    }

    /**
     * Sets the length of time that the app waits for a new ad.
     *
     * @param adRatioMillis Rotation interval in milliseconds. If <= 0, revert to the default behavior.
     */
    public static void setAdInterval(Context context, long adRatioMillis) {

        SharedPreferences prefs = context.getSharedPreferences(
                PreferencesUtils.CoziPreferenceFile.DFP_ADAPTER.getFileName(), Context.MODE_PRIVATE);

        SharedPreferences.Editor prefsEditor = prefs.edit();
        if (adRatioMillis > 0) {
            // Store new value
            prefsEditor.putLong(PREFERENCES_KEY_ROTATION_INTERVAL, adRatioMillis);
        } else {
            // Remove setting so that we revert to default behavior.
            prefsEditor.remove(PREFERENCES_KEY_ROTATION_INTERVAL);
        }
        prefsEditor.apply();
    }

    /**
     * Returns the stored rotation interval, or AD_ROTATION_INTERVAL when none has been stored or
     * it was removed by a value <= 0.
     */
    public static long getAdInterval(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                PreferencesUtils.CoziPreferenceFile.DFP_ADAPTER.getFileName(), Context.MODE_PRIVATE);
        return prefs.getLong(PREFERENCES_KEY_ROTATION_INTERVAL, AD_ROTATION_INTERVAL);
    }

    /**
     * @param keyword
     * @param listToCheckAgainst
     * @return True if the keyword was successfully found in listToCheckAgainst or
     * if the keyword was empty or null
     */
    private boolean addSingleKeyword(String keyword, HashSet<String> listToCheckAgainst) {
        boolean successAddingKeyword = false;
        if (StringUtils.isNullOrEmpty(keyword)) {
            // We didn't actually find a keyword, but we're not going to consider it a failure
            // because if we try to trim one more letter off the keyword this will end up in the
            // else case below.
            successAddingKeyword = true;
        } else if (listToCheckAgainst.contains(keyword)) {
            mCurrentKeywords.add(keyword);
            successAddingKeyword = true;
        }
        return successAddingKeyword;
    }

    /**
     * @param keyword
     * @param listToCheckAgainst
     * @return True if the keyword was successfully found in listToCheckAgainst or
     * if the keyword was empty or null or if we trimmed enough characters to be empty
     */
    private boolean addSingleKeywordWithTrimming(String keyword, HashSet<String> listToCheckAgainst) {
        boolean successAddingKeyword = false;
        successAddingKeyword = addSingleKeyword(keyword, listToCheckAgainst);
        if (!successAddingKeyword) {
            successAddingKeyword = addSingleKeyword(removeCharacters(keyword, 1), listToCheckAgainst);
        }
        if (!successAddingKeyword) {
            successAddingKeyword = addSingleKeyword(removeCharacters(keyword, 2), listToCheckAgainst);
        }
        if (!successAddingKeyword) {
            // After removing the 3rd character, we'll successfully add the keyword if it goes empty
            successAddingKeyword = addSingleKeyword(removeCharacters(keyword, 3), listToCheckAgainst);
        }
        return successAddingKeyword;
    }

    /**
     * If the number of characters to remove is >= the string's length
     * then null will be returned, which addSingleKeyword treats as a success.
     * 
     * @param keyword
     * @param numberOfCharactersToRemove
     * @return A trimmed string
     */
    private String removeCharacters(String keyword, int numberOfCharactersToRemove) {
        String trimmedKeyword = null;
        // keyword must not be null here; callers only pass strings that have already failed the
        // null-or-empty check.
        if (numberOfCharactersToRemove < keyword.length()) {
            trimmedKeyword = keyword.substring(0, (keyword.length() - numberOfCharactersToRemove));
        }
        return trimmedKeyword;
    }

    /**
     * Replaces the set instead of clearing it, so a caller still holding the old set never sees it
     * change.
     */
    public synchronized void clearKeywords() {
        mCurrentKeywords = new HashSet<>();
    }

    /**
     * Allows setting of keywords by the activity that manages the ad.
     *
     * @param inputKeywords Phrases we will make keywords out of.
     * @param addItemsAsKeywords If true, only words matching the client configuration keywords are
     * added; otherwise the phrases are added as they are.
     */
    public synchronized void addKeywords(List<String> inputKeywords, boolean addItemsAsKeywords) {
        if (addItemsAsKeywords) {

            String productArea = mActivity.getAdvertisingProductArea();
            HashSet<String> keywordsToFilterOn =
                    ClientConfigurationProvider.getInstance(mActivity).getAdvertisingKeywords(productArea);
            if (keywordsToFilterOn == null) {
                // Nothing to filter on, so no keywords are added
            } else {
                for (String keywordToCheck : inputKeywords) {

                    // Lowercase allows them to match client configuration keywords
                    String lowerCaseKeywordToCheck = keywordToCheck.toLowerCase(Locale.US);
                    // First add the keywords with trimming
                    addSingleKeywordWithTrimming(lowerCaseKeywordToCheck, keywordsToFilterOn);

                    // Break the phrase apart into separate words and then add with trimming
                    String[] wordsToCheck = lowerCaseKeywordToCheck.split(" ");
                    for (String wordToCheck : wordsToCheck) {
                        addSingleKeywordWithTrimming(wordToCheck, keywordsToFilterOn);
                    }
                }
            }
        } else {
            // Just add the keywords w/o trying to match them
            for (String keywordToCheck : inputKeywords) {
                // Unfiltered phrases are stored as given, with no lowercasing or trimming.
                mCurrentKeywords.add(keywordToCheck);
            }
        }
    }

    /**
     * Keywords are joined with commas into one tag. An empty set removes the tag, so a reused
     * bundle does not carry keywords from an earlier request.
     */
    private synchronized void putKeywordsInRequest(Bundle tags) {
        if (mCurrentKeywords.size() > 0) {
            String[] phrasesArray = new String[mCurrentKeywords.size()];
            mCurrentKeywords.toArray(phrasesArray);
            String allKeywords = StringUtils.joinWithSeparator(phrasesArray, ",");
            tags.putString(TAG_KEYWORD, allKeywords);
            LogUtils.d(LOG_TAG, "Put keywords in ad request: " + mCurrentKeywords.toString());
        } else {
            tags.remove(TAG_KEYWORD);
        }
    }

    public static class AddToCoziParameters {
        public String coziAddToCoziType = null;
        public String coziDetailsUrl = null;

        public String coziTrackOnViewUrl = null;
        public String coziTrackOnClickUrl = null;
    }

    /**
     * Use this to launch the activity to select a list and then add an item. The activity handles
     * that too.
     *
     * @param activity Calling activity.
     *
     * @param newIntentClass The (shopping or todo) class to launch
     *
     * @param addToCoziDetails URL of the item details, passed on to the launched activity.
     *
     * @param coziAddToCoziType Starting characters of string indicate add-to-cozi type. Determines if
     * calendar, shopping, to-do, etc.
     */
    public static void launchAddToCoziListActivity(CoziBaseActivity activity, Class<?> newIntentClass,
            String addToCoziDetails, String coziAddToCoziType) {

        Intent intent = new Intent(activity.getApplication(), newIntentClass);
        intent.putExtra("extra_details_url", addToCoziDetails);
        intent.putExtra("type_and_version", coziAddToCoziType);
        activity.startActivity(intent);
    }

    /**
     * Use this to launch the activity to finish adding the item to the calendar.
     *
     * @param activity Calling activity.
     *
     * @param addToCoziDetails URL that points to the product description in Cozi's back end.
     */
    public static void launchAddToCoziCalendarActivity(final CoziBaseActivity activity, String addToCoziDetails) {
        activity.setWindowShade(true);

        // warning: not thread-safe
        mAddToCoziBaseActivity = activity;

        mAddToCoziDetails = new GetAddToCoziDetails(activity, addToCoziDetails, new Runnable() {
            @Override
            public void run() {
                // Runs when the details request finishes; the shade is cleared first so it is
                // lifted on both the failure and the success path.
                mAddToCoziBaseActivity.setWindowShade(false);

                JSONObject newtitionJsonObject = mAddToCoziDetails.getResult();
                if (null == newtitionJsonObject) {
                    CoziAlertDialog dialog = new CoziAlertDialog(activity, false);
                    dialog.setOkHandler(new CoziAlertDialog.AlertButtonHandler() {
                        @Override
                        public void onButtonClick() {
                        }
                    });
                    dialog.setTitle(R.string.message_title_failed_add_to_cozi);
                    dialog.setMessage(R.string.message_failed_add_to_cozi);
                    dialog.setOkButtonText(R.string.button_ok);
                    dialog.show();
                } else {
                    CalendarItem item = Model.parseObject(newtitionJsonObject.toString(), CalendarItem.class);
                    item.setType(CalendarItem.CalendarItemType.CALENDAR_TYPE_APPOINTMENT);
                    // A random id is given to the parsed item, which is then shown as a new
                    // appointment built from the ad data.
                    item.setRandomId();

                    Intent intent = new Intent(mAddToCoziBaseActivity.getApplication(), CalendarActivity.class);
                    intent.putExtra("extraInitialJson", item.getJSONString());
                    intent.putExtra("ExtraCreationContext", "Add to Cozi");
                    mAddToCoziBaseActivity.startActivity(intent);
                }
            }
        });

        mAddToCoziDetails.execute(new Void[0]);
    }

    private void setupAddToCoziButton(String trackOnViewUrl, ImageView addToCoziButton, int imageResource,
            View.OnClickListener buttonHandler) {

        if (!StringUtils.isNullOrEmpty(trackOnViewUrl)) {
            // Once the item is shown (only meaning that the button will start to show), we must
            // call the url so that we know that the item was actually seen.
            RestCaller.REST_CALLER.callBackgroundUri(mActivity, trackOnViewUrl);
        }
        addToCoziButton.setVisibility(View.VISIBLE);
        addToCoziButton.setImageResource(imageResource);
        addToCoziButton.setOnClickListener(buttonHandler);
    }

    /**
     * @return True only if the ad container is visible and its parent exists and is visible.
     */
    private boolean isAdVisible(AdDetails mainAd) {
        if (mainAd.mAdViewContainer.getVisibility() != View.VISIBLE) {
            return false;
        }
        View parent = (View) mainAd.mAdViewContainer.getParent();
        if (parent == null) {
            return false;
        }
        return parent.getVisibility() == View.VISIBLE;
    }

    /**
     * Ads sometimes give us an add-to-cozi button and extra data. Handle this or hide it.
     */
    public void handleAddToCoziAds(AdDetails mainAd, final AddToCoziParameters params) {
        // The cast assumes the add-to-cozi view is an ImageView; a null view means this screen has
        // no button, and the method does nothing.
        ImageView addToCoziButton = (ImageView) mainAd.getAddToCoziButton();
        if (addToCoziButton == null) {
            return;
        }

        // This might come up from an earlier ad...
        addToCoziButton.setVisibility(View.GONE);

        // Short circuit if the ad isn't visible at all, so one visibility check covers everything
        // beneath here.
        if (!isAdVisible(mainAd)) {
            LogUtils.d(LOG_TAG, "Skipping add-to-cozi button logic because view " + "is hidden.");
            return;
        }

        // Both the type and the details URL are required. A type matching none of the prefixes
        // below leaves the button hidden.
        if (StringUtils.isNullOrEmpty(params.coziAddToCoziType) || StringUtils.isNullOrEmpty(params.coziDetailsUrl)) {
            return;
        }

        if (params.coziAddToCoziType.startsWith(ADD_TO_SHOPPING_PREFIX)
                || params.coziAddToCoziType.startsWith(ADD_TO_SHOPPING_PREFIX_V3)) {

            setupAddToCoziButton(params.coziTrackOnViewUrl, addToCoziButton, R.drawable.add_to_shopping,
                    new AddToListClickHandler(params.coziDetailsUrl, SelectShoppingList.class, params.coziTrackOnClickUrl,
                            params.coziAddToCoziType));

        } else if (params.coziAddToCoziType.startsWith(ADD_TO_TODO_PREFIX)
                || params.coziAddToCoziType.startsWith(ADD_TO_TODO_PREFIX_V3)) {

            setupAddToCoziButton(params.coziTrackOnViewUrl, addToCoziButton, R.drawable.add_to_todo,
                    new AddToListClickHandler(params.coziDetailsUrl, SelectToDoList.class, params.coziTrackOnClickUrl,
                            params.coziAddToCoziType));

        } else if (params.coziAddToCoziType.startsWith(ADD_TO_CALENDAR_PREFIX)
                || params.coziAddToCoziType.startsWith(ADD_TO_CALENDAR_PREFIX_V3)) {

            setupAddToCoziButton(params.coziTrackOnViewUrl, addToCoziButton, R.drawable.add_to_calendar,
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            if (!StringUtils.isNullOrEmpty(params.coziTrackOnClickUrl)) {
                                RestCaller.REST_CALLER.callBackgroundUri(mActivity, params.coziTrackOnClickUrl);
                            }
                            launchAddToCoziCalendarActivity(mActivity, params.coziDetailsUrl);
                        }

                    });
        }

    }

    /**
     * Builds the base tags for one ad type. The view id, location and keyword tags are added or
     * removed per request in requestAd.
     */
    static Bundle getRequestTags(Context context, AdType adType) {

        // Assumes an account is present; getCobrand is called without a null check.
        AccountInfo accountInfo = AccountInfoProvider.getInstance(context).getAccount();
        Bundle tags = new Bundle();

        tags.putString(TAG_SITE, accountInfo.getCobrand());
        tags.putString(TAG_DEVICE_OS, DEVICE_OS_VALUE);
        if (!StringUtils.isNullOrEmpty(adType.getTileId())) {
            tags.putString(TAG_TILE, adType.getTileId());
        }

        boolean useTestItems = PreferencesUtils.getBoolean(
                context, PreferencesUtils.CoziPreference.DEBUGGING_TOOLS_USE_TEST_AD_TAG, false);
        if (useTestItems) {
            tags.putString(TAG_TEST, Boolean.toString(true));
        }

        return tags;
    }

    /**
     * Clears the view id before requesting, so the new request is sent without it; a later
     * onAppEvent for the view id sets it again.
     */
    private synchronized void performAdCalls(AdDetails mainAdDetails) {
        mCurrentViewId = null;

        mainAdDetails.requestAd();
        if (mSponsorshipBar != null) {
            mSponsorshipBar.requestAd();
        }
    }

    /**
     * Requests a new ad into the given container right away.
     */
    public synchronized void manualAdRefresh(View adViewContainer, View addToCoziButton, AdType adType) {
        // Makes a fresh AdDetails with useDefaultBanner false, so the background stays on the
        // container itself and is not moved to R.id.ad_container.
        performAdCalls(new AdDetails((FrameLayout) adViewContainer, adType, addToCoziButton, false));
    }

    /**
     * Only ends the periodic loop; requests already in flight and manual refreshes are not
     * affected.
     */
    public synchronized void stop() {
        // We want to stop everything.
        mStopped = true;
    }

    /**
     * Pauses or resumes the periodic ad requests.
     */
    public synchronized void setPaused(boolean paused) {
        mPaused = paused;
    }

    private class AdDetails implements AppEventListener {

        private FrameLayout mAdViewContainer = null;
        /**
         * This background color, which can vary by ad, may be separate from the app's background color.
         */
        private View mAdViewBackground = null;
        private PublisherAdView mAdView = null;

        /**
         * Needed because adSize can be null for an interstitial.
         */
        private AdType mAdType = null;
        private Bundle mRequestTags = null;

        private View mAddToCoziButton = null;

        private AdDetails(FrameLayout adViewContainer, AdType adType, View addToCoziButton, boolean useDefaultBanner) {
            initializeAdDetails(adViewContainer, adType, addToCoziButton, useDefaultBanner);
        }

        private AdDetails(int adViewContainerId, AdType adType, View addToCoziButton, boolean useDefaultBanner) {
            FrameLayout adViewContainer = mActivity.findViewById(adViewContainerId);
            initializeAdDetails(adViewContainer, adType, addToCoziButton, useDefaultBanner);
        }

        /**
         * With a null container only the type and button are kept; mAdView stays null, so
         * requestAd does nothing for this ad.
         */
        private void initializeAdDetails(FrameLayout adViewContainer, AdType adType, View addToCoziButton,
                boolean useDefaultBanner) {
            mAdType = adType;
            mAdViewContainer = adViewContainer;
            mAddToCoziButton = addToCoziButton;

            // Set defaults and exit!
            if (adViewContainer == null) {
                return;
            }

            mAdViewBackground = adViewContainer;
            // Default banners and leaderboards colour the shared ad_container, while every other
            // type colours its own container.
            if (useDefaultBanner && (AdType.BANNER == mAdType || AdType.LEADERBOARD == mAdType)) {
                mAdViewBackground = mActivity.findViewById(R.id.ad_container);
            }

            // Placeholder tiles keep their current visibility; every other container is made
            // visible straight away.
            if (mAdType != AdType.TILE_PLACEHOLDER) {
                mAdViewContainer.setVisibility(View.VISIBLE);
            }

            mAdView = new PublisherAdView(mActivity);
            mAdView.setAdUnitId(Objects.requireNonNull(sAdIds.get(mActivity.getAdvertisingProductArea())));
            mAdView.setBackgroundColor(Color.TRANSPARENT);

            mAdView.setAdSizes(adType.getAdSize());
            mRequestTags = getRequestTags(mActivity, adType);

            // The placeholders are looked up before removeAllViews and added back afterwards, so
            // they stay stacked above the ad view. Only one is kept, and the banner placeholder
            // wins.
            ImageView mainBannerPlaceholder = mAdViewContainer.findViewById(R.id.bannerplaceholder);
            ImageView rectPlaceholder = mAdViewContainer.findViewById(R.id.mediumrectplaceholder);

            mAdViewContainer.removeAllViews();
            mAdViewContainer.addView(mAdView);
            if (mainBannerPlaceholder != null) {
                mAdViewContainer.addView(mainBannerPlaceholder);
            } else if (rectPlaceholder != null) {
                mAdViewContainer.addView(rectPlaceholder);
            }

            mAdView.setAppEventListener(this);
        }

        public View getAddToCoziButton() {
            return mAddToCoziButton;
        }

        /**
         * Sets the color of the area surrounding the ad.
         *
         * @param backgroundColor Hex string used to set background color. If null or "", the default
         * background color is set.
         */
        protected void setBackground(String backgroundColor) {
            if (StringUtils.isNullOrEmpty(backgroundColor)) {
                if (AdType.TILE_PLACEHOLDER == mAdType) {
                    mAdViewBackground.setBackgroundColor(Color.TRANSPARENT);
                } else {
                    mAdViewBackground.setBackgroundColor(Color.WHITE);
                }
            } else {
                // Color.parseColor throws IllegalArgumentException on a string it cannot parse,
                // and nothing here catches it.
                int color = Color.parseColor(backgroundColor);
                mAdViewBackground.setBackgroundColor(color);
            }
        }

        protected Location getLocation() {
            Location location = null;
            if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(mActivity,
                    Manifest.permission.ACCESS_COARSE_LOCATION)) {
                LocationManager locationManager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
                // Uses only the cached network-provider fix, so it may be stale or null even when
                // permission is granted.
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            return location;
        }

        /**
         * Called when an app event is received from the ad server.
         */
        @Override
        public synchronized void onAppEvent(String eventName, String value) {
            LogUtils.d(LOG_TAG, "got app event, name: " + eventName + ", value: " + value);

            if (StringUtils.isNullOrEmpty(eventName)) {
                return;
            }

            // The view-id event name is matched case-insensitively; the other event names must
            // match exactly. A non-numeric value makes Integer.valueOf throw.
            if (eventName.toLowerCase(Locale.US).equals(TAG_VIEW_ID)) {
                mCurrentViewId = Integer.valueOf(value);
            } else if (eventName.equals(ADD_TO_COZI_EVENT_NAME)) {
                AddToCoziParameters params = null;
                try {
                    // Ads may contain "\n" and "\r" characters, which make the parsing fail.
                    String expandedValue = value.replace("\n", "").replace("\r", "");
                    params = Model.parseObject(expandedValue, AddToCoziParameters.class);

                } catch (Exception exception) {
                    LogUtils.log(LOG_TAG, "getAddToCoziDetails: Problem parsing add to Cozi data", exception);
                }

                if (params != null) {
                    handleAddToCoziAds(this, params);
                }
            } else if (eventName.equals(SPONSORSHIP_BAR_BACKGROUND_EVENT_NAME)) {
                if (null != mSponsorshipBar) {
                    // A sponsorship background event is passed on to the sponsorship bar even when
                    // it arrives on the main ad's listener.
                    mSponsorshipBar.setBackground(value);
                }
            } else if (eventName.equals(BANNER_BACKGROUND_EVENT_NAME)) {
                setBackground(value);
            }
        }

        /**
         * Called from performAdCalls. Can be called repeatedly with same result.
         */
        protected void requestAd() {
            // A null ad view means the container was missing at construction time, so there is
            // nothing to request into.
            if (mAdView == null) {
                return;
            }
            if (mAddToCoziButton != null) {
                mAddToCoziButton.setVisibility(View.GONE);
            }

            // Get rid of any background color
            setBackground(null);

            // The tags bundle is reused across requests, so every optional tag is either set or
            // removed each time and stale values never linger.
            if (null != mCurrentViewId) {
                mRequestTags.putString(TAG_VIEW_ID, String.valueOf(mCurrentViewId));
            } else {
                mRequestTags.remove(TAG_VIEW_ID);
            }

            Location location = getLocation();
            if (null != location) {
                mRequestTags.putString(TAG_LATITUDE, String.valueOf(location.getLatitude()));
                mRequestTags.putString(TAG_LONGITUDE, String.valueOf(location.getLongitude()));
            } else {
                mRequestTags.remove(TAG_LATITUDE);
                mRequestTags.remove(TAG_LONGITUDE);
            }

            putKeywordsInRequest(mRequestTags);

            PublisherAdRequest.Builder requestBuilder = new PublisherAdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, mRequestTags);

            // The advertising id is sent as the publisher-provided id only when the user has not
            // limited ad tracking.
            if (sAdInfo != null && !sAdInfo.isLimitAdTrackingEnabled()) {
                LogUtils.d(mActivity, LOG_TAG, "Ad ID: " + sAdInfo.getId());
                requestBuilder.setPublisherProvidedId(sAdInfo.getId());
            }

            PublisherAdRequest request = requestBuilder.build();
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    synchronized (AdvertisingThread.this) {
                        ImageView mainBannerPlaceholder =
                                (ImageView) mAdViewContainer.findViewById(R.id.bannerplaceholder);
                        ImageView rectPlaceholder =
                                (ImageView) mAdViewContainer.findViewById(R.id.mediumrectplaceholder);

                        // On success the placeholder is hidden; if the container had both, only
                        // the banner one is handled, matching how they were added.
                        if (null != mainBannerPlaceholder) {
                            mainBannerPlaceholder.setVisibility(View.GONE);
                        } else if (null != rectPlaceholder) {
                            rectPlaceholder.setVisibility(View.GONE);
                        }

                        mAdView.setVisibility(View.VISIBLE);
                        if (AdType.SPONSORSHIP_BAR == mAdType) {
                            View parent = (View) mAdView.getParent();
                            if (parent != null) {
                                parent.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    LogUtils.d(LOG_TAG, "Ad failed to load: " + errorCode + ", ad type: " + String.valueOf(mAdType));
                    synchronized (AdvertisingThread.this) {
                        mAdView.setVisibility(View.INVISIBLE);

                        ImageView mainBannerPlaceholder =
                                (ImageView) mAdViewContainer.findViewById(R.id.bannerplaceholder);
                        ImageView rectPlaceholder =
                                (ImageView) mAdViewContainer.findViewById(R.id.mediumrectplaceholder);

                        if (mainBannerPlaceholder != null) {
                            mainBannerPlaceholder.setVisibility(View.VISIBLE);
                        } else if (rectPlaceholder != null) {
                            rectPlaceholder.setVisibility(View.VISIBLE);
                        }

                        // So that the placeholder shows, we hide the view above it.
                        if (AdType.SPONSORSHIP_BAR == mAdType) {
                            View parent = (View) mAdView.getParent();
                            if (parent != null) {
                                parent.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            });

            // Used only for logging; it falls back to "null" when no size is set, which is the
            // case for an interstitial.
            String adSize = "null";
            if (mAdView.getAdSizes() != null && mAdView.getAdSizes().length > 0) {
                adSize = mAdView.getAdSizes()[0].toString();
            }

            LogUtils.d(mActivity, LOG_TAG, "Making ad request, size " + adSize + ", type " + mAdType.toString() + ", "
                    + request);

            LogUtils.d(LOG_TAG, "Tags for ad request: " + mRequestTags.toString());
            LogUtils.d(LOG_TAG, "Ad id: " + mAdView.getAdUnitId());
            mAdView.loadAd(request);
        }
    }

    /**
     * Handles clicks on the add-to-list button of an ad.
     */
    public class AddToListClickHandler implements View.OnClickListener {

        private String mAddToCoziDetails;
        private Class<?> mSelectClass;
        private String mOnClickURL;
        private String mAddToCoziType;

        public AddToListClickHandler(String addToCoziDetails, Class<?> selectClass, String onClickTracking,
                String addToCoziType) {

            mAddToCoziDetails = addToCoziDetails;
            mSelectClass = selectClass;
            mOnClickURL = onClickTracking;
            mAddToCoziType = addToCoziType;
        }

        @Override
        public void onClick(View v) {
            if (!StringUtils.isNullOrEmpty(mOnClickURL)) {
                RestCaller.REST_CALLER.callBackgroundUri(mActivity, mOnClickURL);
            }
            // Tracking is requested before launching, and both happen on every click, so repeated
            // clicks repeat both.
            launchAddToCoziListActivity(mActivity, mSelectClass, mAddToCoziDetails, mAddToCoziType);
        }
    }

    private class AdvertisingIdTask extends AsyncTask<String, Integer, AdvertisingIdClient.Info> {
        private Context mContext;

        private AdvertisingIdTask(Context context) {
            mContext = context;
        }

        @Override
        protected AdvertisingIdClient.Info doInBackground(String... params) {
            try {
                // Any failure leaves the result null, which is stored in sAdInfo; a later instance
                // then starts the lookup again.
                return AdvertisingIdClient.getAdvertisingIdInfo(mContext);
            } catch (IOException | GooglePlayServicesNotAvailableException e) {
            } catch (IllegalStateException e) {
                LogUtils.log(LOG_TAG, e.getMessage(), e);
            } catch (GooglePlayServicesRepairableException e) {
                LogUtils.log(LOG_TAG, e.getMessage(), e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(AdvertisingIdClient.Info adInfo) {
            // Runs on the main thread and marks the lookup complete even when it failed, so the ad
            // loop stops polling and loads without an ad id.
            sAdInfo = adInfo;
            mAdIdInfoCallCompleted = true;
        }
    }
}
