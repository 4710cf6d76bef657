// Stand-in for AppsFlyer's optional License Verification Library (com.appsflyer:lvl), which Maven
// Central does not serve here. The attribution SDK names it in a class it loads on every token
// update; on a JVM that class cannot load without it. Google Play's licensing service can't be
// reached, so every check reports a failure to its listener, as on a device without Play.
package com.appsflyer.lvl;

import android.content.Context;

public class AppsFlyerLVL {

    public interface resultListener {
        void onLvlResult(String signedData, String signature);

        void onLvlFailure(Exception e);
    }

    public static void checkLicense(long nonce, Context context, resultListener listener) {
        // Fails at once on the caller's thread; the real library answers later.
        listener.onLvlFailure(new Exception("licensing service not available"));
    }
}
