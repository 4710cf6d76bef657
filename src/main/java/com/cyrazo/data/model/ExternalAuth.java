/*
 * Holds one authorization record for an external provider, keyed by its auth id, which also serves
 * as the model id through getId. The static factory builds a Google record with a fresh UUID and
 * wraps the access token in a small JSON credentials string.
 */
package com.cyrazo.data.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class ExternalAuth extends Model {

   private String mAuthId = null;
   private String mScope = null;
   private String mProvider = null;
   private String mCredentials = null;

   public static ExternalAuth getGoogleExternalAuth(String authToken, String scope) {
      ExternalAuth externalAuth = new ExternalAuth();
      externalAuth.setAuthId(UUID_GENERATOR.getUUID().toString());
      externalAuth.mProvider = "google";
      externalAuth.mScope = scope;
      // Credentials are kept as raw JSON text; for token abc the stored value becomes
      // {"access_token":"abc"}.
      externalAuth.mCredentials ="{\"access_token\":\"" + authToken + "\"}";
      return externalAuth;
   }

   /**
    * getId is excluded from JSON, so the id appears in serialized output only through the authId
    * property.
    */
   @Override
   @JsonIgnore
   public String getId() {
      return getAuthId();
   }

   public String getAuthId() {
      return mAuthId;
   }

   public void setAuthId(String authId) {
      this.mAuthId = authId;
   }

   public String getScope() {
      return mScope;
   }

   public void setScope(String scope) {
      this.mScope = scope;
   }

   public String getProvider() {
      return mProvider;
   }

   public void setProvider(String provider) {
      this.mProvider = provider;
   }

   public String getCredentials() {
      return mCredentials;
   }

   public void setCredentials(String credentials) {
      this.mCredentials = credentials;
   }
}
