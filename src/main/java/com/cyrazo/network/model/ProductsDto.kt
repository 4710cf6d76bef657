/*
 * Whole products response: product list, related URLs and coupon settings.
 */
package com.cyrazo.network.model

data class ProductsDto(
    val products: List<Product>,
    val premiumBundleId: String,
    val offeringUrl: String,
    val termsOfUseUrl: String,
    val couponData: CouponData,
)
