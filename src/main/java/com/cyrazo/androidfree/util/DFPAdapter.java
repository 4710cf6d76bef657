/*
 * Decides when an interstitial ad may be loaded or shown, limiting how often it appears with a
 * last-shown timestamp and an interval kept in a private shared-preferences file.
 * requestNewInterstitialAd builds a fresh ad and starts loading it. displayInterstitialAd later
 * shows that ad only if it has loaded and the interval has passed, then records the show time and
 * starts the caller's intent once the ad is closed. Both checks read the same preferences, so an
 * interval stored through setInterstitialInterval applies from the next check on.
 */
package com.cyrazo.androidfree.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.cyrazo.androidfree.activity.CoziBaseActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;

public class DFPAdapter {
    private static final String PREFERENCES_KEY_INTERVAL = "interval";
    private static final String PREFERENCES_KEY_LAST_INTERSTITIAL = "lastInterstitial";
    /**
     * Default gap between interstitials: 1000 * 60 * 60 * 8 = 28,800,000 ms, which is eight hours.
     * It is used whenever no interval is stored.
     */
    private static long INTERSTITIAL_INTERVAL = 1000 * 60 * 60 * 8;
    private static String DFP_SHARED_PREFERENCES_FILE_NAME =
            PreferencesUtils.CoziPreferenceFile.DFP_ADAPTER.getFileName();
    private CoziBaseActivity mActivity = null;
    private Intent mPostAdIntent = null;
    private InterstitialAd mInterstitialAd = null;

    public DFPAdapter(CoziBaseActivity activity) {
        mActivity = activity;
        mInterstitialAd = new InterstitialAd(mActivity);
    }

    public static long getInterstitialInterval(Context c) {
        SharedPreferences sp =
                c.getSharedPreferences(DFP_SHARED_PREFERENCES_FILE_NAME, 0);
        long time = sp.getLong(PREFERENCES_KEY_INTERVAL, INTERSTITIAL_INTERVAL);
        return time;
    }

    public static void setInterstitialInterval(Context c, long interval) {
        if (interval > 0) {
            SharedPreferences.Editor edit =
                    c.getSharedPreferences(DFP_SHARED_PREFERENCES_FILE_NAME, 0).edit();
            edit.putLong(PREFERENCES_KEY_INTERVAL, interval);
            edit.commit();
        }
        else {
            // A zero or negative interval deletes the stored value, so getInterstitialInterval
            // falls back to the eight-hour default.
            SharedPreferences.Editor edit =
                    c.getSharedPreferences(DFP_SHARED_PREFERENCES_FILE_NAME, 0).edit();
            edit.remove(PREFERENCES_KEY_INTERVAL);
            edit.commit();
        }
    }

    private boolean shouldShowInterstitial() {
        SharedPreferences sp =
                mActivity.getSharedPreferences(DFP_SHARED_PREFERENCES_FILE_NAME, 0);
        long time = sp.getLong(PREFERENCES_KEY_LAST_INTERSTITIAL, 0);
        // The last-shown time defaults to 0 when nothing is stored, so the first check passes.
        // Example: after a show at 1,000,000 ms with the default interval, the check passes again
        // only once the clock exceeds 29,800,000 ms.
        return time + getInterstitialInterval(mActivity) < System.currentTimeMillis();
    }

    private void updateLastInterstitialTime() {
        SharedPreferences.Editor edit =
                mActivity.getSharedPreferences(DFP_SHARED_PREFERENCES_FILE_NAME, 0).edit();
        edit.putLong(PREFERENCES_KEY_LAST_INTERSTITIAL, System.currentTimeMillis());
        edit.commit();
    }

    public void requestNewInterstitialAd() {
        if (mInterstitialAd != null && shouldShowInterstitial()) {
            Bundle requestTags = AdvertisingThread.getRequestTags(mActivity,
                    AdvertisingThread.AdType.INTERSTITIAL);
            // The existing ad only has to be non-null to pass the guard, and it is replaced by a
            // new instance each time, so an ad loaded earlier is dropped.
            mInterstitialAd = new InterstitialAd(mActivity);
            // Tablets use their own interstitial ad unit
            String adUnitId;
            if (mActivity.isLargeScreenDevice()) {
                adUnitId = AdvertisingThread.sAdTabletIds.get("interstitial");
            }
            else {
                adUnitId = AdvertisingThread.sAdIds.get("interstitial");
            }
            mInterstitialAd.setAdUnitId(adUnitId);
            AdRequest adRequest = new AdRequest.Builder()
                    .addNetworkExtras(new AdMobExtras(requestTags))
                    .build();
            mInterstitialAd.loadAd(adRequest);
        }
    }

    public boolean displayInterstitialAd(Intent postAdIntent) {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded() &&
                shouldShowInterstitial()) {
            mPostAdIntent = postAdIntent;
            // Get the ad and show it
            mInterstitialAd.show();
            // Start the follow-up activity once the ad is closed.
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    mActivity.startActivity(mPostAdIntent);
                }
            });
            // The time is recorded when the ad is shown rather than when it is closed, so the next
            // interval starts at once. Clearing the reference makes later display calls on this
            // adapter return false.
            updateLastInterstitialTime();
            mInterstitialAd = null;
            return true;
        }
        else {
            // Nothing is shown and the intent is not started here when the ad has not loaded or
            // the interval has not passed.
            return false;
        }
    }
}
