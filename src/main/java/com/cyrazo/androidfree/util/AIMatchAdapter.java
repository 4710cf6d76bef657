/*
 * Loads and shows a full-screen interstitial ad at most once per interval. Both the interval and
 * the time of the last showing are kept in shared preferences. Callers request a load ahead of
 * time, and the Delegate marks the ad ready when it loads. displayInterstitialAd shows it only
 * when it is ready and the interval has passed, and when the ad closes the Delegate starts the
 * intent given to displayInterstitialAd.
 */
package com.cyrazo.androidfree.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.cyrazo.androidfree.activity.CoziBaseActivity;
import com.ralnoro.ia.android.sdk.AbstractAd;
import com.ralnoro.ia.android.sdk.AdDelegate;
import com.ralnoro.ia.android.sdk.AdRequest;
import com.ralnoro.ia.android.sdk.InterstitialAd;

import java.util.Map;

public class AIMatchAdapter {

    /**
     * 28,800,000 ms = 8 × 60 × 60 × 1000; used whenever no interval is stored.
     */
    private static long INTERSTITIAL_INTERVAL = 28800000; // Default of 8 hours
    private static String AI_MATCH_SHARED_PREFERENCES_FILE_NAME = PreferencesUtils.CoziPreferenceFile.AI_MATCH_ADAPTER.getFileName();

    private static final String PREFERENCES_KEY_LAST_INTERSTITIAL = "lastInterstitial";
    private static final String PREFERENCES_KEY_INTERVAL = "interval";
    private static final String AD_SIZE_INTERSTITIAL = "320x480";

    private CoziBaseActivity mActivity = null;
    private Intent mPostAdIntent = null;
    private InterstitialAd mInterstitialAd = null;
    private boolean mAdLoaded = false;
    /**
     * Kept as a field because AbstractAd holds its delegate only through a weak reference; without
     * this strong reference the delegate could be garbage collected and its callbacks lost.
     */
    private Delegate mDelegate = null;

    public AIMatchAdapter(CoziBaseActivity activity) {
        mActivity = activity;
        mInterstitialAd = new InterstitialAd(mActivity);
        mDelegate = new Delegate();
    }

    public static long getInterstitialInterval (Context context) {
        SharedPreferences sp = context.getSharedPreferences(AI_MATCH_SHARED_PREFERENCES_FILE_NAME, 0);
        long time = sp.getLong(PREFERENCES_KEY_INTERVAL, INTERSTITIAL_INTERVAL);
        return time;
    }

    /**
     * A zero or negative interval removes the stored value, so getInterstitialInterval falls back
     * to the eight-hour default.
     */
    public static void setInterstitialInterval (Context context, long interval) {
        if (interval > 0) {
            SharedPreferences.Editor edit = context.getSharedPreferences(AI_MATCH_SHARED_PREFERENCES_FILE_NAME, 0).edit();
            edit.putLong(PREFERENCES_KEY_INTERVAL, interval);
            edit.commit();
        } else {
            SharedPreferences.Editor edit = context.getSharedPreferences(AI_MATCH_SHARED_PREFERENCES_FILE_NAME, 0).edit();
            edit.remove(PREFERENCES_KEY_INTERVAL);
            edit.commit();
        }
    }

    private boolean shouldShowInterstitial() {
        SharedPreferences sp = mActivity.getSharedPreferences(AI_MATCH_SHARED_PREFERENCES_FILE_NAME, 0);
        // With no recorded showing the time is 0, so the first check passes. Example: if the ad
        // was last shown at 1,000,000 with the default interval, an ad is allowed once the clock
        // passes 29,800,000.
        long time = sp.getLong(PREFERENCES_KEY_LAST_INTERSTITIAL, 0);
        return time + getInterstitialInterval(mActivity) < System.currentTimeMillis();
    }

    private void updateLastInterstitialTime() {
        SharedPreferences.Editor edit = mActivity.getSharedPreferences(AI_MATCH_SHARED_PREFERENCES_FILE_NAME, 0).edit();
        edit.putLong(PREFERENCES_KEY_LAST_INTERSTITIAL, System.currentTimeMillis());
        edit.commit();
    }

    protected class Delegate extends AdDelegate {
        @Override
        public void onLoaded(AbstractAd ad) {
            mAdLoaded = true;
        }

        @Override
        public void onClosed(AbstractAd ad) {
            mActivity.startActivity(mPostAdIntent);
        }
    }

    public void requestNewInterstitialAd() {
        mInterstitialAd.setDelegate(mDelegate);
        // Skips the request while an ad is loaded but not yet shown. Only onLoaded sets the flag,
        // so a default ad leaves it false and the next call requests again.
        if (!mAdLoaded) {
            Map<String, String> params = AdvertisingThread.getRequestTags(mActivity, AdvertisingThread.getDisplayMetrics(mActivity), mActivity.isLargeScreenDevice(), AdvertisingThread.getNetworkType(mActivity), AnalyticsUtils.getCarrierName(mActivity), AdvertisingThread.sAdInfo);
            // AdRequest turns each tag into a path segment after /cozi/hserver, so these add
            // size=320x480 and area=interstitial segments to the URL; the returned map must accept
            // put.
            params.put("size", AD_SIZE_INTERSTITIAL);
            params.put("area", "interstitial");

            mInterstitialAd.load(new AdRequest("https://crtl.aimatch.com", "cozi", params));
        }
    }

    public boolean displayInterstitialAd(Intent postAdIntent) {
        boolean displayingAd = false;
        if (mAdLoaded) {
            if (shouldShowInterstitial()) {
                // Must be stored before show, because Delegate.onClosed starts this intent when
                // the ad is closed.
                mPostAdIntent = postAdIntent;

                mInterstitialAd.setDelegate(mDelegate);
                mInterstitialAd.show();

                // Recording the time and clearing the flag make the next showing wait for both a
                // fresh load and the full interval. A false return means no ad was shown and the
                // intent was not started.
                updateLastInterstitialTime();
                mAdLoaded = false;

                displayingAd = true;
            }
        }
        return displayingAd;
    }
}
