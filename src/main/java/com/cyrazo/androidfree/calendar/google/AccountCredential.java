package com.cyrazo.androidfree.calendar.google;

import android.content.Context;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;

import java.io.IOException;

/**
 * Implements a GoogleAccountCredential that caches the result of the getToken call.
 */
public class AccountCredential extends GoogleAccountCredential {
    String mAuthToken = null;

    public AccountCredential(Context context, String scopeUri) {
        super(context, scopeUri);
    }

    @Override
    public String getToken() throws IOException, GoogleAuthException {
        // Only a non-null token is cached, and it is never cleared here, so an expired token keeps
        // being returned by this instance.
        if (mAuthToken == null) {
            mAuthToken = super.getToken();
        }

        return mAuthToken;
    }

    /**
     * Returns null until getToken has succeeded once, and never fetches a token itself.
     */
    public String getCachedAuthToken() {
        return mAuthToken;
    }
}
