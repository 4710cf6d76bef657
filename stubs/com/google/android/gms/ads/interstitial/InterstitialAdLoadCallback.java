/*
 * Stand-in for InterstitialAdLoadCallback of the newer Google Mobile Ads API (play-services-ads
 * 20+); the served play-services-ads 19.0.1 lacks it.
 */
package com.google.android.gms.ads.interstitial;

import com.google.android.gms.ads.AdLoadCallback;

public abstract class InterstitialAdLoadCallback extends AdLoadCallback<InterstitialAd> {
}
