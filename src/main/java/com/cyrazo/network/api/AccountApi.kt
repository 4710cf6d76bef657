/*
 * Declares Retrofit suspend calls that read and update account details and upload a profile photo,
 * each addressed by an account id in the path and authorized by a caller-supplied Authorization
 * header. Each returns a Retrofit Response, so non-2xx status codes arrive as unsuccessful values
 * rather than thrown exceptions, while network failures still throw.
 */
package com.cyrazo.network.api

import com.cyrazo.network.model.profile.AccountInfoRequestDto
import com.cyrazo.network.model.profile.AccountInfoResponseDto
import com.cyrazo.network.model.profile.UploadProfileImageResponseDto
import okhttp3.MultipartBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path

interface AccountApi {
    /**
     * The ETag is sent as If-None-Match and is non-null, so the caller must always pass a value. A
     * 304 reply is not 2xx, so it comes back with isSuccessful false and no parsed body.
     */
    @GET("/api/ext/2004/{accountId}/account/")
    suspend fun getAccountInfo(
        @Path("accountId") accountId: String,
        @Header("Authorization") authToken: String,
        @Header("If-None-Match") etag: String,
    ): Response<AccountInfoResponseDto>

    @PUT("/api/ext/2004/{accountId}/account/")
    suspend fun updateAccountInfo(
        @Path("accountId") accountId: String,
        @Header("Authorization") authToken: String,
        @Body request: AccountInfoRequestDto
    ): Response<AccountInfoResponseDto>

    /**
     * Uses the 1003 path version, unlike the 2004 account calls. The caller builds the multipart
     * part, including its field and file name.
     */
    @Multipart
    @POST("/api/ext/1003/{accountId}/photo/uploader.json")
    suspend fun uploadProfileImage(
        @Header("Authorization") authToken: String,
        @Path("accountId") accountId: String,
        @Part imageFile: MultipartBody.Part
    ): Response<UploadProfileImageResponseDto>
}
