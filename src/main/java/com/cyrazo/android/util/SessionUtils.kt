package com.cyrazo.android.util

import android.app.Activity
import android.content.Context
import com.cyrazo.android.data.rest.RestCaller
import com.cyrazo.android.home.calendar.CalendarActivity
import com.cyrazo.android.main.launcher.LoadingActivity
import com.cyrazo.data.model.Credentials
import com.cyrazo.data.util.LogUtils
import com.cyrazo.data.util.sharedPreferences.CoziPreferenceKey
import com.cyrazo.data.util.sharedPreferences.PreferencesUtils

class SessionUtils {

    companion object {

        private const val TAG = "SessionUtils"

        /**
         * Checks if a user is currently signed into the app.
         * @param context the context.
         * @return Boolean check status of the user's login.
         */
        fun isUserLoggedIn(context: Context): Boolean {
            // Both stored credentials and a device notification member id must exist; either alone
            // counts as logged out.
            val credentials = ActivityUtils.ACCOUNT_FACADE.getCredentials(context)
            val deviceMemberId = PreferencesUtils.getString(context, CoziPreferenceKey.DEVICE_NOTIFICATIONS_MEMBER_ID, null)
            return deviceMemberId != null && credentials != null
        }

        /**
         * Checks if a user is currently signed into the app.
         * @param credentials the user credentials
         * @return Boolean check status of the user's login.
         */
        fun isUserLoggedIn(deviceUser: String?, credentials: Credentials?): Boolean {
            // An empty device user counts as logged out, unlike the context overload, which
            // accepts any non-null id.
            return !deviceUser.isNullOrEmpty() && credentials != null
        }

        /**
         * Clears session data.
         * @param activity the current Activity.
         * @param navigate navigate after signing out
         * @param removeUsername remove the stored user name
         */
        fun clearSession(activity: Activity, navigate: Boolean, removeUsername: Boolean) {
            LogUtils.d("LogOut", "0 clearSession")
            LogUtils.d(TAG, "clearSession")
            // Sign-out runs before the calendar view is reset and before the account facade signs
            // out.
            LoadingActivity.onSignOut(activity)
            LogUtils.d("LogOut", "2 clearSession")
            // The next session starts on the agenda view.
            CalendarActivity.setViewLast(activity, CalendarActivity.SelectedCalViewEnum.AGENDA_VIEW)
            LogUtils.d("LogOut", "3 navigate and destroy")
            // navigate chooses between sign-out with or without navigation; removeUsername goes to
            // both.
            if (navigate) {
                ActivityUtils.ACCOUNT_FACADE.performSignOut(activity, RestCaller.REST_CALLER, removeUsername)
            } else {
                ActivityUtils.ACCOUNT_FACADE.performSignOutWithOutNavigation(activity, RestCaller.REST_CALLER, removeUsername)
            }
            // GDPR status is cleared last, after sign-out.
            GDPRUtils.clearStatus(activity)
        }
    }
}
