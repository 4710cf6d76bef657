/*
 * Decides whether the alarm banner is wanted by combining two inputs: whether exact alarms can be
 * scheduled on the running OS, and a stored preference flag. The banner is wanted only while the
 * permission is missing and the flag is unset. dismissBanner sets that flag to true.
 */
package com.cyrazo.android.permission

import android.app.AlarmManager
import android.content.Context
import android.os.Build
import com.cyrazo.android.util.LogUtils
import com.cyrazo.android.util.PreferencesUtils
import javax.inject.Inject

private const val LOG_TAG = "PermissionTracker"

class PermissionTrackerImpl @Inject constructor(
    val context: Context
) : PermissionTracker {

    /**
     * This is recomputed on every read, so it reflects permission changes made in settings since
     * the last read.
     */
    override val alarmVisibility: Boolean
        get() {
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // On older OS versions the && short-circuits, so canScheduleExactAlarms is not called
            // there.
            val alarmNotGranted =
                onOsVersionThatNeedsToAskForAlarmPermission() && !alarmManager.canScheduleExactAlarms()
            val alarmBannerTouched =
                PreferencesUtils.getBoolean(
                    context,
                    PreferencesUtils.CoziPreference.TOUCHED_ALARM_BANNER,
                    false
                )
            LogUtils.d(
                LOG_TAG,
                "alarmNotGranted is $alarmNotGranted, alarmBannerTouched is $alarmBannerTouched"
            )
            return alarmNotGranted && !alarmBannerTouched
        }

    override fun onOsVersionThatNeedsToAskForAlarmPermission() =
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE


    override fun dismissBanner() {
        PreferencesUtils.putBoolean(
            context,
            PreferencesUtils.CoziPreference.TOUCHED_ALARM_BANNER,
            true
        )
    }
}
