package com.cyrazo.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyrazo.android.R;
import com.cyrazo.android.widget.CoziAlertDialog;
import com.cyrazo.data.model.ClientStatus;
import com.cyrazo.data.util.LogUtils;

/**
 *
 * Logic for what to do on the client based on server recommendation.
 *
 */
public class ClientUpdateUtils
{
    /**
     * Holds the epoch milliseconds of the last throttled update dialog.
     */
    private static final String KEY_LAST_DIALOG = "lastDialog";

    private ClientUpdateUtils()
    {
        // don't allow instantiation
    }

    /**
     * Gets the screen/dialog display interval.
     *
     * @param context - the context to read resources from
     * @return - the new intervalInMs
     */
    private static long getInterval(Context context)
    {
        int interval;
        // The resource is chosen by whether logging is enabled, not by the build type. The int
        // value is widened to a long of milliseconds.
        if (LogUtils.logEnabled())
        {
            interval = context.getResources().getInteger(R.integer.update_dialog_interval_debug);
        }
        else
        {
            interval = context.getResources().getInteger(R.integer.update_dialog_interval);
        }
        return interval;
    }

    /**
     * Determines whether to display home page warning
     *
     * @param status - the status of the client
     * @return -  whether to display home page messaging
     */
    public static boolean showHomePageMessaging(ClientStatus status)
    {
        // A plain "update" gets home page messaging only; in-area messaging below leaves it out.
        return (status != null && ("update".equals(status.getStatus()) ||
                "importantUpdate".equals(status.getStatus()) ||
                "criticalUpdate".equals(status.getStatus()) ||
                "clientDeprecated".equals(status.getStatus())));
    }

    /**
     * Determines whether to display messaging in the in area
     *
     * @param status - the status of the client
     * @return -  whether to display in area messaging
     */
    public static boolean showInAreaMesssaging(ClientStatus status)
    {
        return (status != null && ("importantUpdate".equals(status.getStatus()) ||
                "criticalUpdate".equals(status.getStatus()) ||
                "clientDeprecated".equals(status.getStatus())));
    }

    /**
     *
     * Gets the version specific in area messaging
     *
     * @param status - the current client status
     * @return the version specific in area string
     */
    public static int getInAreaMessaging(ClientStatus status)
    {
        // 0 means there is no in-area message, for null or any other status; callers must check
        // for it before using it as a resource id.
        int message = 0;
        if (status != null)
        {
            if ("importantUpdate".equals(status.getStatus()))
            {
                message = R.string.message_update_in_area_1;
            }
            else if ("criticalUpdate".equals(status.getStatus()))
            {
                message = R.string.message_update_in_area_2;
            }
            else if ("clientDeprecated".equals(status.getStatus()))
            {
                message = R.string.message_update_in_area_2;
            }
        }
        return message;
    }

    /**
     * Determines whether to show a dialog
     *
     * @param context the context
     * @param status - the status of the client
     * @return -  whether to show a dialog
     */
    public static boolean showDialogMessaaging(Context context, ClientStatus status)
    {

        boolean showDialog = false;
        if (status != null)
        {
            // server is expecting a client update.
            if ("clientDeprecated".equals(status.getStatus()) || "importantUpdate".equals(status.getStatus()))
            {
                // server requires an update. just display the message once per interval when the user takes an action.
                SharedPreferences clientStatusPreferences = context.getSharedPreferences(ClientStatus.class.getName(), Context.MODE_PRIVATE);
                // get the last time we showed the message
                long lastDialogInMs = clientStatusPreferences.getLong(KEY_LAST_DIALOG, 0L);
                // check to see if it was longer than the interval
                long currentTimeInMs = System.currentTimeMillis();
                // If the stored time is 0, the dialog shows at once. If the clock moves backward,
                // the difference turns negative and the dialog stays hidden until the interval
                // passes after the stored time.
                if (currentTimeInMs - lastDialogInMs > getInterval(context))
                {
                    // log that we last showed the dialog
                    SharedPreferences.Editor clientStatusPreferencesEditor = clientStatusPreferences.edit();
                    clientStatusPreferencesEditor.putLong(KEY_LAST_DIALOG, currentTimeInMs);
                    clientStatusPreferencesEditor.apply();

                    // show the dialog
                    showDialog = true;
                }
            }
            else if ("unsupported".equals(status.getStatus()) || "criticalUpdate".equals(status.getStatus()))
            {
                // the user has an unsupported client, show the error every time
                showDialog = true;
            }
        }
        return showDialog;
    }

    /**
     * Generates a dialog based on current client status. if no client ID has been registered with the
     * server, the current client status will be null.
     *
     * @param status - the current client status
     * @param context - the context to call from
     *
     * @return -  the CoziAlertDialog
     */
    public static CoziAlertDialog getUpdateDialog(Context context, ClientStatus status)
    {
        boolean hasCancelButton = true;
        int cancelButtonTextResId = R.string.button_update_later;
        int okButtonTextResId = R.string.button_update_now;
        boolean cancellable = true;

        // For a null or unknown status the defaults below apply: cancellable, with update now and
        // later buttons.
        if (status != null && ("update".equals(status.getStatus())|| "importantUpdate".equals(status.getStatus())))
        {
            // Update and Important update are close enough
            okButtonTextResId = R.string.button_update_now;
        }
        else if (status != null && "criticalUpdate".equals(status.getStatus()))
        {
            // the user has a soon to be unsupported client
            hasCancelButton = false;
            cancellable = false;
        }
        else if (status != null && "clientDeprecated".equals(status.getStatus()))
        {
            // server requires an update.
            cancelButtonTextResId = R.string.button_install_later;
            okButtonTextResId = R.string.button_install_now;
        }
        else if (status != null && "unsupported".equals(status.getStatus()))
        {
            hasCancelButton = false;
            cancellable = false;
            okButtonTextResId = R.string.button_ok;
        }

        // The cancel button and cancellable flag must be fixed here at construction; critical and
        // unsupported statuses cannot be dismissed.
        CoziAlertDialog dialog = new CoziAlertDialog(context, hasCancelButton, cancellable);
        dialog.setTitle(getDialogTitle(context, status));
        dialog.setMessage(getDialogMessage(context, status));
        if (hasCancelButton)
        {
            dialog.setCancelButtonText(cancelButtonTextResId);
        }
        dialog.setOkButtonText(okButtonTextResId);
        return dialog;
    }

    /**
     * Generate a dialog title based on the status of the client
     *
     * @param status - the current client status
     * @param context - the context to get the string reference
     *
     * @return -  the title of the dialog
     */
    private static String getDialogTitle(Context context, ClientStatus status)
    {
        String dialogTitle = null;

        if (status != null)
        {
            // use the dialog message and dialog title if they exist to provide more control over the text.
            dialogTitle = status.getUpdateTitle();

            if (dialogTitle == null)
            {
                // A plain update with no server title gets a null title.
                if ("update".equals(status.getStatus()))
                {
                    // a plain update has no default title
                    dialogTitle = null;
                }
                else if ("importantUpdate".equals(status.getStatus()))
                {
                    dialogTitle = context.getString(R.string.message_update_important);
                }
                else if ("criticalUpdate".equals(status.getStatus()))
                {
                    dialogTitle = context.getString(R.string.message_update_critical);
                }
                else if ("clientDeprecated".equals(status.getStatus()))
                {
                    dialogTitle = context.getString(R.string.message_update_deprecated);
                }
                else if ("unsupported".equals(status.getStatus()))
                {
                    dialogTitle = context.getString(R.string.message_unsupported_title);
                }
            }
        }
        return dialogTitle;
    }

    /**
     * Generate a dialog message based on the status of the client
     *
     * @param status - the current client status
     * @param context - the context to get the string reference
     *
     * @return -  the message of the dialog
     */
    private static String getDialogMessage(Context context, ClientStatus status)
    {
        String dialogMessage = null;

        if (status != null)
        {
            // use the dialog message and dialog title if they exist to provide more control over the text.
            
            dialogMessage = status.getUpdateMessage();
            if (dialogMessage == null)
            {
                if ("update".equals(status.getStatus()))
                {
                    // a plain update has no default message
                    dialogMessage = null;
                }
                else if ("importantUpdate".equals(status.getStatus()))
                {
                    dialogMessage = context.getString(R.string.message_update_important_msg);
                }
                else if ("criticalUpdate".equals(status.getStatus()))
                {
                    dialogMessage = context.getString(R.string.message_update_critical_msg);
                }
                else if ("clientDeprecated".equals(status.getStatus()))
                {
                    dialogMessage = context.getString(R.string.message_update_deprecated_msg);
                }
                else if ("unsupported".equals(status.getStatus()))
                {
                    dialogMessage = context.getString(R.string.message_unsupported);
                }
            }
        }
        return dialogMessage;
    }

}
