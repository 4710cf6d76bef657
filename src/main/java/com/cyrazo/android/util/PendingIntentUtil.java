/*
 * Thin wrappers that build PendingIntents for activities, broadcasts and services, each with
 * FLAG_IMMUTABLE so the app that fires it cannot fill in or change the wrapped Intent. The
 * caller's request code and Intent together identify which PendingIntent is returned.
 */
package com.cyrazo.android.util;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class PendingIntentUtil {

    public static PendingIntent getActivityImmutablePendingIntent(Context context, int code, Intent intent) {
        return PendingIntent.getActivity(context, code, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    public static PendingIntent getBroadcastImmutablePendingIntent(Context context, int code, Intent intent) {
        return PendingIntent.getBroadcast(context, code, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    public static PendingIntent getServiceImmutablePendingIntent(Context context, int code, Intent intent) {
        return PendingIntent.getService(context, code, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Adds FLAG_UPDATE_CURRENT, so when a matching PendingIntent already exists its extras are
     * replaced with this Intent's instead of kept.
     */
    public static PendingIntent getActivityUpdateCurrentPendingIntent(Context context, int code, Intent intent) {
        int flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        return PendingIntent.getActivity(context, code, intent, flag);
    }
}
