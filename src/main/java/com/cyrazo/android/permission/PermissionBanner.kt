/*
 * Puts the alarm permission Banner into a ComposeView and wires its settings action to the system
 * screen for exact-alarm permission. Any other kind of view, or a null view model, is ignored.
 */
package com.cyrazo.android.permission

import android.content.Intent
import android.provider.Settings
import android.view.View
import androidx.compose.ui.platform.ComposeView

object PermissionBanner {

    fun setContentView(
        view: View?,
        permissionViewModel: PermissionViewModel?,
    ) {
        if (view is ComposeView && permissionViewModel != null) {
            view.setContent {
                Banner(permissionViewModel) {
                    val intent = Intent(
                        Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM
                    ).apply {
                        // Lets startActivity work even when the view's context is not an Activity.
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    }
                    view.context.startActivity(intent)
                }
            }
        }
    }
}
