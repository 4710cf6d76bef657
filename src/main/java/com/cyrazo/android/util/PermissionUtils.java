/*
 * Checks runtime permissions for an activity and either runs the requested action at once or asks
 * the system for the missing ones. checkPermissions collects the ungranted permissions and
 * dispatches on the request code to a PhotoUploader action. When it asks instead, the answer comes
 * back through the activity's permission callback under the same request code.
 */
package com.cyrazo.android.util;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.cyrazo.android.widget.PhotoUploader;
import com.cyrazo.data.util.LogUtils;

import java.util.ArrayList;

public class PermissionUtils {
    private static final String TAG = "PermissionUtils";

    /**
     * Request codes passed through to requestPermissions, so the activity's result callback can
     * match them against these values.
     */
    public static final int PERMISSIONS_REQUEST__CAMERA_ACTION = 2;
    public static final int PERMISSIONS_REQUEST__GALLERY_ACTION = 4;
    public static final int PERMISSIONS_REQUEST__GOOGLE_IMPORT = 3;
    public static final int PERMISSIONS_REQUEST__NOTIFICATIONS = 5;

    /**
     * Returns the permissions not yet granted, in input order; the rationale flag is only logged
     * and never acted on.
     */
    private static ArrayList<String> getUngrantedPermissions(Activity activity, String ... permissions) {
        ArrayList<String> ungrantedPermissions = new ArrayList<String>();

        for(String permission : permissions) {
            if(ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                LogUtils.d(TAG, "ungranted permission " + permission);
                ungrantedPermissions.add(permission);
                LogUtils.d(TAG, "show rationale is " + ActivityCompat.shouldShowRequestPermissionRationale(activity, permission));
            }
        }

        return ungrantedPermissions;
    }

    public static void checkPermissions(Activity activity, int requestCode, String ... permissions) {
        ArrayList<String> ungrantedPermissions = getUngrantedPermissions(activity, permissions);

        // Takes the action path when at least one permission is already granted: with two
        // permissions and one granted, 1 < 2 holds and no request is made. An empty permission
        // list gives 0 < 0 and falls through to a request with an empty array.
        if(ungrantedPermissions.size() < permissions.length) {
            switch(requestCode) {
                case PERMISSIONS_REQUEST__CAMERA_ACTION:
                    PhotoUploader.doCameraAction();
                    break;
                case PERMISSIONS_REQUEST__GALLERY_ACTION:
                    LogUtils.d(TAG , "gallery permissions granted");
                    PhotoUploader.doGalleryAction();
                    break;
                case PERMISSIONS_REQUEST__NOTIFICATIONS:
                    LogUtils.d(TAG , "Notification permission granted");
                    break;
                // GOOGLE_IMPORT and any unknown code end up here and do nothing.
                default:
                    // Do nothing
            }

            return;
        }

        String [] array = ungrantedPermissions.toArray(new String[0]);
        for(String s : array) {
            LogUtils.d(TAG, "will request " + s + " with request code " + requestCode);
        }

        ActivityCompat.requestPermissions(activity, array, requestCode);
    }
}
