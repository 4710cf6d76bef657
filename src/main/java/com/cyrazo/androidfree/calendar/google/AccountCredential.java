package com.cyrazo.androidfree.calendar.google;

import android.content.Context;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpStatusCodes;
import com.google.api.client.http.HttpUnsuccessfulResponseHandler;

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
        // Only a non-null token is cached; it is cleared when the server rejects a request as
        // unauthorized, so the retry fetches a new token.
        if (mAuthToken == null) {
            mAuthToken = super.getToken();
        }

        return mAuthToken;
    }

    @Override
    public void initialize(HttpRequest request) {
        super.initialize(request);
        final HttpUnsuccessfulResponseHandler handler = request.getUnsuccessfulResponseHandler();
        request.setUnsuccessfulResponseHandler(new HttpUnsuccessfulResponseHandler() {
            @Override
            public boolean handleResponse(HttpRequest req, HttpResponse response, boolean supportsRetry)
                    throws IOException {
                if (response.getStatusCode() == HttpStatusCodes.STATUS_CODE_UNAUTHORIZED) {
                    mAuthToken = null;
                }
                return handler != null && handler.handleResponse(req, response, supportsRetry);
            }
        });
    }

    /**
     * Returns null until getToken has succeeded once, and never fetches a token itself.
     */
    public String getCachedAuthToken() {
        return mAuthToken;
    }
}
