/*
 * Declares Retrofit calls for chores under the 2412 path version: creating, editing, replacing,
 * splitting, truncating and deleting a chore, and fetching one month of chores. Unlike the
 * calendar calls, every method here takes the Authorization header first and the account id
 * second, so positional callers must keep that order.
 */
package com.cyrazo.network.api

import com.cyrazo.network.model.chores.ChoreDto
import com.cyrazo.network.model.chores.ChoresGetResponseDto
import com.cyrazo.network.model.chores.ChoresRequestItemDto
import com.cyrazo.network.model.chores.ChoresResponseDto
import com.cyrazo.network.model.chores.modify.ChoresRequestItemIdDto
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

interface ChoresApi {

    /**
     * Create, edit and replace all send the full ChoresRequestItemDto and return one ChoreDto.
     */
    @POST("/api/ext/2412/{accountId}/chore/create")
    suspend fun create(
        @Header("Authorization") authToken: String,
        @Path("accountId") accountId: String,
        @Body choresRequestItem: ChoresRequestItemDto
    ): Response<ChoreDto>

    /**
     * Delete and truncate send only the id request, and their Unit response type means any body is
     * discarded.
     */
    @POST("/api/ext/2412/{accountId}/chore/delete")
    suspend fun delete(
        @Header("Authorization") authToken: String,
        @Path("accountId") accountId: String,
        @Body choresRequest: ChoresRequestItemIdDto
    ): Response<Unit>

    @POST("/api/ext/2412/{accountId}/chore/edit")
    suspend fun edit(
        @Header("Authorization") authToken: String,
        @Path("accountId") accountId: String,
        @Body choresRequestItem: ChoresRequestItemDto
    ): Response<ChoreDto>

    /**
     * Year and month are strings placed into the path as given, as in the calendar month calls.
     */
    @GET("/api/ext/2412/{accountId}/chore/{year}/{month}")
    suspend fun getChores(
        @Header("Authorization") authToken: String,
        @Path("accountId") accountId: String,
        @Path("year") year: String,
        @Path("month") month: String
    ): Response<ChoresGetResponseDto>

    @POST("/api/ext/2412/{accountId}/chore/replace")
    suspend fun replace(
        @Header("Authorization") authToken: String,
        @Path("accountId") accountId: String,
        @Body choresRequestItem: ChoresRequestItemDto
    ): Response<ChoreDto>

    /**
     * Split is the only chore call returning ChoresResponseDto instead of a single ChoreDto.
     */
    @POST("/api/ext/2412/{accountId}/chore/split")
    suspend fun split(
        @Header("Authorization") authToken: String,
        @Path("accountId") accountId: String,
        @Body choresRequestItem: ChoresRequestItemDto
    ): Response<ChoresResponseDto>

    @POST("/api/ext/2412/{accountId}/chore/truncate")
    suspend fun truncate(
        @Header("Authorization") authToken: String,
        @Path("accountId") accountId: String,
        @Body choresRequest: ChoresRequestItemIdDto
    ): Response<Unit>
}
