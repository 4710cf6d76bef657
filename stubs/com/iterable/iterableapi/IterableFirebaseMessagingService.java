// Stand-in for the Iterable Android SDK's push handler (com.iterable:iterableapi), which Maven
// Central does not serve: only the members the app calls. A message is Iterable's when its data
// carries the "itbl" payload; the stand-in shows and sends nothing.
package com.iterable.iterableapi;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Overrides neither onMessageReceived nor onNewToken; Iterable's class routes both to the methods
 * below.
 */
public class IterableFirebaseMessagingService extends FirebaseMessagingService {

    /** Whether the message is an Iterable push. */
    public static boolean handleMessageReceived(Context context, RemoteMessage remoteMessage) {
        return remoteMessage.getData().containsKey("itbl");
    }

    /** The stand-in registers the token nowhere. */
    public static void handleTokenRefresh() {
    }
}
