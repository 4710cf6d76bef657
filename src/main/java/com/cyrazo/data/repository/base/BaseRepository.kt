package com.cyrazo.data.repository.base

import com.cyrazo.data.model.shared.BaseResponse
import com.cyrazo.data.model.shared.ErrorType
import com.cyrazo.data.repository.auth.AuthRepository
import com.cyrazo.network.model.NetworkResult
import com.cyrazo.network.util.safeApiCall
import java.net.HttpURLConnection
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import retrofit2.Response

/**
 *
 * Base repository class providing a generic mechanism to return a [BaseResponse] which
 * can contain either a generic type [T] success or a specified [ErrorType] error.
 *
 */
open class BaseRepository @Inject constructor(
    private val authRepository: AuthRepository,
    private val dispatcher: CoroutineDispatcher
) {

    /**
     * Makes api call using suspendable function [apiCall] and returns generic object [T] on
     * success or one of [ErrorType] types on failure.
     *
     * @param emptyBodyResponse will be returned in case of empty api response body.
     */
    suspend fun <T> execute(
        newCredentials: Boolean = false,
        emptyBodyResponse: T? = null,
        apiCall: suspend (authToken: String, accountId: String) -> Response<T>
    ): BaseResponse<T> {
        val authToken = authRepository.getAuthToken()
        val accountId = authRepository.getAccountId()
        // The token and account id are read before the call so the 401 handler can pass on the
        // exact token that was rejected.
        return when (val result = safeApiCall(dispatcher) { apiCall(authToken, accountId) }) {
            is NetworkResult.Success -> result.parseSuccess(emptyBodyResponse, newCredentials)
            is NetworkResult.HttpError -> result.handle(authToken, result.url)
            is NetworkResult.NetworkException -> BaseResponse.Error(ErrorType.GENERIC)
        }.let { response ->
            // auth must've failed. Retry with fresh credentials
            if (response is BaseResponse.Error && response.code == ErrorType.RETRY_NEW_CREDENTIALS && !newCredentials) {
                // Retries exactly once: the recursive call passes newCredentials = true, so a
                // second auth failure is returned instead of looping.
                execute(true, emptyBodyResponse, apiCall)
            } else {
                response
            }
        }
    }

    suspend fun <T> NetworkResult.HttpError.handle(
        usedAuthToken: String,
        urlOfApiCall: String?
    ): BaseResponse<T> =
        when (code) {
            HttpURLConnection.HTTP_UNAUTHORIZED -> {
                // A successful re-authentication is turned into RETRY_NEW_CREDENTIALS so that
                // execute repeats the call with the fresh token; a failed one is returned as is.
                authRepository.reAuthenticate(usedAuthToken, urlOfApiCall).let { response ->
                    when (response) {
                        // retry api call later with new credentials
                        is BaseResponse.Success -> BaseResponse.Error(ErrorType.RETRY_NEW_CREDENTIALS)
                        is BaseResponse.Error -> response
                    }
                }
            }
            // Conflict gets its own error type so callers can tell it apart from other HTTP
            // failures.
            HttpURLConnection.HTTP_CONFLICT -> BaseResponse.Error(ErrorType.CONFLICT)
            else -> BaseResponse.Error(ErrorType.GENERIC)
        }

    /**
     * Maps the data of a success; an error is passed on as it is.
     */
    fun <T, R> BaseResponse<T>.mapTo(transform: (T) -> R): BaseResponse<R> =
        when (this) {
            is BaseResponse.Success -> BaseResponse.Success(transform(data), areNewCredentials, eTag)
            is BaseResponse.Error -> this
        }
}
