/*
 * Immutable product record where only entitlementId may be null, and attributes holds untyped
 * values as Map<String, Any>.
 */
package com.cyrazo.network.model.subscriptions

data class Product(
    val productName: String,
    val providerName: String,
    val entitlementId: String?,
    val features: List<String>,
    val description: String,
    val trialDays: Long,
    val displayPrice: String,
    val baseAmount: Double,
    val attributes: Map<String, Any>
)
