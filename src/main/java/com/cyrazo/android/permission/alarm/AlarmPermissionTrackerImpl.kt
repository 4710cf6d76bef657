/*
 * Decides whether the exact-alarm banner shows by combining the OS version, AlarmManager's
 * exact-alarm grant and a stored flag that records a dismissal. dismissBanner writes that flag, so
 * every later read of alarmVisibility returns false while it stays set.
 */
package com.cyrazo.android.permission.alarm

import android.app.AlarmManager
import android.content.Context
import android.os.Build
import com.cyrazo.data.util.LogUtils
import com.cyrazo.data.util.sharedPreferences.CoziPreferenceKey
import com.cyrazo.data.util.sharedPreferences.PreferencesUtils
import javax.inject.Inject

private const val LOG_TAG = "AlarmPermissionTrackerImpl"

class AlarmPermissionTrackerImpl @Inject constructor(
    val context: Context
) : AlarmPermissionTracker {

    override val alarmVisibility: Boolean
        get() {
            val alarmManager =
                context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

            // The version check runs first, so canScheduleExactAlarms is only called on API 34 and
            // above; below that the result is false.
            val alarmNotGranted =
                (onOsVersionThatNeedsToAskForAlarmPermission() && !alarmManager.canScheduleExactAlarms())
            val alarmBannerTouched =
                PreferencesUtils.getBoolean(
                    context,
                    CoziPreferenceKey.TOUCHED_ALARM_BANNER,
                    false
                )
            LogUtils.d(LOG_TAG, "alarmNotGranted is $alarmNotGranted, alarmBannerTouched is $alarmBannerTouched")
            // Recomputed on every read, for example API 34, not granted and flag unset gives true,
            // and after a dismissal gives false.
            return alarmNotGranted && !alarmBannerTouched
        }

    override fun dismissBanner() {
        PreferencesUtils.putBoolean(
            context,
            CoziPreferenceKey.TOUCHED_ALARM_BANNER,
            true
        )
    }

    /**
     * True on API 34 (UPSIDE_DOWN_CAKE) and above.
     */
    override fun onOsVersionThatNeedsToAskForAlarmPermission() =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
}
