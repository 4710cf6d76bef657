/*
 * Exposes the stored account id and tokens, plus a blocking and a suspending way to refresh the
 * access token after a 401 response.
 */
package com.cyrazo.data.repository.auth

import com.cyrazo.data.model.shared.BaseResponse

interface AuthRepository {
    fun getAccountId(): String
    fun getAuthToken(): String
    fun getRefreshToken(): String
    suspend fun reAuthenticate(authTokenIn401Request: String?, urlOf401Request: String?): BaseResponse<Any>
    fun reAuthenticate(request: String?): Boolean
}
