// Stand-in for Xiaomi's GetApps install-referrer client (com.miui.referrer:homereferrer), which
// Maven Central does not serve: the listener the attribution SDK gives a connection.
package com.miui.referrer.api;

public interface GetAppsReferrerStateListener {
    void onGetAppsReferrerSetupFinished(int responseCode);

    void onGetAppsServiceDisconnected();
}
