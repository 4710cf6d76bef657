/*
 * Reports requested runtime permissions as ungranted only as a whole, checking each against the
 * injected context.
 */
package com.cyrazo.android.permission

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import javax.inject.Inject

open class PermissionsManagerImpl @Inject constructor(
    private val context: Context
) {

    // Returns the ungranted permissions only when none of the requested ones is granted.
    fun getUngrantedPermissions(permissionsToCheck: List<String>): List<String> {
        val notGrantedList = permissionsToCheck.filter { permission->
            (ActivityCompat.checkSelfPermission(context, permission) !=  PackageManager.PERMISSION_GRANTED)
        }

        // Example: three requested with one granted gives 3 against 2, so an empty list returns;
        // empty input gives 0 equal to 0.
        if(permissionsToCheck.count()==notGrantedList.count()){
            return notGrantedList
        }else {
            return listOf()
        }
    }
}
