package com.cyrazo.android.util;

import android.app.Activity;

/**
 * The CalendarNotificationMessage is the class that sits between the HTML page and Java application
 * for event notification.  The HTML will communicate through this class to keep updates in sync with
 * the application.
 */
public class CalendarNotificationMessage extends CoziJavascriptInterface
{
    /**
     * Local asset page loaded by the web view; the base interface uses it to talk to the app.
     */
    protected static final String URL_CALENDAR_NOTIFICATION_JS_PAGE = "file:///android_asset/calendar-notification-js-page.htm";
    /**
     * Creates a new Webview JavascriptInterface object.
     *
     * @param activity  Activity being invoked by.
     * @param onDSEvent Listener to handle result.
     */
    public CalendarNotificationMessage(Activity activity, CoziJavascriptInterface.OnResult onDSEvent)
    {
        super(activity, onDSEvent);
    }

    @Override
    protected String getJSPage()
    {
        // Supplies this subclass's page to the base interface.
        return URL_CALENDAR_NOTIFICATION_JS_PAGE;
    }
}
