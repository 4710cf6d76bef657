/*
 * Describes an authorization granted by an outside provider, with an ID, scope, provider name and
 * a credentials string. getGoogleExternalAuth builds a ready instance: a new ID from
 * UUID_GENERATOR, provider "google", the given scope URL and the token wrapped in a JSON object
 * string.
 */
package com.cyrazo.android.newmodel;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class ExternalAuth extends Model
{
    public static ExternalAuth getGoogleExternalAuth(String authToken, String acccountScopeProtocolUrl)
    {
        ExternalAuth ExternalAuth = new ExternalAuth();
        ExternalAuth.setAuthId(UUID_GENERATOR.getUUID().toString());
        ExternalAuth.mProvider="google";
        ExternalAuth.mScope=acccountScopeProtocolUrl;
        // For token abc the credentials become {"access_token":"abc"}.
        ExternalAuth.mCredentials="{\"access_token\":\""+ authToken + "\"}";
        return ExternalAuth;
    }
    
    @Override
    @JsonIgnore
    public String getId()
    {
        // The auth ID doubles as the model ID, so it stays null until setAuthId is called.
        return getAuthId();
    }
    
    public String getAuthId()
    {
        return mAuthId;
    }
    
    public void setAuthId(String accId)
    {
        mAuthId = accId;
    }
    
    public String getScope()
    {
        return mScope;
    }
    
    public void setScope(String scope)
    {
        mScope = scope;
    }
    
    public String getProvider()
    {
        return mProvider;
    }
    
    public void setProvider(String provider)
    {
        mProvider = provider;
    }
    
    public String getCredentials()
    {
        return mCredentials;
    }
    
    public void setCredentials(String credentials)
    {
        mCredentials = credentials;
    }
    
    private String mAuthId = null;
    private String mScope = null;
    private String mProvider = null;
    private String mCredentials = null;
}
