/*
 * Counts app launches in an integer stored in preferences and reports whether the current launch
 * is exactly the one that reaches a target count.
 */
package com.cyrazo.android.alerts

import android.content.Context
import com.cyrazo.data.util.sharedPreferences.CoziPreferenceKey
import com.cyrazo.data.util.sharedPreferences.PreferencesUtils

private fun getAppLaunchCount(context: Context, preferenceKey: CoziPreferenceKey): Int {
    return PreferencesUtils.getInt(context, preferenceKey, 0)
}

private fun setAppLaunchCounter(context: Context, preferenceKey: CoziPreferenceKey, currentCount: Int) =
    PreferencesUtils.putInt(context, preferenceKey, currentCount)


fun userOpensTheAppForGivenTime(
    context: Context,
    preferenceKey: CoziPreferenceKey,
    timesToShowInvite: Int
): Boolean {
    val currentCount = getAppLaunchCount(context, preferenceKey)

    if (currentCount <= timesToShowInvite) {
        setAppLaunchCounter(context, preferenceKey, currentCount + 1)
    }

    // With timesToShowInvite 3, stored values 0, 1 and 2 return false, false and true; the counter
    // then rises to 4 and stays there, so later calls return false.
    return (currentCount + 1) == timesToShowInvite
}
