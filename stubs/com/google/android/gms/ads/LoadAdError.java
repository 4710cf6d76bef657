/*
 * Stand-in for LoadAdError of the newer Google Mobile Ads API (play-services-ads 20+); the served
 * play-services-ads 19.0.1 lacks it. Only the members the app calls.
 */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
