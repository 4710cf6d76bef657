/*
 * The two photo sources, gallery or camera, matching the upload events.
 */
package com.cyrazo.android.onboarding.accountholder.picture

internal enum class UploadType {
    GALLERY,
    CAMERA
}
