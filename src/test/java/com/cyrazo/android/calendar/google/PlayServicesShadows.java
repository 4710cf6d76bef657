// Stand-ins (Robolectric shadows) for the Google Play services that a device has and Robolectric
// hasn't: Play services count as installed, and GoogleAuthUtil hands the chosen Google account an
// OAuth token for the scope it asks, without reaching Google. The Calendar API answers through
// the AndroidHttp stand-in in stubs/ from the calendars the test gives.
package com.cyrazo.android.calendar.google;

import android.content.Context;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public final class PlayServicesShadows {

    private PlayServicesShadows() {
    }

    @Implements(GooglePlayServicesUtil.class)
    public static class ShadowPlayServicesUtil {
        @Implementation
        protected static int isGooglePlayServicesAvailable(Context context) {
            // Any context gets SUCCESS, so Play services always count as available.
            return ConnectionResult.SUCCESS;
        }
    }

    @Implements(GoogleAuthUtil.class)
    public static class ShadowAuthUtil {
        @Implementation
        protected static String getToken(Context context, String accountName, String scope) {
            return "ya29." + accountName;
        }
    }
}
