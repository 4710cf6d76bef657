/*
 * Maps three broadcast actions onto static calls of the notification service: updated reminders
 * request showing a notification, an updated appointment reports a calendar change, and device
 * boot initializes its timer; other actions are ignored.
 */
package com.cyrazo.androidfree.notificationservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationServiceReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("com.cyrazo.androidfree.actions.PENDING_REMINDERS_UPDATED")) {
            CoziNotificationService.sendShowNotificationIntent(context);
        } else if (intent.getAction().equals("com.cyrazo.androidfree.actions.APPOINTMENT_UPDATED")) {
            CoziNotificationService.sendCalendarChangedIntent(context);
        } else if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            CoziNotificationService.initTimer(context);
        }
    }

}
