/*
 * Holds the banner's visibility as Compose state, read from the tracker once at creation and only
 * set to false afterwards by the two user actions.
 */
package com.cyrazo.android.permission.alarm

import androidx.compose.runtime.State
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.ViewModel
import com.cyrazo.data.util.LogUtils
import javax.inject.Inject

private const val LOG_TAG = "PermissionViewModel"

class PermissionViewModel @Inject constructor(
    val tracker: AlarmPermissionTracker
) : ViewModel() {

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

    fun openSettings(viewOpensSettings: () -> Unit) {
        if (tracker.onOsVersionThatNeedsToAskForAlarmPermission()) {
            viewOpensSettings()
            // This hide is not stored, so a new view model rereads the tracker and can show the
            // banner again if exact alarms are still not granted.
            _alarmVisibility.value = false
        }
    }
}
