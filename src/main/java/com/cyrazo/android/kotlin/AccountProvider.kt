/*
 * Reads and stores the account model through DataProvider and works out the local file name for
 * the account photo. getPhotoFilename queues a background image download when the file is missing
 * or the last request is older than the refresh interval.
 */
package com.cyrazo.android.kotlin

import android.content.Context

import androidx.work.Data

import com.cyrazo.data.repository.cache.ResourceState
import com.cyrazo.android.data.DataProvider
import com.cyrazo.android.service.CoziRestService
import com.cyrazo.android.util.StringUtils

class AccountProvider(val context: Context) : DataProvider(context) {

    fun getAccount(): AccountInfo {
        return getModel(ResourceState.CoziDataType.ACCOUNT_INFO, AccountInfo::class.java) ?: AccountInfo()
    }

    fun getPhotoFilename(): String {
        val photo = getAccount().photo.url
        val fileName = StringUtils.urlToFileName(photo ?: "", "mn")
        val checkFile = mContext.getFileStreamPath(fileName)
        // lastImageUpdate lives in the companion and starts at 0, so every instance shares one
        // interval.
        if (!checkFile.exists() || lastImageUpdate + DataProvider.NULL_REFRESH_FREQUENCY < System.currentTimeMillis()) {
            // The timestamp is set before the worker starts, so calls inside the interval do not
            // queue it again.
            lastImageUpdate = System.currentTimeMillis()
            val builder = Data.Builder()
            builder.putString("Action", "com.cyrazo.android.actions.UPDATE_COBRAND_IMAGES")
            builder.putString("cobrandKey", "mn")
            builder.putStringArray("imageUrls", arrayOf<String?>(getAccount().photo.url))
            CoziRestService.startServiceWorker(mContext, builder.build())
        }
        // The name is returned even while the download is pending, so the file may not exist yet.
        return fileName
    }

    fun updateAccountInfo(accountInfo: AccountInfo) {
        super.updateModel(ResourceState.CoziDataType.ACCOUNT_INFO, accountInfo, true)
    }

    companion object {
        var lastImageUpdate: Long= 0
        fun getInstance(context: Context): AccountProvider {
            return AccountProvider(context)
        }
    }
}
