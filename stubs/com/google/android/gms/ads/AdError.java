/*
 * Stand-in for AdError of the newer Google Mobile Ads API (play-services-ads 20+); the served
 * play-services-ads 19.0.1 lacks it. Only the members the app calls.
 */
package com.google.android.gms.ads;

public class AdError {
    private final int mCode;
    private final String mMessage;
    private final String mDomain;

    public AdError(int code, String message, String domain) {
        mCode = code;
        mMessage = message;
        mDomain = domain;
    }

    public int getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getDomain() {
        return mDomain;
    }

    @Override
    public String toString() {
        // Gives plain text, whereas the real AdError gives JSON that also holds the cause.
        return "{ Code: " + mCode + ", Message: " + mMessage + ", Domain: " + mDomain + " }";
    }
}
