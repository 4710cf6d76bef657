/*
 * Stand-in for Google's User Messaging Platform (com.google.android.ump), which Maven Central does
 * not serve; only the members the app calls. The consent service can't be reached here: updates
 * and form loads report a FormError, so the app keeps its own "no form" path.
 */
package com.google.android.ump;

import android.content.Context;

public final class UserMessagingPlatform {
    private static ConsentInformation sConsentInformation;

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }

    private UserMessagingPlatform() {
    }

    public static synchronized ConsentInformation getConsentInformation(Context context) {
        if (sConsentInformation == null) {
            sConsentInformation = new ConsentInformation();
        }
        return sConsentInformation;
    }

    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener successListener,
                                       OnConsentFormLoadFailureListener failureListener) {
        // Fails on the caller's thread before returning; the real load answers later, after
        // fetching the form.
        failureListener.onConsentFormLoadFailure(
                new FormError(FormError.ErrorCode.INTERNET_ERROR, "consent service unavailable"));
    }
}
