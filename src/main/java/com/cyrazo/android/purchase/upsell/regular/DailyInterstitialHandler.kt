/*
 * Opens the generic upsell at most once per 24 hours, and only for users without the gold
 * subscription. showInterstitial checks three conditions in order: the user is not gold, the
 * current activity is one of the four home screens, and at least 24 hours have passed since the
 * stored timestamp. It saves the current time before launching, so a repeat call within the window
 * does nothing. The timestamp is kept in shared preferences, and a missing value reads as 0, so
 * the first check passes.
 */
package com.cyrazo.android.purchase.upsell.regular

import android.app.Activity
import android.content.Context

import com.cyrazo.android.data.SubscriptionProvider
import com.cyrazo.android.home.calendar.CalendarActivity
import com.cyrazo.android.home.home.TodayActivity
import com.cyrazo.android.home.lists.ListsActivity
import com.cyrazo.android.home.mealplanner.MealPlannerActivity
import com.cyrazo.data.model.ClientConfiguration
import com.cyrazo.data.util.sharedPreferences.CoziPreferenceKey
import com.cyrazo.data.util.sharedPreferences.PreferencesUtils

class DailyInterstitialHandler {
    companion object {
        private const val MAX_HOURS = 24
        private const val HOURS_IN_MILLI = 60 * 60 * 1000 // 1 hour

        fun showInterstitial(currentActivity: Activity) {
            val context: Context = currentActivity
            if (!SubscriptionProvider.getInstance(context).isGold && isHomeActivity(currentActivity) && isLastShownDateGreaterThan24Hours(
                    getLastShownDate(context)
                )
            ) {
                // The time is saved before the launch so another call right after finds the window
                // closed and opens no second upsell.
                setLastShownDate(context)
                launchGenericUpsell(context)
            }
        }

        private fun launchGenericUpsell(context: Context) {
            UpsellActivity.launchUpsell(context, ClientConfiguration.Feature.Generic)
        }

        private fun isHomeActivity(currentActivity: Activity) =
            currentActivity is TodayActivity
                    || currentActivity is CalendarActivity
                    || currentActivity is MealPlannerActivity
                    || currentActivity is ListsActivity

        fun isLastShownDateGreaterThan24Hours(lastTimeShown: Long): Boolean {
            val currentTime = System.currentTimeMillis()
            // Long division truncates to whole hours: 23 h 59 min elapsed gives 23, so the result
            // stays false until a full 24 hours have passed. A clock set backwards gives a
            // negative count, which is also false.
            val hours = (currentTime - lastTimeShown) / HOURS_IN_MILLI
            return hours >= MAX_HOURS
        }

        private fun setLastShownDate(context: Context) {
            PreferencesUtils.putLong(
                context,
                CoziPreferenceKey.INTERSTITIAL_SHOWN_TIME,
                System.currentTimeMillis()
            )
        }

        private fun getLastShownDate(context: Context): Long {
            return PreferencesUtils.getLong(context, CoziPreferenceKey.INTERSTITIAL_SHOWN_TIME, 0L)
        }
    }
}
