/*
 * Calls the re-authentication endpoint with a refresh token and turns the NetworkResult from
 * safeApiCall into a BaseResponse that carries fresh Credentials or an ErrorType.
 */
package com.cyrazo.data.repository.auth

import com.cyrazo.data.model.Credentials
import com.cyrazo.data.model.shared.BaseResponse
import com.cyrazo.data.model.shared.ErrorType
import com.cyrazo.network.api.AuthApi
import com.cyrazo.network.model.NetworkResult
import com.cyrazo.network.model.ReAuthRequestDto
import com.cyrazo.network.util.safeApiCall
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher

class AuthRemoteDataSource @Inject constructor(
    private val authApi: AuthApi,
    private val dispatcher: CoroutineDispatcher
) {
    suspend fun reAuthenticate(refreshToken: String): BaseResponse<Credentials> {
        val result = safeApiCall(dispatcher) {
            authApi.reAuthenticate(ReAuthRequestDto(refreshToken))
        }
        return when (result) {
            is NetworkResult.Success -> result.data?.let {
                BaseResponse.Success(
                    Credentials(
                        accountId = it.accountId,
                        accountPersonId = it.accountPersonId,
                        authToken = it.accessToken,
                        expiresIn = it.expiresIn,
                        refreshToken = it.refreshToken
                    )
                )
            } ?: BaseResponse.Error(ErrorType.GENERIC)

            is NetworkResult.HttpError -> {
                // Both 400 and 401 map to UN_AUTHORIZED, which the repository answers by
                // destroying the stored credentials; other status codes and network exceptions
                // become GENERIC.
                if (result.code == 401 || result.code == 400) {
                    BaseResponse.Error(ErrorType.UN_AUTHORIZED)
                } else {
                    BaseResponse.Error(ErrorType.GENERIC)
                }
            }

            is NetworkResult.NetworkException -> BaseResponse.Error(ErrorType.GENERIC)
        }
    }
}
