/*
 * Declares one Retrofit call that fetches an account's client configuration under the 2409 path
 * version, authorized by the Authorization header.
 */
package com.cyrazo.network.api

import com.cyrazo.network.model.config.ClientConfigResponseDto
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path

interface ConfigApi {
    @GET("/api/ext/2409/{accountId}/config/")
    suspend fun getClientConfiguration(
        @Path("accountId") accountId: String,
        @Header("Authorization") authToken: String
    ): Response<ClientConfigResponseDto>
}
