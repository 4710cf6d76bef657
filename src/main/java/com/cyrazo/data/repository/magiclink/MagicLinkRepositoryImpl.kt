/*
 * Signs a user in with a magic-link token and logs them out through AuthApi. Each call runs inside
 * BaseRepository's execute, which yields a BaseResponse. The raw response code and message are
 * logged for each call. A successful sign-in's data is turned into Credentials and stored locally.
 */
package com.cyrazo.data.repository.magiclink

import com.cyrazo.data.model.Credentials
import com.cyrazo.data.model.deeplink.DeepLinkEntity
import com.cyrazo.data.model.shared.BaseResponse
import com.cyrazo.data.repository.auth.AuthLocalDataSource
import com.cyrazo.data.repository.auth.AuthRepository
import com.cyrazo.data.repository.base.BaseRepository
import com.cyrazo.data.util.LogUtils
import com.cyrazo.network.api.AuthApi
import com.cyrazo.network.model.magiclink.LogInRequestDto
import com.cyrazo.network.model.magiclink.LogOutRequestDto
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher

/**
 * authRepository is passed to BaseRepository and also kept here so that log-out can read the
 * refresh token.
 */
class MagicLinkRepositoryImpl @Inject constructor(
    private val authApi: AuthApi,
    private val authLocalDataSource: AuthLocalDataSource,
    private val authRepository: AuthRepository,
    private val coroutineDispatcher: CoroutineDispatcher
) : BaseRepository(authRepository, coroutineDispatcher), MagicLinkRepository {

    override suspend fun logOutUser(): BaseResponse<Any?> {
        // execute passes an account id as the lambda's second argument, and the log-out endpoint
        // is scoped to that account.
        return execute { _, accountId ->
            authApi.logOutUser(
                accountId = accountId,
                logOutRequestDto = LogOutRequestDto(refreshToken = authRepository.getRefreshToken())
            ).also { response ->
                LogUtils.d(
                    LOG_TAG,
                    "logOut code: ${response.code()}, message: ${response.message()}"
                )
            }
        }
    }

    override suspend fun signInUser(deepLinkEntity: DeepLinkEntity): BaseResponse<Any?> {
        // Both lambda arguments are ignored, so sign-in needs no existing account id, only the
        // token from the deep link.
        return when (val response = execute { _, _ ->
            authApi.signInMagicLinkUser(
                logInRequestDto = LogInRequestDto(
                    token = deepLinkEntity.token
                )
            ).also { response ->
                LogUtils.d(
                    LOG_TAG,
                    "signIn code: ${response.code()}, message: ${response.message()}"
                )
            }
        }) {
            is BaseResponse.Success -> {
                // Credentials are written only when the response is a Success. Any other response
                // is returned as-is and nothing is stored. Every magic-link sign-in marks
                // the user as a magic-link user.
                authLocalDataSource.storeCredentials(
                    Credentials(
                        username = response.data.email,
                        accountId = response.data.accountId,
                        accountPersonId = response.data.accountPersonId,
                        authToken = response.data.accessToken,
                        expiresIn = response.data.expiresIn,
                        refreshToken = response.data.refreshToken,
                        isMagicLinkUser = true
                    )
                )
                // The same Success object is returned once storeCredentials has returned, so
                // callers get back the response that was stored.
                return response
            }
            else -> response
        }
    }

    companion object {
        /**
         * Tag used for the debug log lines of both calls.
         */
        private const val LOG_TAG = "MagicLinkRepositoryImpl"
    }
}
