/*
 * Decides when the app-rating dialog may appear and stores the state that decision reads: a launch
 * count, the time the dialog was last shown, and whether the user said they enjoyed the app.
 * increaseAppLaunchCounter feeds the first-show threshold, and setUserEnjoy stores the answer that
 * picks the wait before later shows. shouldShowRatingDialog stamps the current time whenever it
 * returns true, so a true result counts as the dialog having been shown. Limits come from the
 * client configuration's ratingFeature, and with none nothing is counted or shown.
 * requestGooglePlayReview hands off to Play's in-app review flow.
 */
package com.cyrazo.android.rate

import android.app.Activity
import android.content.Context
import com.cyrazo.android.data.ClientConfigurationProvider
import com.cyrazo.android.util.ActivityUtils
import com.cyrazo.data.analytics.SegmentAnalyticsImpl
import com.cyrazo.data.util.sharedPreferences.CoziPreferenceFile
import com.cyrazo.data.util.sharedPreferences.CoziPreferenceKey
import com.cyrazo.data.util.sharedPreferences.PreferencesUtils
import com.google.android.play.core.review.ReviewException
import com.google.android.play.core.review.ReviewManagerFactory
import java.util.Calendar
import java.util.Date

class LoveDialogHandler {
    companion object {
        private const val USER_ENJOYED_THE_APP = "userEnjoyTheApp"
        private const val LAST_TIME_DIALOG_SHOW = "lastTimeDialogShow"

        private val preferenceFile = CoziPreferenceFile.APP_RATING_LOVE_DIALOG

        /**
         * The first show needs no stored show time and a launch count of at least initialOpens.
         * Later shows wait fanDays after the last show if the stored answer was "enjoyed", or
         * riskDays otherwise. Example: with fanDays 30 and a fan last shown on day 1, this returns
         * true from day 31.
         */
        fun shouldShowRatingDialog(context: Context): Boolean {
            var shouldShow = false
            ClientConfigurationProvider.getInstance(context).ratingFeature?.let { ratingFeature ->
                val launchCount = getAppLaunchCount(context)
                val lastTimeDialogShow = getLasTimeDialogShow(context)
                // This defaults to false when the user never answered, so a dismissed dialog with
                // no answer falls under riskDays.
                val userEnjoyedTheApp = getUserEnjoy(context)

                if (lastTimeDialogShow == null
                    && launchCount >= ratingFeature.initialOpens
                ) {
                    // Conditions to show: 1st time dialog
                    shouldShow = true
                } else if (lastTimeDialogShow != null) {
                    // Conditions to show: 2nd or greater time dialog
                    if (userEnjoyedTheApp && daysPassed(
                            ratingFeature.fanDays,
                            lastTimeDialogShow
                        )
                    ) {
                        shouldShow = true
                    } else if (!userEnjoyedTheApp &&
                        daysPassed(
                            ratingFeature.riskDays,
                            lastTimeDialogShow
                        )
                    ) {
                        shouldShow = true
                    }
                }
            }
            // Saving the time here means an immediate second call returns false until the day
            // limit passes again.
            if (shouldShow) {
                setLastTimeDialogShow(context, Date())
            }
            return shouldShow
        }

        /**
         * Adds limit days to the stored time with Calendar, so month ends roll over correctly,
         * then checks whether that moment is now or past. A limit of 0 is already true. Example:
         * last shown March 28 with limit 7 gives true from April 4 at the same clock time.
         */
        private fun daysPassed(limit: Int, lasTimeDialogShow: Date): Boolean {
            val calendar = Calendar.getInstance()
            calendar.time = lasTimeDialogShow
            calendar.add(Calendar.DAY_OF_MONTH, limit)
            return calendar.time.time <= Date().time
        }

        //region launch counter
        fun increaseAppLaunchCounter(context: Context) {
            // Launches are counted only while a rating feature with initialOpens is configured, so
            // launches before then do not count toward the threshold.
            ClientConfigurationProvider.getInstance(context).ratingFeature?.let { ratingFeature ->
                ratingFeature.initialOpens?.let {
                    val oldCount = getAppLaunchCount(context)
                    // This is written through the key-only overload, not into preferenceFile like
                    // the other values here.
                    PreferencesUtils.putInt(
                        context,
                        CoziPreferenceKey.APP_RATING_DIALOG,
                        oldCount + 1
                    )
                }
            }
        }

        /**
         * Returns 0 when no launch has been counted.
         */
        private fun getAppLaunchCount(context: Context): Int {
            return PreferencesUtils.getInt(context, CoziPreferenceKey.APP_RATING_DIALOG, 0)
        }
        //endregion

        //region last time show date
        fun setLastTimeDialogShow(context: Context, lastTimeAppOpened: Date) {
            PreferencesUtils.putLong(
                context,
                preferenceFile,
                LAST_TIME_DIALOG_SHOW,
                lastTimeAppOpened.time
            )
        }

        private fun getLasTimeDialogShow(context: Context): Date? {
            val lastTimeAppOpened = PreferencesUtils.getLong(
                context,
                preferenceFile,
                LAST_TIME_DIALOG_SHOW,
                0L
            )
            // 0 is the default for a missing entry and means the dialog was never shown. It
            // becomes null, which shouldShowRatingDialog treats as the first-show case.
            return if (lastTimeAppOpened != 0L) {
                Date(lastTimeAppOpened)
            } else {
                null
            }
        }
        //endregion

        //region user interaction has been positive or negative
        fun setUserEnjoy(context: Context, userLikesTheApp: Boolean) {
            // The answer is saved first, so the next shouldShowRatingDialog picks fanDays or
            // riskDays from it.
            PreferencesUtils.putBoolean(
                context,
                preferenceFile,
                USER_ENJOYED_THE_APP,
                userLikesTheApp
            )
            // The answer is sent as the string "true" or "false", together with the account id
            // from the stored credentials when there are any.
            val segment = SegmentAnalyticsImpl.getInstance(context)
            LoveDialogAnalytics.trackUserEnjoyResponse(
                segment,
                userLikesTheApp.toString(),
                ActivityUtils.ACCOUNT_FACADE.getCredentials(context)?.accountId ?: ""
            )
        }

        private fun getUserEnjoy(context: Context): Boolean {
            return PreferencesUtils.getBoolean(
                context,
                preferenceFile,
                USER_ENJOYED_THE_APP,
                false
            )
        }
        //endregion

        //region google play review flow
        fun requestGooglePlayReview(activity: Activity) {
            // The flow first requests a ReviewInfo asynchronously and launches the review only
            // when that request succeeds. Play itself may still decide not to show the review UI.
            val manager = ReviewManagerFactory.create(activity)
            val request = manager.requestReviewFlow()
            request.addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    val reviewInfo = task.result
                    val flow = manager.launchReviewFlow(activity, reviewInfo)
                    flow.addOnCompleteListener { _ ->
                    }
                } else {
                    (task.exception as ReviewException).errorCode
                }
            }
        }
        //endregion
    }
}
