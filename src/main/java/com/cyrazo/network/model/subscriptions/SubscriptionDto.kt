/*
 * Immutable record whose eight properties are all nullable, so callers must handle any of them
 * being absent.
 */
package com.cyrazo.network.model.subscriptions

data class SubscriptionDto(
    val subscriptionId: String?,
    val subscriptionProduct: String?,
    val entitlementId: String?,
    val subscriptionStatus: String?,
    val statusPendingConfirmation: Boolean?,
    val productProvider: String?,
    val subscriptionInformationUrl: String?,
    val subscriptionFailure: String?
)
