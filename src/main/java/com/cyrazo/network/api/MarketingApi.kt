/*
 * Retrofit endpoint that fetches a season list from a URL chosen per call.
 */
package com.cyrazo.network.api

import com.cyrazo.network.model.SeasonListDto
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Url

interface MarketingApi {

    @GET
    suspend fun getSeasonList(
        @Url seasonListUrl: String,
    ): Response<SeasonListDto>
}
