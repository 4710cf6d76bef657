/*
 * Declares Retrofit calls that list, create, update and delete the people attached to an account,
 * all under the 2004 account/person path.
 */
package com.cyrazo.network.api

import com.cyrazo.network.model.family.AccountPersonDto
import com.cyrazo.network.model.family.AddFamilyMemberRequestDto
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface FamilyApi {
    /**
     * Sends the token as the auth query parameter instead of an Authorization header, so it
     * becomes part of the request URL.
     */
    @GET("/api/ext/2004/{accountId}/account/person/")
    suspend fun getFamilyMembers(
        @Path("accountId") accountId: String,
        @Query("auth") authToken: String,
    ): Response<List<AccountPersonDto>>

    @POST("/api/ext/2004/{accountId}/account/person/")
    suspend fun createFamilyMember(
        @Path("accountId") accountId: String,
        @Header("Authorization") authToken: String,
        @Body addFamilyMemberRequestDto: AddFamilyMemberRequestDto,
    ): Response<AccountPersonDto>

    /**
     * As in the list call, the token goes in the auth query. The member id in the path and the
     * member sent in the body are separate arguments.
     */
    @PUT("/api/ext/2004/{accountId}/account/person/{familyMemberId}")
    suspend fun updateFamilyMember(
        @Path("accountId") accountId: String,
        @Path("familyMemberId") familyMemberId: String,
        @Query("auth") authToken: String,
        @Body accountPersonDto: AccountPersonDto
    ): Response<AccountPersonDto>

    /**
     * Delete uses the Authorization header, and its Any body type leaves the reply's shape
     * unfixed.
     */
    @DELETE("/api/ext/2004/{accountId}/account/person/{familyMemberId}")
    suspend fun deleteFamilyMember(
        @Path("accountId") accountId: String,
        @Path("familyMemberId") familyMemberId: String,
        @Header("Authorization") authToken: String
    ): Response<Any>
}
