package com.cyrazo.android.data.newmodel;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * Class that represents an external calendar's authorization data. This is the local representation.
 */
public class ExternalAuth extends Model {

	private String mAuthId = null;
	private String mScope = null;
	private String mProvider = null;
	private String mCredentials = null;
	
	/**
	 * @param token access token to authenticator
	 * @param email scope of the authorization
	 * @return returns a Google-specific external auth instance.
	 */
	public static ExternalAuth getGoogleExternalAuth(String token, String email) {
		// The token is concatenated into a JSON object without escaping, so a token holding a
		// quote or backslash would produce malformed credentials.
		final ExternalAuth auth = new ExternalAuth();
		auth.setAuthId(UUID_GENERATOR.getUUID().toString());
		auth.mProvider = "google";
		auth.mScope = email;
		auth.mCredentials = "{\"access_token\":\"" + token + "\"}";
		return auth;
	}
	
	/**
	 * The auth id doubles as the model id; it is not written separately to JSON.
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
		mAuthId = authId;
	}

	public String getScope() {
		return mScope;
	}

	public void setScope(String scope) {
		mScope = scope;
	}

	public String getProvider() {
		return mProvider;
	}

	public void setProvider(String provider) {
		mProvider = provider;
	}

	public String getCredentials() {
		return mCredentials;
	}

	public void setCredentials(String credentials) {
		mCredentials = credentials;
	}
}
