/*
 * Holds a coupon's query-string parameter and its valid and invalid texts.
 */
package com.cyrazo.data.model.subscriptions

data class CouponDataEntity(
    val queryStringParam: String,
    val validText: String,
    val invalidText: String
)
