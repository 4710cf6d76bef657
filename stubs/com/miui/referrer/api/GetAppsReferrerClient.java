// Stand-in for Xiaomi's GetApps install-referrer client (com.miui.referrer:homereferrer), which
// Maven Central does not serve. The attribution SDK names it in a class it loads as it is
// initialised, which a JVM cannot load without it. The GetApps store can't be reached, so every
// connection reports that the feature is not supported, as on a device without that store.
package com.miui.referrer.api;

import android.content.Context;

public class GetAppsReferrerClient {

    /** The answer a connection gets when the device has no GetApps store. */
    public static final int FEATURE_NOT_SUPPORTED = 2;

    public static final Companion Companion = new Companion();

    public static final class Companion {
        public Builder newBuilder(Context context) {
            return new Builder();
        }
    }

    public static final class Builder {
        public GetAppsReferrerClient build() {
            return new GetAppsReferrerClient();
        }
    }

    public void startConnection(GetAppsReferrerStateListener listener) {
        listener.onGetAppsReferrerSetupFinished(FEATURE_NOT_SUPPORTED);
    }

    public boolean isReady() {
        return false;
    }

    /** Only a connected client has a referrer to give. */
    public GetAppsReferrerDetails getInstallReferrer() {
        throw new IllegalStateException("not connected to the GetApps store");
    }

    public void endConnection() {
    }
}
