/*
 * Coupon settings, with coupons kept as an unparsed Gson JsonObject.
 */
package com.cyrazo.network.model

import com.google.gson.JsonObject

data class CouponData(
    val queryStringParam: String,
    val validText: String,
    val invalidText: String,
    val coupons: JsonObject,
)
