/*
 * Pairs a token string with its expiry string, both mapped from JSON by Gson.
 */
package com.cyrazo.android.data.model

import com.google.gson.annotations.SerializedName

data class IterableJWT(
    @SerializedName("token")
    val token: String,
    @SerializedName("expiresAt")
    val expiresAt: String,
)
