/*
 * Product entry from the products endpoint; entitlementId may be null, attributes hold untyped
 * values.
 */
package com.cyrazo.network.model

data class Product(
    val productName: String,
    val providerName: String,
    val entitlementId: String?,
    val features: List<String>,
    val description: String,
    val trialDays: Long,
    val displayPrice: String,
    val baseAmount: Double,
    val attributes: Map<String, Any>,
)
