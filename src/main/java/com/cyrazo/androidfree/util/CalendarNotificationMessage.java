/*
 * Produces calendar notification text by running a JavaScript text generator in a bundled asset
 * page, with the household and the old and new appointments passed in as JSON; the superclass
 * loads the page, retries the call and delivers the result to the OnResult callback.
 */
package com.cyrazo.androidfree.util;

import android.annotation.SuppressLint;
import android.app.Activity;

import com.cyrazo.androidfree.model.Household;
import com.cyrazo.androidfree.newmodel.CalendarItem;

@SuppressLint("SetJavaScriptEnabled")
public class CalendarNotificationMessage extends CoziJavascriptInterface
{
    protected static final String URL_CALENDAR_NOTIFICATION_JS_PAGE = "file:///android_asset/calendar-notification-js-page.htm";
    /**
     * Slots 1 to 3 take JSON strings parsed inside the page and slot 4 takes the going-forward
     * boolean; the generated text goes back through returnResult.
     */
    protected static final String JS_INVOKE_TEXT_GENERATOR = "javascript: CoziJavascriptInterface.returnResult(window.textGenerator.getText(JSON.parse('%1$s'), JSON.parse('%2$s'), JSON.parse('%3$s'), %4$s));";

    public CalendarNotificationMessage(Activity activity, OnResult onResult)
    {
        super(activity, onResult);
    }

    public void generateMessage(Activity activity, Household household,
        CalendarItem originalAppointment, CalendarItem newAppointment, boolean goingForward)
    {
        // start the attempts with zero tries
        mTries = 0;
        
        // A null argument is formatted as the text "null", so the page receives
        // JSON.parse('null'), which is null, rather than failing on missing input.
        final String fullUrl = String.format(JS_INVOKE_TEXT_GENERATOR,
            household != null ? jsonSanitize(household.getJSONString()) : null,
            originalAppointment != null ? jsonSanitize(originalAppointment.getJSONString()) : null,
            newAppointment != null ? jsonSanitize(newAppointment.getJSONString()) : null,
            goingForward);

        attemptJSCall(activity, fullUrl);        
    }

    @Override
    protected String getJSPage()
    {
        // Tells the superclass which asset page holds the text generator.
        return URL_CALENDAR_NOTIFICATION_JS_PAGE;
    }
}
