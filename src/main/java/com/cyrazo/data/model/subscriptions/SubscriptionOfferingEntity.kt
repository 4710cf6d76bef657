/*
 * Converts a SubscriptionProductsDto into a SubscriptionOfferingEntity by mapping each Product and
 * the CouponData through converters kept in the companion object. Only the DTO extension is
 * public; the product and coupon converters are private to the companion.
 */
package com.cyrazo.data.model.subscriptions

import com.cyrazo.network.model.subscriptions.CouponData
import com.cyrazo.network.model.subscriptions.Product
import com.cyrazo.network.model.subscriptions.SubscriptionProductsDto

data class SubscriptionOfferingEntity(
    val products: List<SubscriptionProductEntity>,
    val premiumBundleId: String,
    val offeringUrl: String,
    val termsOfUseUrl: String,
    val couponData: CouponDataEntity,
) {

    companion object {
        /**
         * Products keep their order. premiumBundleId, offeringUrl and termsOfUseUrl are passed by
         * position, so they must stay in the constructor's parameter order.
         */
        fun SubscriptionProductsDto.mapToEntity(): SubscriptionOfferingEntity {
            return SubscriptionOfferingEntity(
                products = products.map { it.mapToEntity() }.toList(),
                premiumBundleId,
                offeringUrl,
                termsOfUseUrl,
                couponData = couponData.mapToEntity()
            )
        }

        /**
         * Arguments are passed by position: productName becomes name, and the rest must match
         * SubscriptionProductEntity's parameter order.
         */
        private fun Product.mapToEntity(): SubscriptionProductEntity {
            return SubscriptionProductEntity(
                productName,
                providerName,
                entitlementId,
                features,
                description,
                trialDays,
                displayPrice,
                baseAmount,
                attributes
            )
        }

        private fun CouponData.mapToEntity(): CouponDataEntity {
            return CouponDataEntity(
                queryStringParam,
                validText,
                invalidText
            )
        }
    }
}
