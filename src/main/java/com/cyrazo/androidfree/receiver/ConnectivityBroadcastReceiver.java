/*
 * Receiver whose onReceive does nothing, so every broadcast sent to it is ignored.
 */
package com.cyrazo.androidfree.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ConnectivityBroadcastReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
    }
}
