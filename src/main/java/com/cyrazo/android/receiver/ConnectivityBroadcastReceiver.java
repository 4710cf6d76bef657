/*
 * A broadcast receiver whose callback returns at once, so each intent delivered to it causes no
 * state change or side effect.
 */
package com.cyrazo.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ConnectivityBroadcastReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(final Context context, final Intent intent)
    {
        // Connectivity changes are received but not acted upon.
    }
}
