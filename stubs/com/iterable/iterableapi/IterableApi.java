// Stand-in for the Iterable Android SDK (com.iterable:iterableapi), which Maven Central does not
// serve: only the members the app calls. It keeps the signed-in user, the JWT its config's auth
// handler gives for that user, and the in-app pause state locally, and sends nothing anywhere.
package com.iterable.iterableapi;

import android.content.Context;

public class IterableApi {

    private static final IterableApi INSTANCE = new IterableApi();

    private final IterableInAppManager mInAppManager = new IterableInAppManager();
    private IterableConfig mConfig;
    private volatile String mUserId;
    private volatile String mAuthToken;

    public static IterableApi getInstance() {
        return INSTANCE;
    }

    /** Sets up the SDK with the app's key and settings, as the app does before it names a user. */
    public static void initialize(Context context, String apiKey, IterableConfig config) {
        // Only the config is kept. The context and API key, which the real SDK stores to make its
        // requests, are dropped.
        INSTANCE.mConfig = config;
    }

    /**
     * Names the signed-in user (null: signed out) and drops the earlier user's JWT; with an auth
     * handler the SDK then asks it for the new user's JWT, on a thread of its own.
     */
    public void setUserId(String userId) {
        mUserId = userId;
        mAuthToken = null;
        IterableAuthHandler authHandler = mConfig != null ? mConfig.authHandler : null;
        if (userId != null && authHandler != null) {
            new Thread(() -> requestAuthToken(userId, authHandler), "IterableAuth").start();
        }
    }

    private void requestAuthToken(String userId, IterableAuthHandler authHandler) {
        try {
            String token = authHandler.onAuthTokenRequested();
            if (token != null && userId.equals(mUserId)) {
                mAuthToken = token;
                authHandler.onTokenRegistrationSuccessful(token);
            }
        } catch (RuntimeException e) {
            authHandler.onTokenRegistrationFailed(e);
        }
    }

    public String getUserId() {
        return mUserId;
    }

    /** The JWT the SDK sends with the current user's requests, or null. */
    public String getAuthToken() {
        return mAuthToken;
    }

    public IterableInAppManager getInAppManager() {
        return mInAppManager;
    }

    /**
     * The stand-in knows no tracked links, so no link is handled here.
     */
    public boolean handleAppLink(String uri) {
        // Always false, whereas the real SDK resolves an Iterable tracked link and returns true
        // for it.
        return false;
    }
}
