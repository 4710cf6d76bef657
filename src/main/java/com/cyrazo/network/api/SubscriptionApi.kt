/*
 * Declares two Retrofit reads for an account under the 2004 path version: the subscription
 * products on offer and the account's own subscriptions.
 */
package com.cyrazo.network.api

import com.cyrazo.network.model.subscriptions.SubscriptionDto
import com.cyrazo.network.model.subscriptions.SubscriptionProductsDto
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path

interface SubscriptionApi {
    @GET("/api/ext/2004/{accountId}/subscription/product/")
    suspend fun getOfferingSubscriptions(
        @Header("Authorization") authToken: String,
        @Path("accountId") accountId: String
    ): Response<SubscriptionProductsDto>

    /**
     * Returns a list, so an account's subscriptions may number several or none, the latter as an
     * empty list.
     */
    @GET("/api/ext/2004/{accountId}/subscription/")
    suspend fun getSubscription(
        @Header("Authorization") authToken: String,
        @Path("accountId") accountId: String
    ): Response<List<SubscriptionDto>>
}
