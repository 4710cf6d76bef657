/*
 * Refreshes the access token after a request fails with 401, one refresh at a time. Both entry
 * points end in the suspending reAuthenticate, which holds a semaphore shared by every instance.
 * That method skips the network call if the stored token has already changed. Otherwise it asks
 * AuthRemoteDataSource for new credentials, then either stores them on success or, on
 * UN_AUTHORIZED, wipes them and logs a forced sign-out.
 */
package com.cyrazo.data.repository.auth

import com.cyrazo.analytics.AnalyticsEvent
import com.cyrazo.analytics.libs.CoziFirebaseAnalytics
import com.cyrazo.data.analytics.AnalyticsUtils
import com.cyrazo.data.model.shared.BaseResponse
import com.cyrazo.data.model.shared.ErrorType
import com.cyrazo.data.util.LogUtils
import javax.inject.Inject
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Semaphore

class AuthRepositoryImpl @Inject constructor(
    private val authRemoteDataSource: AuthRemoteDataSource,
    private val authLocalDataSource: AuthLocalDataSource,
    private val firebaseAnalytics: CoziFirebaseAnalytics,
    private val coroutineDispatcher: CoroutineDispatcher
) : AuthRepository {
    /**
     * Takes the token out of the failed request's URL, then blocks the calling thread on the
     * dispatcher until the refresh ends. It returns true for any success, including when another
     * caller had already refreshed.
     */
    override fun reAuthenticate(request: String?): Boolean {
        val token: String = getToken(request)
        return runBlocking(coroutineDispatcher) { reAuthenticate(token, request) is BaseResponse.Success }
    }

    override suspend fun reAuthenticate(authTokenIn401Request: String?, urlOf401Request: String?): BaseResponse<Any> {
        semaphore.acquire()
        try {
        // The token was already refreshed by another caller
        if (getAuthToken() != authTokenIn401Request) {
            val dummyValue = Any()
            return BaseResponse.Success(dummyValue)
        }
        // Only a caller whose failed token still matches the stored one gets here, so several
        // concurrent 401s with the same token lead to a single network refresh.
        return when (val response = authRemoteDataSource.reAuthenticate(authLocalDataSource.getRefreshToken())) {
            is BaseResponse.Error -> {
                LogUtils.e("$tag Error", response.code.toString())
                if (response.code == ErrorType.UN_AUTHORIZED) {
                    logForcedSignoutEvent(urlOf401Request)
                    // Passing false keeps the username stored.
                    authLocalDataSource.destroyCredentials(false)
                }
                response
            }

            is BaseResponse.Success -> {
                LogUtils.e("$tag Success", "credentials refreshed")
                authLocalDataSource.storeCredentials(response.data)
                BaseResponse.Success(response.data, true)
            }
        }
        } finally {
            semaphore.release()
        }
    }

    // Extracts the token between "auth=" and the next "&" of the request, falling back to the stored token
    private fun getToken(url: String?): String = url?.let {
        try {
            var token: String
            // If "auth=" is absent, the stored token is used as the fallback.
            var startIndex = it.indexOf(authPrefixInRequest)
            if (startIndex < 0) return@let getAuthToken()
            startIndex += authPrefixInRequest.length
            val endIndex = it.indexOf(authSuffixInRequest, startIndex)
            // For "?auth=abc&x=1" the start lands just after "auth=" and the end at "&", giving
            // "abc"; with no "&" after the start, the token runs to the end of the string.
            token = if (endIndex > startIndex) {
                it.substring(startIndex, endIndex)
            } else {
                it.substring(startIndex, it.length)
            }
            token
        } catch (ex: Exception) {
            getAuthToken()
        }
    } ?: getAuthToken()

    override fun getAuthToken(): String {
        return authLocalDataSource.getAuthToken()
    }

    override fun getAccountId(): String {
        return authLocalDataSource.getAccountId()
    }

    override fun getRefreshToken(): String {
        return authLocalDataSource.getRefreshToken()
    }

    private fun logForcedSignoutEvent(url: String?) {
        val event: AnalyticsEvent = AnalyticsUtils.createSignOutEvent(url, getAccountId())
        firebaseAnalytics.logEvent(event)
    }

    companion object {
        /**
         * Kept in the companion object so that every instance shares the single permit.
         */
        val semaphore = Semaphore(1)
        val authPrefixInRequest = "auth="
        val authSuffixInRequest = "&"
    }

    private val tag: String = AuthRepositoryImpl::class.java.name
}
