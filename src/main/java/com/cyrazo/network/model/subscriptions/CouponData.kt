/*
 * Immutable holder for three strings and an untyped Gson JsonObject of coupons.
 */
package com.cyrazo.network.model.subscriptions

import com.google.gson.JsonObject

data class CouponData(
    val queryStringParam: String,
    val validText: String,
    val invalidText: String,
    val coupons: JsonObject
)
