/*
 * Keeps the user's account in step between a remote account API and a local cache. Each edit
 * (name, color or picture) builds a request from the current account info and sends it through
 * updateAccountInfo. That method calls the API through the inherited execute wrapper, which
 * supplies the user id and token, and caches the mapped result. Reads use the cache first and fall
 * back to the network, sending the stored eTag. A picture change makes two calls in order: upload
 * the image, then update the account with the returned photo.
 */
package com.cyrazo.data.repository.account

import com.cyrazo.data.model.account.NewAccountInfo
import com.cyrazo.data.model.account.NewAccountPhoto
import com.cyrazo.data.model.account.mapToDomain
import com.cyrazo.data.model.shared.BaseResponse
import com.cyrazo.data.repository.account.local.AccountLocalDataSource
import com.cyrazo.data.repository.auth.AuthRepository
import com.cyrazo.data.repository.base.BaseRepository
import com.cyrazo.data.util.LogUtils
import com.cyrazo.network.api.AccountApi
import com.cyrazo.network.model.profile.AccountInfoRequestDto
import com.cyrazo.network.model.profile.UploadProfileImageResponseDto
import com.cyrazo.network.util.createMultiPartFile
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher

class AccountRepositoryImpl @Inject constructor(
    authRepository: AuthRepository,
    private val profileApi: AccountApi,
    private val accountLocalDataSource: AccountLocalDataSource,
    coroutineDispatcher: CoroutineDispatcher,

    ) : BaseRepository(authRepository, coroutineDispatcher), AccountRepository {

    companion object {
        /**
         * Part name handed to createMultiPartFile when the image is uploaded.
         */
        private const val PROFILE_PICTURE_NAME = "photopicker"
    }

    override suspend fun changeProfilePicture(
        accountInfo: NewAccountInfo,
        file: File,
    ): BaseResponse<NewAccountInfo> {
        val uploadResponse = uploadProfileImage(file)

        // A failed upload is returned as is, so the account update is never attempted.
        val photo: NewAccountPhoto = when (uploadResponse) {
            is BaseResponse.Success -> uploadResponse.data.mapToDomain()
            is BaseResponse.Error -> return uploadResponse
        }

        val updateResponse = updateAccountPicture(accountInfo, photo)

        // The local file path is stored only after both the upload and the update succeed, so a
        // failed update leaves the cached picture as it was.
        if (updateResponse is BaseResponse.Success) {
            accountLocalDataSource.saveProfilePicture(file.path, photo)
        }

        return updateResponse
    }

    private suspend fun uploadProfileImage(
        file: File,
    ): BaseResponse<UploadProfileImageResponseDto> {
        val part = createMultiPartFile(PROFILE_PICTURE_NAME, file)
        return execute { userId, token ->
            profileApi.uploadProfileImage(userId, token, part)
        }
    }

    private suspend fun updateAccountPicture(
        accountInfo: NewAccountInfo,
        photo: NewAccountPhoto,
    ): BaseResponse<NewAccountInfo> {
        // The request is built from the existing account info plus the photo returned by the
        // upload.
        return updateAccountInfo(accountInfo.mapToPhotoRequest(photo))
    }

    override suspend fun setAccountName(
        accountInfo: NewAccountInfo,
        name: String,
    ): BaseResponse<NewAccountInfo> {
        return updateAccountInfo(accountInfo.mapToNameRequest(name))
    }

    override suspend fun setAccountColor(
        accountInfo: NewAccountInfo,
        colorIndex: Int,
    ): BaseResponse<NewAccountInfo> {
        return updateAccountInfo(accountInfo.mapToColorRequest(colorIndex))
    }

    override suspend fun getAccountInfo(): BaseResponse<NewAccountInfo> {
        val account = accountLocalDataSource.getAccount()

        // A cached account skips the network call entirely.
        if (account != null) {
            return BaseResponse.Success(account)
        }

        val response = execute { userId, token ->
            val eTag = accountLocalDataSource.getEtag()
            // When no eTag has been stored, an empty string is sent in its place.
            profileApi.getAccountInfo(token, userId, eTag ?: "")
        }

        return when (response) {
            is BaseResponse.Success -> {
                LogUtils.d("cozi-test1", "get account info successful")
                val newResponse = BaseResponse.Success(
                    data = response.data.mapToDomain(),
                    areNewCredentials = response.areNewCredentials,
                    eTag = response.eTag,
                )

                // The eTag from this response is saved with the account so that the next fetch can
                // send it.
                accountLocalDataSource.saveAccount(newResponse.data, newResponse.eTag)

                newResponse
            }
            is BaseResponse.Error -> {
                LogUtils.d("cozi-test1", "get account info error ${response.code}")
                response
            }
        }
    }

    /**
     * Works only through the local data source and makes no API call.
     */
    override suspend fun fetchAccountInfo(onUpdate: (NewAccountInfo) -> Unit) {
        accountLocalDataSource.fetchAccount(onUpdate)
    }

    private suspend fun updateAccountInfo(
        accountInfoRequestDto: AccountInfoRequestDto
    ): BaseResponse<NewAccountInfo> {
        val response = execute { userId, token ->
            profileApi.updateAccountInfo(token, userId, accountInfoRequestDto)
        }

        return when (response) {
            is BaseResponse.Success -> {
                // Only the mapped data is carried over; the response's eTag and credential flag
                // are not copied, unlike in getAccountInfo.
                val newResponse = BaseResponse.Success(
                    data = response.data.mapToDomain()
                )

                accountLocalDataSource.saveAccount(newResponse.data, newResponse.eTag)

                newResponse
            }
            is BaseResponse.Error -> response
        }
    }
}
