/*
 * Covers each step of choosing a photo: the permissions the gallery or camera still need, whether
 * the system picker exists, and where a capture lands. It also turns a chosen Uri into an
 * upload-ready Uri or a File.
 */
package com.cyrazo.android.permission.photo

import android.net.Uri
import java.io.File

/**
 * Permissions, camera target and image preparation for choosing a family photo.
 */
interface PhotoManager {
    /** Where the camera writes the picture; the same Uri for every capture. */
    val uriForCamera: Uri

    fun galleryPermissionsToRequest(): List<String>

    fun cameraPermissionsToRequest(): List<String>

    fun isPhotoPickerAvailable(): Boolean

    /** Turns the picture upright and scales it down for upload; returns the Uri of the copy. */
    fun modifyImage(uri: Uri): Uri

    fun getFileFromUri(uri: Uri): File
}
