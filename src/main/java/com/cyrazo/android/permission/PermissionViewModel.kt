/*
 * Holds the banner's visibility as Compose state. The state is seeded once from the tracker when
 * the view model is constructed, and it is cleared when the user dismisses the banner or opens
 * settings.
 */
package com.cyrazo.android.permission

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import com.cyrazo.android.util.LogUtils
import javax.inject.Inject

private const val LOG_TAG = "PermissionViewModel"

class PermissionViewModel @Inject constructor(val tracker: PermissionTracker) : ViewModel() {

    private val _alarmVisibility = mutableStateOf(false)
    val alarmVisibility: State<Boolean> = _alarmVisibility

    init {
        val alarmVisibility = tracker.alarmVisibility
        LogUtils.d(LOG_TAG, "alarmVisibility initial $alarmVisibility")
        _alarmVisibility.value = alarmVisibility
    }

    fun dismissBanner() {
        tracker.dismissBanner()
        _alarmVisibility.value = false
    }


    /**
     * On OS versions that need the permission, this runs the callback and hides the banner without
     * storing a dismissal, so a later view model may show the banner again.
     */
    fun openSettings(viewOpensSettings: () -> Unit) {
        if (tracker.onOsVersionThatNeedsToAskForAlarmPermission()) {
            viewOpensSettings()
            _alarmVisibility.value = false
        }
    }
}
