/*
 * Stand-in for Google's User Messaging Platform ConsentInformation (not served by Maven Central);
 * only the members the app calls. The status stays UNKNOWN: no consent service answers here.
 */
package com.google.android.ump;

import android.app.Activity;

public class ConsentInformation {
    public interface ConsentStatus {
        int UNKNOWN = 0;
        int NOT_REQUIRED = 1;
        int REQUIRED = 2;
        int OBTAINED = 3;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    private int mConsentStatus = ConsentStatus.UNKNOWN;

    ConsentInformation() {
    }

    public int getConsentStatus() {
        return mConsentStatus;
    }

    public boolean isConsentFormAvailable() {
        return false;
    }

    public void reset() {
        mConsentStatus = ConsentStatus.UNKNOWN;
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener successListener,
                                         OnConsentInfoUpdateFailureListener failureListener) {
        // Fails on the caller's thread before returning; the real update answers later, after
        // asking the consent service.
        failureListener.onConsentInfoUpdateFailure(
                new FormError(FormError.ErrorCode.INTERNET_ERROR, "consent service unavailable"));
    }
}
