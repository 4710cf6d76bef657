/*
 * Chooses the notification permissions by SDK level and filters them through the ungranted check
 * inherited from PermissionsManagerImpl.
 */
package com.cyrazo.android.permission.notifications

import android.Manifest
import android.content.Context
import android.os.Build
import com.cyrazo.android.permission.PermissionsManagerImpl
import javax.inject.Inject

class NotificationsManagerImpl @Inject constructor(
    context: Context
) : PermissionsManagerImpl(context), NotificationsManager {

    // Posting notifications needs a runtime grant only from Android 13 on.
    override fun permissionsToRequest(): List<String> =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getUngrantedPermissions(listOf(Manifest.permission.POST_NOTIFICATIONS))
        } else {
            // Older versions always get an empty list, so nothing is requested there.
            listOf()
        }
}
