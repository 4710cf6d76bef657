/*
 * Keeps every photo file in a cache subdirectory. The camera writes one fixed file exposed through
 * a FileProvider Uri. modifyImage and getFileFromUri both write the same upload file, so each call
 * replaces the previous result. Permission lists come from PermissionsManagerImpl, chosen by SDK
 * level and picker availability.
 */
package com.cyrazo.android.permission.photo

import android.Manifest
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.Build
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import androidx.exifinterface.media.ExifInterface
import com.cyrazo.android.permission.PermissionsManagerImpl
import java.io.File
import java.io.FileOutputStream
import javax.inject.Inject

class PhotoManagerImpl @Inject constructor(
    private val context: Context
) : PermissionsManagerImpl(context), PhotoManager {

    companion object {
        private const val PHOTO_DIRECTORY = "photos"
        private const val CAMERA_FILE = "camera.jpg"
        private const val UPLOAD_FILE = "upload.jpg"
        /**
         * Longest side in pixels after scaling; for example, a 4000x3000 photo gets scale
         * 1024/4000 = 0.256 and becomes 1024x768.
         */
        private const val MAX_SIZE = 1024
        private const val JPEG_QUALITY = 90
    }

    private val photoDirectory: File
        get() = File(context.cacheDir, PHOTO_DIRECTORY).apply { mkdirs() }

    override val uriForCamera: Uri by lazy {
        FileProvider.getUriForFile(
            context,
            context.packageName + ".fileprovider",
            File(photoDirectory, CAMERA_FILE)
        )
    }

    // The photo picker needs no permission; the legacy gallery needs read access to images.
    override fun galleryPermissionsToRequest(): List<String> = when {
        isPhotoPickerAvailable() -> listOf()
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ->
            getUngrantedPermissions(listOf(Manifest.permission.READ_MEDIA_IMAGES))
        else -> getUngrantedPermissions(listOf(Manifest.permission.READ_EXTERNAL_STORAGE))
    }

    override fun cameraPermissionsToRequest(): List<String> =
        getUngrantedPermissions(listOf(Manifest.permission.CAMERA))

    override fun isPhotoPickerAvailable(): Boolean =
        ActivityResultContracts.PickVisualMedia.isPhotoPickerAvailable(context)

    override fun modifyImage(uri: Uri): Uri {
        // EXIF is read from a separate stream because decoding consumes its stream; a Uri that
        // cannot be opened or a missing tag gives 0 degrees.
        val rotation = context.contentResolver.openInputStream(uri)?.use { input ->
            when (ExifInterface(input).getAttributeInt(
                ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL
            )) {
                ExifInterface.ORIENTATION_ROTATE_90 -> 90f
                ExifInterface.ORIENTATION_ROTATE_180 -> 180f
                ExifInterface.ORIENTATION_ROTATE_270 -> 270f
                else -> 0f
            }
        } ?: 0f
        val bitmap = context.contentResolver.openInputStream(uri)?.use {
            BitmapFactory.decodeStream(it)
        } ?: return uri

        // Capped at 1, so images smaller than MAX_SIZE are never enlarged.
        val scale = minOf(1f, MAX_SIZE.toFloat() / maxOf(bitmap.width, bitmap.height))
        // Nothing to change, so no copy is written.
        if (scale == 1f && rotation == 0f) {
            return uri
        }
        val matrix = Matrix().apply {
            postScale(scale, scale)
            postRotate(rotation)
        }
        val modified = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        val file = File(photoDirectory, UPLOAD_FILE)
        FileOutputStream(file).use { modified.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, it) }
        // A file Uri, which getFileFromUri turns back into a File without copying.
        return Uri.fromFile(file)
    }

    override fun getFileFromUri(uri: Uri): File {
        if (uri.scheme == "file") {
            return File(requireNotNull(uri.path))
        }
        val file = File(photoDirectory, UPLOAD_FILE)
        // If the stream cannot be opened, the upload file is returned as it stands.
        context.contentResolver.openInputStream(uri)?.use { input ->
            FileOutputStream(file).use { input.copyTo(it) }
        }
        return file
    }
}
