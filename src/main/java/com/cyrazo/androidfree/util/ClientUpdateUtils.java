/*
 * Decides from the ClientStatus status string whether, and how, to prompt the user to update the
 * app: home-page messaging, in-area text and a dialog. The values handled are update,
 * importantUpdate, criticalUpdate, clientDeprecated and unsupported, and every method treats a
 * null status as no messaging. showDialogMessaaging throttles the two milder dialog statuses with
 * a timestamp kept in shared preferences. getUpdateDialog picks buttons and icon by severity and
 * prefers the server-supplied title and message over the built-in strings.
 */
package com.cyrazo.androidfree.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyrazo.androidfree.R;
import com.cyrazo.androidfree.model.ClientStatus;
import com.cyrazo.androidfree.widget.CoziAlertDialog;

public class ClientUpdateUtils
{
    /**
     * Key in the preferences file named after the ClientStatus class; it holds the time in
     * milliseconds when a throttled dialog was last allowed.
     */
    private static String KEY_LAST_DIALOG = "lastDialog";

    private ClientUpdateUtils()
    {
    }
    
    /**
     * Reads the throttle interval from integer resources, using the debug value when logging is
     * enabled; it is compared with a millisecond difference, so the resource values count as
     * milliseconds.
     */
    private static long getInterval(Context context)
    {
        long interval;
        if (LogUtils.logEnabled(context))
        {
            interval = context.getResources().getInteger(R.integer.update_dialog_interval_debug);
        }
        else
        {
            interval = context.getResources().getInteger(R.integer.update_dialog_interval);
        }
        
        return interval;
    }

    public static boolean showHomePageMessaging(ClientStatus status)
    {
        // Plain "update" qualifies for home-page messaging but not for in-area messaging;
        // "unsupported" qualifies for neither.
        return (status != null && ("update".equals(status.getStatus()) || "importantUpdate".equals(status.getStatus()) || "criticalUpdate".equals(status.getStatus()) || "clientDeprecated".equals(status.getStatus())));
    }

    public static boolean showInAreaMesssaging(ClientStatus status)
    {
        return (status != null && ("importantUpdate".equals(status.getStatus()) || "criticalUpdate".equals(status.getStatus()) || "clientDeprecated".equals(status.getStatus())));
    }

    /**
     * Returns a string resource id, or 0 when no in-area text applies; critical and deprecated
     * share the same string.
     */
    public static int getInAreaMessaging(ClientStatus status)
    {
        int resource = 0;

        if (status != null)
        {
            if ("importantUpdate".equals(status.getStatus()))
            {
                resource = R.string.message_update_in_area_1;
            }
            else if ("criticalUpdate".equals(status.getStatus()))
            {
                resource = R.string.message_update_in_area_2;
            }
            else if ("clientDeprecated".equals(status.getStatus()))
            {
                resource = R.string.message_update_in_area_2;
            }
        }

        return resource;
    }

    public static boolean showDialogMessaaging(Context context, ClientStatus status)
    {
        boolean show = false;

        if (status != null)
        {
            // These two statuses are throttled. For example, with an interval of 3000, a last time
            // of 1000 and a current time of 5000, the difference 4000 exceeds 3000, so the dialog
            // shows and 5000 is stored.
            if ("clientDeprecated".equals(status.getStatus()) || "importantUpdate".equals(status.getStatus()))
            {
                SharedPreferences sp = context.getSharedPreferences(ClientStatus.class.getName(), Context.MODE_PRIVATE);
                // The default of 0 means the first check shows the dialog as long as the current
                // time exceeds the interval.
                long lastTime = sp.getLong(KEY_LAST_DIALOG, 0);
                long currentTime = System.currentTimeMillis();

                if ((currentTime - lastTime) > getInterval(context))
                {
                    show = true;

                    SharedPreferences.Editor edit = sp.edit();
                    edit.putLong(KEY_LAST_DIALOG, currentTime);
                    // The timestamp is stored when the decision is made, not when the dialog is
                    // shown, so a dialog that is never displayed still restarts the interval.
                    edit.commit();
                }
            }
            else
            {
                // Unsupported and critical statuses show on every call without throttling; plain
                // "update" and unknown values never show.
                show = ("unsupported".equals(status.getStatus()) || "criticalUpdate".equals(status.getStatus()));
            }
        }

        return show;
    }

    public static CoziAlertDialog getUpdateDialog(Context context, ClientStatus status)
    {
        boolean includeCancel = true;
        boolean hideIcon = true;
        int okText = R.string.button_update_now;
        int cancelText = R.string.button_update_later;

        // Null, update and importantUpdate keep the defaults: a cancel button, a hidden icon, and
        // update-now and update-later labels.
        if (status == null || "update".equals(status.getStatus()) || "importantUpdate".equals(status.getStatus()))
        {
            // do nothing...
        }
        else if ("criticalUpdate".equals(status.getStatus()))
        {
            includeCancel = false;
            hideIcon = false;
        }
        else if ("clientDeprecated".equals(status.getStatus()))
        {
            cancelText = R.string.button_install_later;
            okText = R.string.button_install_now;
        }
        else if ("unsupported".equals(status.getStatus()))
        {
            includeCancel = false;
            hideIcon = false;
            okText = R.string.button_ok;
        }

        CoziAlertDialog d = new CoziAlertDialog(context, includeCancel, hideIcon);
        d.setTitle(getDialogTitle(context, status));
        d.setMessage(getDialogMessage(context, status));
        // The cancel label is applied only when the dialog was built with a cancel button.
        if (includeCancel)
        {
            d.setCancelButtonText(cancelText);
        }
        d.setOkButtonText(okText);

        return d;
    }
    
    /**
     * A server-supplied title always wins; without one, plain "update" and unrecognized statuses
     * keep a null title, and a null status also gives null.
     */
    private static String getDialogTitle(Context context, ClientStatus status)
    {
        String updateTitle = null;

        if (status != null)
        {
            updateTitle = status.getUpdateTitle();

            if (updateTitle == null && !"update".equals(status.getStatus()))
            {
                if ("importantUpdate".equals(status.getStatus()))
                {
                    updateTitle = context.getString(R.string.message_update_important);
                }
                else if ("criticalUpdate".equals(status.getStatus()))
                {
                    updateTitle = context.getString(R.string.message_update_critical);
                }
                else if ("clientDeprecated".equals(status.getStatus()))
                {
                    updateTitle = context.getString(R.string.message_update_deprecated);
                }
                else if ("unsupported".equals(status.getStatus()))
                {
                    updateTitle = context.getString(R.string.message_unsupported_title);
                }
            }
        }

        return updateTitle;
    }

    /**
     * Same rule as the title: the server message first, then a built-in string chosen by status,
     * otherwise null.
     */
    private static String getDialogMessage(Context context, ClientStatus status)
    {
        String updateMessage = null;

        if (status != null)
        {
            updateMessage = status.getUpdateMessage();

            if (updateMessage == null && !"update".equals(status.getStatus()))
            {
                if ("importantUpdate".equals(status.getStatus()))
                {
                    updateMessage = context.getString(R.string.message_update_important_msg);
                }
                else if ("criticalUpdate".equals(status.getStatus()))
                {
                    updateMessage = context.getString(R.string.message_update_critical_msg);
                }
                else if ("clientDeprecated".equals(status.getStatus()))
                {
                    updateMessage = context.getString(R.string.message_update_deprecated_msg);
                }
                else if ("unsupported".equals(status.getStatus()))
                {
                    updateMessage = context.getString(R.string.message_unsupported);
                }
            }
        }

        return updateMessage;
    }
}
