/*
 * Holds one product's display and pricing data and decides whether it is the gold tier.
 */
package com.cyrazo.data.model.subscriptions

data class SubscriptionProductEntity(
    val name: String,
    val providerName: String,
    val entitlementId: String?,
    val features: List<String>,
    val description: String,
    val trialDays: Long,
    val displayPrice: String,
    val baseAmount: Double,
    val attributes: Map<String, Any>,
) {
    /**
     * Returns true when entitlementId is null, empty, or equal to COZI_GOLD_ENTITLEMENT, so a
     * product with no entitlement counts as gold.
     */
    fun isGoldSubscription(): Boolean {
        return entitlementId.isNullOrEmpty() || entitlementId == COZI_GOLD_ENTITLEMENT
    }
}

private const val COZI_GOLD_ENTITLEMENT = "cozi_gold"
