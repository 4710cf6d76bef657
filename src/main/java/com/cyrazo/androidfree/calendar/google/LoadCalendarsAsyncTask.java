/*
 * Fetches the signed-in user's Google calendar list off the UI thread into the activity's
 * CalendarModel. onPreExecute raises the activity's running-task count and shows the reload state.
 * doInBackground loads only each calendar's id and summary and routes each kind of failure to the
 * activity's dialog or consent flow. onPostExecute clears the reload state when the last task ends
 * and rebuilds the list only after a successful fetch.
 */
package com.cyrazo.androidfree.calendar.google;

import android.os.AsyncTask;

import com.cyrazo.androidfree.util.LogUtils;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.api.client.googleapis.extensions.android.gms.auth.GooglePlayServicesAvailabilityIOException;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.json.GoogleJsonError;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.services.calendar.Calendar;
import com.google.api.services.calendar.model.CalendarList;

import java.io.IOException;

public class LoadCalendarsAsyncTask extends AsyncTask<Void, Void, Boolean> {

  final ImportChooseCalendars mActivity;
  final CalendarModel mModel;
  final Calendar mClient;

  LoadCalendarsAsyncTask(ImportChooseCalendars activity) {
    this.mActivity = activity;
    // Takes the activity's own model and client, so the results land where refreshView reads them.
    this.mModel = activity.mCalendarModel;

    this.mClient = activity.mClient;
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
    mActivity.numAsyncTasks++;
    mActivity.setReloading(true);
  }

  @Override
  protected final Boolean doInBackground(Void... ignore) {
    try {
      doInBackground();
      // Success means the fetch returned without an exception; every catch falls through to false.
      return true;
    } catch (GooglePlayServicesAvailabilityIOException availabilityException) {
      mActivity.showGooglePlayServicesAvailabilityErrorDialog(
          availabilityException.getConnectionStatusCode());
    } catch (UserRecoverableAuthIOException userRecoverableException) {
      // Opens the consent screen; its reply reaches onActivityResult as REQUEST_AUTHORIZATION,
      // which runs a new task.
      mActivity.startActivityForResult(
          userRecoverableException.getIntent(), ImportChooseCalendars.REQUEST_AUTHORIZATION);
    } catch (IOException e) {
        // The logged message prefers the JSON error details from the server, then the message of
        // an auth-exception cause, and else the exception's own message.
        String message = e.getMessage();
      if (e instanceof GoogleJsonResponseException) {
        GoogleJsonError details = ((GoogleJsonResponseException) e).getDetails();
        if (details != null) {
        	message = details.getMessage();
        }
      } else if (e.getCause() instanceof GoogleAuthException) {
        message = ((GoogleAuthException) e.getCause()).getMessage();
      }
      LogUtils.log(ImportChooseCalendars.TAG, message, e);
      mActivity.showGoogleAuthErrorDialog();
    }

    return false;
  }

  @Override
  protected final void onPostExecute(Boolean success) {
    super.onPostExecute(success);
    // Decremented on failure too, so the reload state cannot stay on after an error.
    if (--mActivity.numAsyncTasks == 0) {
      mActivity.setReloading(false);
    }
    if (success) {
      mActivity.refreshView();
    }
  }

  /**
   * Loads the user's calendars (id and summary only) into the model.
   */
  protected void doInBackground() throws IOException {
	// Field mask asking the server to return only the id and summary of each item.
	String fields = "items(id,summary)";
	CalendarList calendarList = mClient.calendarList().list().setFields(fields).execute();
    // note: the items in the list are partial calendar resources
    mModel.reset(calendarList.getItems());
  }

  static void run(ImportChooseCalendars calendarSample) {
    // A new task every call, since an AsyncTask instance can be executed only once.
    new LoadCalendarsAsyncTask(calendarSample).execute();
  }
}
