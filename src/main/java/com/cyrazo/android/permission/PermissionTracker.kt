package com.cyrazo.android.permission

/**
 * Tracks the status of the permission to set alarms
 * and when to display the alert about this permission.
 */
interface PermissionTracker {
    /**
     * True if the banner should be showing,
     * false if the user didn't need to see it
     * or has already seen it.
     */
    val alarmVisibility: Boolean

    /**
     * Because this permission is only asked for
     * on specific OS versions.
     */
    fun onOsVersionThatNeedsToAskForAlarmPermission(): Boolean

    /**
     * The user has seen the notice, we keep this in storage
     * to avoid showing the banner again.
     */
    fun dismissBanner()
}
