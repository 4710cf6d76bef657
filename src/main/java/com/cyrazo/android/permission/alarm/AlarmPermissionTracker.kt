/*
 * Contract for showing and dismissing the exact-alarm permission banner.
 */
package com.cyrazo.android.permission.alarm

interface AlarmPermissionTracker {
    val alarmVisibility: Boolean
    fun dismissBanner()
    fun onOsVersionThatNeedsToAskForAlarmPermission(): Boolean
}
