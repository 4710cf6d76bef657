/*
 * Declares the suspending calls for subscription offering details and the account's subscriptions,
 * each result wrapped in a BaseResponse.
 */
package com.cyrazo.data.repository.products

import com.cyrazo.data.model.Subscription
import com.cyrazo.data.model.shared.BaseResponse
import com.cyrazo.data.model.subscriptions.SubscriptionOfferingEntity

interface ProductsRepository {
    suspend fun getOfferingSubscriptions(): BaseResponse<SubscriptionOfferingEntity>
    suspend fun getSubscriptions(): BaseResponse<List<Subscription>>
}
