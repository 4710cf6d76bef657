/*
 * Handles the install-referrer broadcast. It saves the raw referrer text in preferences, turns its
 * UTM query parameters into named analytics properties and sends them as one "Install Referrer"
 * event. The static getReferrerProperties does the parsing on its own, so other code can call it
 * without the receiver.
 */
package com.cyrazo.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.cyrazo.android.util.AnalyticsUtils;
import com.cyrazo.android.util.PreferencesUtils;

import java.util.HashMap;
import java.util.Map;

public class InstallReferrerBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrerString = intent.getExtras().getString("referrer");
        PreferencesUtils.putString(context, PreferencesUtils.CoziPreference.ANALYTICS_INSTALL_REFERRER, referrerString);

        Log.d("COZI referrer", "" + referrerString);

        // Log analytics event
        Map<String, Object> properties = new HashMap<String, Object>(getReferrerProperties(referrerString));

        // When no UTM key was found, the raw referrer is sent instead, so the event always carries
        // at least one property.
        if (properties.isEmpty()) {
            properties.put("Referrer", referrerString);
        }
        AnalyticsUtils.AppsFlyerEvent(context, "Install Referrer", properties);
    }

    public static Map<String, String> getReferrerProperties(String referrer) {
        String[] referrerKeys = {"utm_campaign", "utm_source", "utm_medium", "utm_term", "utm_content"};
        // This array runs parallel to referrerKeys by index; for example, utm_medium at index 2 is
        // reported as Medium.
        String[] analyticsKeys = {"Campaign", "Source", "Medium", "Term", "Content"};

        // The prefix makes Uri.parse read the referrer as a query string. For example,
        // "utm_source=a&utm_medium=b" gives {Source=a, Medium=b}, and keys that are missing are
        // skipped.
        final String referrerPrefix = "http://localhost?";

        Uri url = Uri.parse(referrerPrefix + referrer);

        Map<String, String> properties = new HashMap<String, String>();
        if (url != null) {
            for (int i = 0; i < referrerKeys.length; ++i) {
                String value = url.getQueryParameter(referrerKeys[i]);
                if (value != null) {
                    properties.put(analyticsKeys[i], value);
                }
            }
        }

        return properties;
    }
}
