/*
 * Loads and shows full-screen interstitial ads no more often than a stored interval. The interval
 * and the time of the last show are kept in a private SharedPreferences file.
 * requestNewInterstitialAd loads one ad into mInterstitialAd when none is held and the interval
 * has passed. displayInterstitialAd later shows that ad if the same gate still holds, the activity
 * allows interstitials and the account is not valid, then records the show time. The load and
 * full-screen callbacks clear mInterstitialAd after a failure, show or dismissal, so a new request
 * is needed before each display.
 */
package com.cyrazo.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.cyrazo.android.activity.CoziBaseActivity;
import com.cyrazo.android.data.AccountInfoProvider;
import com.cyrazo.data.util.sharedPreferences.CoziPreferenceFile;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.Objects;

public class DFPAdapter extends AdListener
{
    /**
     * Keys in the DFP preferences file: an optional override of the interval in ms, and the
     * wall-clock ms of the last show.
     */
    private static final String PREFERENCES_KEY_INTERVAL = "interval";
    private static final String PREFERENCES_KEY_LAST_INTERSTITIAL = "lastInterstitial";
    private static final String DFP_SHARED_PREFERENCES_FILE_NAME = CoziPreferenceFile.DFP_ADAPTER.getFileName();
    /**
     * Used whenever no positive override is stored.
     */
    private static final long INTERSTITIAL_INTERVAL = 28800000; // 8 hours

    /**
     * Holds at most one loaded ad; null means none is ready and a new request may load one.
     */
    private InterstitialAd mInterstitialAd;
    private Context mContext;
    public DFPAdapter( Context context )
    {
        mInterstitialAd = null;
        mContext = context;
    }

    /**
     * Returns the stored override, or 28,800,000 when setInterstitialInterval has never stored one
     * or has last removed it.
     */
    public static long getInterstitialInterval( @NonNull Context context )
    {
        SharedPreferences preferences = context.getSharedPreferences( DFP_SHARED_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE );
        return preferences.getLong( PREFERENCES_KEY_INTERVAL, INTERSTITIAL_INTERVAL );
    }

    public static void setInterstitialInterval( @NonNull Context context, long interval )
    {
        // A zero or negative interval removes the override instead of storing it, so the getter
        // falls back to the default; for example set(context, 0) restores 28,800,000.
        if ( interval > 0 )
        {
            SharedPreferences preferences = context.getSharedPreferences( DFP_SHARED_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE );
            SharedPreferences.Editor editor = preferences.edit();
            editor.putLong( PREFERENCES_KEY_INTERVAL, interval );
            editor.apply();
        }
        else
        {
            SharedPreferences preferences = context.getSharedPreferences( DFP_SHARED_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE );
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove( PREFERENCES_KEY_INTERVAL );
            editor.apply();
        }
    }

    /**
     * True once the interval has passed since the last show. With no show recorded the last time
     * reads 0, and 0 + 28,800,000 lies far behind the current time, so this is true. After a show
     * at time T with the default interval, it stays false until the current time exceeds T +
     * 28,800,000.
     */
    private boolean shouldShowInterstitial()
    {
        SharedPreferences preferences = mContext.getSharedPreferences( DFP_SHARED_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE );
        return preferences.getLong( PREFERENCES_KEY_LAST_INTERSTITIAL, 0 ) + getInterstitialInterval( mContext ) < System.currentTimeMillis();
    }

    /**
     * Stores the current wall-clock ms as the last show time, which restarts the interval.
     */
    private void updateLastInterstitialTime()
    {
        SharedPreferences preferences = mContext.getSharedPreferences( DFP_SHARED_PREFERENCES_FILE_NAME, Context.MODE_PRIVATE );
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong( PREFERENCES_KEY_LAST_INTERSTITIAL, System.currentTimeMillis() );
        editor.apply();
    }

    public void requestNewInterstitialAd( @NonNull final CoziBaseActivity activity )
    {
        // Skips loading while an ad is already held or the interval has not passed, so at most one
        // ad is pending at a time.
        if ( mInterstitialAd == null && shouldShowInterstitial() )
        {
            // Request tags for the interstitial type come from AdvertisingThread and are attached
            // as AdMob network extras.
            Bundle extras = AdvertisingThread.getRequestTags( mContext, AdvertisingThread.AdType.INTERSTITIAL );

            AdRequest adRequest = new AdRequest.Builder()
                    .addNetworkExtrasBundle( AdMobAdapter.class, extras )
                    .build();

            // requireNonNull throws NullPointerException when no ad unit id is registered under
            // "interstitial". The load is asynchronous, and the ad can only be shown after
            // onAdLoaded stores it.
            InterstitialAd.load( activity.getBaseContext(), Objects.requireNonNull( AdvertisingThread.sAdIds.get( "interstitial" ) ), adRequest,
                                 new InterstitialAdLoadCallback()
                                 {
                                     @Override
                                     public void onAdLoaded( @NonNull InterstitialAd interstitialAd )
                                     {
                                         super.onAdLoaded( interstitialAd );
                                         mInterstitialAd = interstitialAd;
                                     }

                                     @Override
                                     public void onAdFailedToLoad( @NonNull LoadAdError loadAdError )
                                     {
                                         super.onAdFailedToLoad( loadAdError );
                                         // A failed load leaves no ad, so the next request call
                                         // can try again.
                                         mInterstitialAd = null;
                                     }
                                 } );
        }
    }

    public boolean displayInterstitialAd( @NonNull final CoziBaseActivity activity, final Intent postAdIntent )
    {
        // Returns false without showing when no ad is loaded, the interval has not passed, or the
        // activity reports no interstitial.
        if ( mInterstitialAd != null && shouldShowInterstitial() && activity.hasInterstitialAd() )
        {
            // A valid account also gets false, and the loaded ad is kept for a later call.
            if ( AccountInfoProvider.getInstance( activity ).getAccount().isValid() )
            {
                return false;
            }

            // Each callback below drops the ad, so it is shown at most once. postAdIntent is
            // started only on dismissal, not when the ad fails to show.
            mInterstitialAd.setFullScreenContentCallback( new FullScreenContentCallback()
            {
                @Override
                public void onAdFailedToShowFullScreenContent( @NonNull AdError adError )
                {
                    super.onAdFailedToShowFullScreenContent( adError );
                    mInterstitialAd = null;
                }

                @Override
                public void onAdShowedFullScreenContent()
                {
                    super.onAdShowedFullScreenContent();
                    mInterstitialAd = null;
                }

                @Override
                public void onAdDismissedFullScreenContent()
                {
                    super.onAdDismissedFullScreenContent();
                    if (postAdIntent != null)
                    {
                        activity.startActivity(postAdIntent);
                    }
                    mInterstitialAd = null;
                }

                @Override
                public void onAdImpression()
                {
                    super.onAdImpression();
                }
            } );

            // The show time is recorded right after show is called and before any callback runs,
            // so the interval restarts even if the ad later fails to show.
            mInterstitialAd.show( activity );
            updateLastInterstitialTime();

            // True means the ad was handed to show; any postAdIntent is left to the dismissal
            // callback.
            return true;
        }
        else
        {
            return false;
        }
    }
}
