/*
 * Retrofit endpoint loading an account's subscription products; without a Response wrapper, HTTP
 * failures surface as thrown exceptions.
 */
package com.cyrazo.network.api

import com.cyrazo.network.model.ProductsDto
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface ProductsApi {
    @GET("/api/ext/1402/{accountId}/subscription/product/?apikey=YOUR_API_KEY")
    suspend fun getProducts(
        @Path("accountId") accountId: String,
        @Query("auth") authToken: String,
    ): ProductsDto
}
