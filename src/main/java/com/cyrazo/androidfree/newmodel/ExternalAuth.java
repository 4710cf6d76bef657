/*
 * Holds an external sign-in record (id, scope, provider, credentials) for JSON mapping.
 * getGoogleExternalAuth builds one for the "google" provider, with an id from Model.UUID_GENERATOR
 * and the access token wrapped in a one-field JSON object.
 */
package com.cyrazo.androidfree.newmodel;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class ExternalAuth extends Model {

  private String mAuthId = null;
  private String mScope = null;
  private String mProvider = null;
  private String mCredentials = null;

  public ExternalAuth() {

  }

  public static ExternalAuth getGoogleExternalAuth(String accessToken, String scope) {

    ExternalAuth externalAuth = new ExternalAuth();
    externalAuth.setAuthId(Model.UUID_GENERATOR.getUUID().toString());
    externalAuth.mProvider = "google";
    externalAuth.mScope = scope;
    // Example: access token abc gives the credentials {"access_token":"abc"}.
    externalAuth.mCredentials = "{\"access_token\":\"" + accessToken + "\"}";

    return externalAuth;
  }

  /**
   * Ignored in JSON, so the id appears there only through getAuthId.
   */
  @Override
  @JsonIgnore
  public String getId() {
    return getAuthId();
  }

  public String getAuthId() {
    return mAuthId;
  }

  public void setAuthId(String newId) {
    mAuthId = newId;
  }

  public String getScope() {
    return mScope;
  }

  public void setScope(String newScope){
    mScope = newScope;
  }

  public String getProvider() {
    return mProvider;
  }

  public void setProvider(String newProvider) {
    mProvider = newProvider;
  }

  public String getCredentials() {
    return mCredentials;
  }

  public void setCredentials(String newCredentials) {
    mCredentials = newCredentials;
  }


}
