/*
 * Stand-in for FullScreenContentCallback of the newer Google Mobile Ads API (play-services-ads
 * 20+); the served play-services-ads 19.0.1 lacks it. Only the members the app calls.
 */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdImpression() {
    }
}
