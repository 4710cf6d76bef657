/*
 * Declares suspending operations for reading account info and for changing its name, color or
 * profile picture, each change taking the current NewAccountInfo.
 */
package com.cyrazo.data.repository.account

import com.cyrazo.data.model.account.NewAccountInfo
import com.cyrazo.data.model.shared.BaseResponse
import java.io.File

interface AccountRepository {
    /**
     * Hands results to the onUpdate callback rather than returning them.
     */
    suspend fun fetchAccountInfo(onUpdate: (NewAccountInfo) -> Unit)
    suspend fun getAccountInfo(): BaseResponse<NewAccountInfo>


    suspend fun setAccountName(accountInfo: NewAccountInfo, name: String): BaseResponse<NewAccountInfo>

    suspend fun setAccountColor(accountInfo: NewAccountInfo, colorIndex: Int): BaseResponse<NewAccountInfo>

    suspend fun changeProfilePicture(accountInfo: NewAccountInfo, file: File): BaseResponse<NewAccountInfo>
}
