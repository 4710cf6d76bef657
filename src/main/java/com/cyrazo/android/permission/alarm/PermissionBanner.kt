/*
 * Puts the alarm permission banner into a ComposeView, along with a callback that opens the system
 * screen for granting exact alarms; any other view type or a null view model leaves the view
 * unchanged.
 */
package com.cyrazo.android.permission.alarm

import android.content.Intent
import android.provider.Settings
import android.view.View
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.ComposeView

object PermissionBanner {
    fun setContentView(view: View, permissionViewModel: PermissionViewModel?) {
        if (view is ComposeView && permissionViewModel != null) {
            view.setContent {
                // Keyed on the view, so the same lambda survives recompositions; NEW_TASK lets
                // startActivity work when the view's context is not an Activity.
                val openSettings = remember(view) {
                    {
                        val intent =
                            Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM)
                                .apply {
                                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                };
                        view.context.startActivity(intent)
                    }
                }

                Banner(permissionViewModel, openSettings)
            }
        }
    }
}
