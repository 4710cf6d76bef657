/*
 * Declares the Retrofit calls for magic-link sign-in, re-authentication and logout.
 */
package com.cyrazo.network.api

import com.cyrazo.network.model.ReAuthRequestDto
import com.cyrazo.network.model.ReAuthResponseDto
import com.cyrazo.network.model.magiclink.AuthenticationDto
import com.cyrazo.network.model.magiclink.LogInRequestDto
import com.cyrazo.network.model.magiclink.LogOutRequestDto
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST
import retrofit2.http.Path

interface AuthApi {

    /**
     * Neither this call nor reAuthenticate sends an Authorization header or an account id;
     * credentials travel only in the request body.
     */
    @POST("/api/ext/2402/token/invitation/use")
    suspend fun signInMagicLinkUser(@Body logInRequestDto: LogInRequestDto): Response<AuthenticationDto>

    @POST("/api/ext/1707/reauth/")
    suspend fun reAuthenticate(@Body reAuthDto: ReAuthRequestDto): Response<ReAuthResponseDto>

    /**
     * The body type is Any, so callers get the status and whatever value the JSON converter
     * produces, with no fixed shape.
     */
    @POST("/api/ext/2310/{accountId}/auth/logout")
    suspend fun logOutUser(
        @Path("accountId") accountId: String,
        @Body logOutRequestDto: LogOutRequestDto
    ): Response<Any>

}
