/*
 * Resolves a picked image URI to a file path by reading the media data column from the first row
 * of a content query.
 */
package com.cyrazo.android.util.extension

import android.content.ContentResolver
import android.net.Uri
import android.provider.MediaStore
import com.cyrazo.android.util.StringUtils

fun getImageFilePathUri(selectedImage: Uri, contentResolver: ContentResolver): String? {
    val filePathColumn = arrayOf(MediaStore.Images.Media.DATA)

    var filePath: String? = null
    val cursor = contentResolver.query(selectedImage, filePathColumn, null, null, null)
    if (cursor != null) {
        if (cursor.moveToFirst()) {
            val columnIndex = cursor.getColumnIndex(filePathColumn[0])
            // getColumnIndex returns -1 when the column is absent, leaving the path null.
            if (columnIndex >= 0) {
                filePath = cursor.getString(columnIndex)
            }
        }
        // The cursor is closed whether or not a row was found.
        cursor.close()
    }
    // fall back to the URI itself when no file path is available
    return if (StringUtils.isNullOrEmpty(filePath)) selectedImage.toString() else filePath
}
