/*
 * Converts network subscription DTOs into Subscription objects field by field, either one at a
 * time or as a whole list.
 */
package com.cyrazo.data.model.subscriptions

import com.cyrazo.data.model.Subscription
import com.cyrazo.network.model.subscriptions.SubscriptionDto

fun List<SubscriptionDto>?.mapToDomain(): List<Subscription> {
    // A null list yields an empty list rather than null, so callers need no null check.
    return this?.map { dto ->
        dto.mapToDomain()
    } ?: listOf()
}

fun SubscriptionDto.mapToDomain(): Subscription {
    return Subscription().apply {
        id = subscriptionId
        product = subscriptionProduct
        entitlementId = this@mapToDomain.entitlementId
        status = subscriptionStatus
        // A null pending-confirmation value from the DTO is stored as false.
        setStatusPendingConfirmation(this@mapToDomain.statusPendingConfirmation ?: false)
        productProvider = this@mapToDomain.productProvider
        informationUrl = subscriptionInformationUrl
        subscriptionFailure = this@mapToDomain.subscriptionFailure
    }
}
