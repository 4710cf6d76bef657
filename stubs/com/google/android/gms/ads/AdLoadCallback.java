/*
 * Stand-in for AdLoadCallback of the newer Google Mobile Ads API (play-services-ads 20+); the
 * served play-services-ads 19.0.1 lacks it. Only the members the app calls.
 */
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
