/*
 * Bundles a list of Product with four non-null strings and one CouponData.
 */
package com.cyrazo.network.model.subscriptions

data class SubscriptionProductsDto(
    val products: List<Product>,
    val premiumBundleId: String,
    val offeringUrl: String,
    val termsOfUseUrl: String,
    val couponData: CouponData
)
