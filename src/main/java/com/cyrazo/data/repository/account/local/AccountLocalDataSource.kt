/*
 * Contract for the on-device account cache: writes account info with its etag and photo metadata,
 * reads both back, and streams account changes to a callback.
 */
package com.cyrazo.data.repository.account.local

import com.cyrazo.data.model.account.NewAccountInfo
import com.cyrazo.data.model.account.NewAccountPhoto

interface AccountLocalDataSource {
    suspend fun saveAccount(accountInfo: NewAccountInfo, etag: String?)
    suspend fun saveProfilePicture(filePath: String, photo: NewAccountPhoto)

    suspend fun fetchAccount(onUpdate: (NewAccountInfo) -> Unit)

    suspend fun getAccount(): NewAccountInfo?
    suspend fun getEtag(): String?
}
