// Stand-in for the Iterable Android SDK (com.iterable:iterableapi), which Maven Central does not
// serve: only the members the app calls. It keeps the signed-in user and the in-app pause state
// locally and sends nothing anywhere.
package com.iterable.iterableapi;

public class IterableApi {

    private static final IterableApi INSTANCE = new IterableApi();

    private final IterableInAppManager mInAppManager = new IterableInAppManager();
    private String mUserId;

    public static IterableApi getInstance() {
        return INSTANCE;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public String getUserId() {
        return mUserId;
    }

    public IterableInAppManager getInAppManager() {
        return mInAppManager;
    }

    /**
     * The stand-in knows no tracked links, so no link is handled here.
     */
    public boolean handleAppLink(String uri) {
        return false;
    }
}
