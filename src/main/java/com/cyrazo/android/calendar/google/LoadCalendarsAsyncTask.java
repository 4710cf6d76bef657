/*
 * Fetches the Google account's calendar list on a background thread and loads each calendar's id
 * and summary into the activity's calendar model. The activity's numAsyncTasks counter is shared
 * by every running instance: onPreExecute raises it and shows the reloading state, and
 * onPostExecute lowers it and clears that state only when it reaches zero. Play Services and
 * recoverable-auth failures are handed to the activity, other I/O errors are logged and shown as
 * an auth error dialog, and the view is refreshed only after a successful load.
 */
package com.cyrazo.android.calendar.google;

import android.os.AsyncTask;

import com.cyrazo.android.util.LogUtils;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.json.GoogleJsonError;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.services.calendar.Calendar;
import com.google.api.services.calendar.model.CalendarList;

import java.io.IOException;

/**
 * Loads the calendars asynchronously.
 */
public class LoadCalendarsAsyncTask extends AsyncTask<Void, Void, Boolean> {

    /**
     * Model and client are read from the activity once, at construction.
     */
    final ImportChooseCalendars mActivity;
    final CalendarModel mModel;
    final Calendar mClient;

    LoadCalendarsAsyncTask(ImportChooseCalendars activity) {
        mActivity = activity;
        mModel = mActivity.mCalendarModel;
        mClient = mActivity.mClient;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // This counter is shared with the activity's other tasks, and onPostExecute decrements it.
        mActivity.numAsyncTasks++;
        mActivity.setReloading(true);
    }

    @Override
    protected final Boolean doInBackground(Void... params) {
        try {
            doInBackground();
            return true;
        } catch (final GooglePlayServicesAvailabilityIOException e) {
            mActivity.showGooglePlayServicesAvailabilityErrorDialog(e.getConnectionStatusCode());
        } catch (final UserRecoverableAuthIOException e) {
            // The returned intent lets the user grant access, and the activity receives the result
            // under REQUEST_AUTHORIZATION.
            mActivity.startActivityForResult(e.getIntent(), ImportChooseCalendars.REQUEST_AUTHORIZATION);
        } catch (final IOException e) {
            // Message precedence is the JSON error body's message if the server sent one, else the
            // cause's message for an auth failure, else the exception's own message.
            String messageToShow = e.getMessage();
            if (e instanceof GoogleJsonResponseException) {
                GoogleJsonResponseException jsonResponseException =
                        (GoogleJsonResponseException) e;
                GoogleJsonError details = jsonResponseException.getDetails();
                if (details != null) {
                    messageToShow = details.getMessage();
                }
            } else {
                if (e.getCause() instanceof GoogleAuthException) {
                    GoogleAuthException googleAuthException =
                            (GoogleAuthException) e.getCause();
                    messageToShow = googleAuthException.getMessage();
                }
            }
            LogUtils.log("COZI", messageToShow, e);
            mActivity.showGoogleAuthErrorDialog();
        }
        // This is reached only when one of the exceptions above was caught.
        return false;
    }

    @Override
    protected final void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        // the async task is done when this runs -- don't need to do anything
        // unless all async tasks are done
        mActivity.numAsyncTasks--;
        // Example: two loads running give a counter of 2. The first to finish drops it to 1 and
        // leaves the reloading state on, and the second drops it to 0 and turns it off.
        if (mActivity.numAsyncTasks == 0) {
            mActivity.setReloading(false);
        }
        if (success) {
            mActivity.refreshView();
        }
    }

    /**
     * Fetch the calendars into the model.
     */
    protected void doInBackground() throws IOException {
        // should contain: "summary" to pull the calendar title
        // "id" to pull calendar id
        String fields = "items(id,summary)";

        CalendarList calendarFeed = mClient.calendarList().list()
                .setFields(fields).execute();

        mModel.reset(calendarFeed.getItems());
    }

    /**
     * Create a new instance and execute it.
     */
    static void run(ImportChooseCalendars activity) {
        new LoadCalendarsAsyncTask(activity).execute();
    }
}
