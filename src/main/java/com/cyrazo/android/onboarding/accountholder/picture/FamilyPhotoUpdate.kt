/*
 * Closed set of family photo events; the upload variants carry callbacks that a handler calls to
 * launch a photo picker, a legacy gallery intent or a camera URI, or to request permissions.
 */
package com.cyrazo.android.onboarding.accountholder.picture

import android.content.Intent
import android.net.Uri
import androidx.activity.result.PickVisualMediaRequest

sealed class FamilyPhotoUpdate {
    /**
     * Asks for the dialog to be shown or hidden.
     */
    data class UploadPhotoDialog(val show: Boolean) : FamilyPhotoUpdate()
    data object RemovePhotoLoading : FamilyPhotoUpdate()
    data class GalleryUpload(
        val withPhotoPickerRequest: (PickVisualMediaRequest) -> Unit,
        val withLegacyGalleryIntent: (Intent) -> Unit,
        val askPermission: (Array<String>) -> Unit
    ) : FamilyPhotoUpdate()
    data class CameraUpload(
        val withCameraPhotoUri: (Uri) -> Unit,
        val askPermission: (Array<String>) -> Unit
    ) : FamilyPhotoUpdate()
}
