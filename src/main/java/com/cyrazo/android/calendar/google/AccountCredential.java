package com.cyrazo.android.calendar.google;

import android.content.Context;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;

import java.io.IOException;

/**
 * Credential that fetches its OAuth token once and then keeps returning that same token for the
 * life of this object.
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
        // even if that token has since expired.
        if (mAuthToken ==null) 
        {
            mAuthToken = super.getToken();
        }
        return mAuthToken;
    }
    
    /**
     * Returns null until getToken has been called successfully at least once.
     */
    public String getCachedAuthToken()
    {
    	return mAuthToken;
    }

}
