package com.cyrazo.android.calendar.google;

import android.content.Context;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpStatusCodes;
import com.google.api.client.http.HttpUnsuccessfulResponseHandler;

import java.io.IOException;

/**
 * Credential that fetches its OAuth token once and then keeps returning that same token until the
 * server rejects it.
 */
public class AccountCredential extends GoogleAccountCredential 
{
    String mAuthToken = null;
    
	public AccountCredential(Context context, String scopeSpec) 
    {
		super(context, scopeSpec);
	}

	@Override
    public String getToken() throws IOException, GoogleAuthException 
    {
        // Only the first call reaches the token service; a later call returns the cached value
        // until the server rejects a request as unauthorized, so the retry fetches a new token.
        if (mAuthToken ==null) 
        {
            mAuthToken = super.getToken();
        }
        return mAuthToken;
    }

    @Override
    public void initialize(HttpRequest request)
    {
        super.initialize(request);
        final HttpUnsuccessfulResponseHandler handler = request.getUnsuccessfulResponseHandler();
        request.setUnsuccessfulResponseHandler(new HttpUnsuccessfulResponseHandler()
        {
            @Override
            public boolean handleResponse(HttpRequest req, HttpResponse response, boolean supportsRetry)
                    throws IOException
            {
                if (response.getStatusCode() == HttpStatusCodes.STATUS_CODE_UNAUTHORIZED)
                {
                    mAuthToken = null;
                }
                return handler != null && handler.handleResponse(req, response, supportsRetry);
            }
        });
    }
    
    /**
     * Returns null until getToken has been called successfully at least once.
     */
    public String getCachedAuthToken()
    {
    	return mAuthToken;
    }

}
